package com.welrovex.jdxkcompoents.compoentview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welrovex.jdxkcompoents.imageloader.ImageManager;
import com.welrovex.jdxkcompoents.listener.OnLoadImageListener;
import com.welrovex.jdxkcompoents.utils.BitmapUtils;
import com.welrovex.jdxkcompoents.utils.FileUtils;
import com.welrovex.jdxkcompoents.utils.Util;
import com.welrovex.jdxkcompoents.widget.LoadImageProgress;

import java.io.File;

/**
 * An "image" component: the picture at the width it is laid out with, its height following the
 * picture's own aspect ratio (known up front from the component's size, or from the loaded
 * bitmap). A course downloaded for offline use shows its local copy. A light grey box with a
 * progress ring stands in until the picture has loaded.
 */
public class ImageCompoentView extends FrameLayout implements OnLoadImageListener {

    private final ImageView imageView;
    private final LoadImageProgress progress;
    private int picWidth;
    private int picHeight;

    public ImageCompoentView(Context context) {
        this(context, null);
    }

    public ImageCompoentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setAdjustViewBounds(true);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        progress = new LoadImageProgress(context);
        int size = Util.dip2px(40);
        LayoutParams progressParams = new LayoutParams(size, size);
        progressParams.gravity = Gravity.CENTER;
        addView(progress, progressParams);
        progress.setVisibility(GONE);
    }

    /**
     * Loads the picture. width and height are the picture's size in px (0 when unknown);
     * displayWidth is the width it is decoded for; courseId is the course whose offline copy is
     * looked for (-1 for none).
     */
    public void setUpImage(String url, int width, int height, int displayWidth, long courseId) {
        picWidth = width;
        picHeight = height;
        imageView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        setBackgroundColor(Color.parseColor("#0a000000"));
        progress.setVisibility(VISIBLE);
        progress.setProgress(0);
        String source = BitmapUtils.formatImageUrl(url, displayWidth);
        if (courseId > 0 && url != null && url.length() > 0) {
            File local = FileUtils.getCourseImagePath(courseId, url);
            if (local.exists()) {
                source = local.getAbsolutePath();
            }
        }
        requestLayout();
        ImageManager.getInstance().fetchImageByListener(imageView, source, displayWidth, 0, false, this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (picWidth > 0 && picHeight > 0 && width > 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = (int) ((long) width * picHeight / picWidth);
            imageView.getLayoutParams().height = height;
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            return;
        }
        if (picWidth <= 0 && imageView.getDrawable() == null) {
            // Unknown size and nothing loaded yet: keep a 16:9 box for the placeholder.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(width * 9 / 16, MeasureSpec.EXACTLY));
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onProgress(float max) {
        progress.setProgress((int) max);
    }

    @Override
    public void onLoadSuccess() {
        progress.setVisibility(GONE);
        setBackgroundColor(Color.TRANSPARENT);
        requestLayout();
    }

    @Override
    public void onLoadFailed() {
        progress.setVisibility(GONE);
    }
}
