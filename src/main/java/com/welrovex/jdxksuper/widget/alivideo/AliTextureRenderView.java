package com.welrovex.jdxksuper.widget.alivideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * Lower layer of the video views: a TextureView inside textureViewContainer whose surface goes
 * to the shared player, sized to keep the video's aspect ratio, and the bitmap used as a cover
 * while paused.
 */
public abstract class AliTextureRenderView extends FrameLayout implements TextureView.SurfaceTextureListener {

    /** Surface of the current render view; null while it has none. */
    protected Surface currentSurface;

    /** Last frame, taken when pausing, shown while the surface is rebuilt. */
    protected Bitmap pauseBitmap;

    protected RenderView renderView;

    /** Holds renderView; the layout gives it the id surface_container. */
    protected ViewGroup textureViewContainer;

    public AliTextureRenderView(@NonNull Context context) {
        super(context);
    }

    public AliTextureRenderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AliTextureRenderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Puts a new render view into the container, replacing any earlier one. Its surface reaches
     * the player once the texture is available.
     */
    protected void addTextureView() {
        if (textureViewContainer == null) {
            return;
        }
        if (textureViewContainer.getChildCount() > 0) {
            textureViewContainer.removeAllViews();
        }
        renderView = new RenderView(getContext(), this);
        renderView.setSurfaceTextureListener(this);
        if (textureViewContainer instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            textureViewContainer.addView(renderView, params);
        } else {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            textureViewContainer.addView(renderView, params);
        }
    }

    /**
     * Takes the frame now on the render view as the pause cover; leaves pauseBitmap null when
     * there is nothing to take.
     */
    protected void createPauseBitmap() {
        if (renderView != null && renderView.isAvailable()) {
            pauseBitmap = renderView.getBitmap();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        currentSurface = new Surface(surface);
        setDisplay(currentSurface);
        showCoverBitmap();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        setDisplayChange(currentSurface);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        setDisplay(null);
        if (currentSurface != null) {
            currentSurface.release();
            currentSurface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // A new frame is on screen, so the cover of the paused frame is no longer needed.
        releaseCoverBitmap();
    }

    protected abstract void showCoverBitmap();

    protected abstract void releaseCoverBitmap();

    /** A new surface is available (null when it went away). */
    protected abstract void setDisplay(Surface surface);

    /** The surface changed size. */
    protected abstract void setDisplayChange(Surface surface);

    protected abstract void setSurface(Surface surface);

    public abstract int getCurrentVideoWidth();

    public abstract int getCurrentVideoHeight();

    public abstract int getVideoSarNum();

    public abstract int getVideoSarDen();

    /**
     * TextureView that measures itself to the video's aspect ratio, centered in the space given.
     */
    public static class RenderView extends TextureView {

        private final AliTextureRenderView owner;

        public RenderView(Context context, AliTextureRenderView owner) {
            super(context);
            this.owner = owner;
        }

        /**
         * Called when the owner starts showing video again; asks for a new layout so the size
         * follows the current video.
         */
        public void onResume() {
            requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int videoWidth = owner.getCurrentVideoWidth();
            int videoHeight = owner.getCurrentVideoHeight();
            int width = getDefaultSize(videoWidth, widthMeasureSpec);
            int height = getDefaultSize(videoHeight, heightMeasureSpec);
            if (videoWidth > 0 && videoHeight > 0) {
                int sarNum = owner.getVideoSarNum();
                int sarDen = owner.getVideoSarDen();
                if (sarNum > 0 && sarDen > 0) {
                    videoWidth = videoWidth * sarNum / sarDen;
                }
                // Fits the video inside the given box: 1280x720 in 1080x1920 gives 1080x607.
                if (videoWidth * height > width * videoHeight) {
                    height = width * videoHeight / videoWidth;
                } else if (videoWidth * height < width * videoHeight) {
                    width = height * videoWidth / videoHeight;
                }
            }
            setMeasuredDimension(width, height);
        }
    }
}
