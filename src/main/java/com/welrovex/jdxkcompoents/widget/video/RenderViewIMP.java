package com.welrovex.jdxkcompoents.widget.video;

import android.graphics.Bitmap;
import android.graphics.Point;

/**
 * A view a video is drawn on ({@link JdxkTextureView}, {@link JdxkSurfaceView}), as the player
 * sees it.
 */
public interface RenderViewIMP {

    void onRequestLayout();

    void onSetRotation(float rotation);

    /** Marks that at least one frame has been drawn, so frames can be captured. */
    void onSetHaveUpdated();

    void onSetVideoSize(Point videoSize);

    /** The current frame at the given size, or null when none can be captured. */
    Bitmap onGetBitmap(int vWidth, int vHeight);
}
