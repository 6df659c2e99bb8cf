/*
 * Shows one remote image in a frame, with a loading indicator and a tap-to-retry failure view
 * stacked over it. setUpImageView records the URL, sizes the image to screen width and starts a
 * Glide load whose listener routes to onLoadFailed or onLoadSuccess. It then adds the image,
 * progress and failure views in that order, so the failure view is on top. Tapping the failure
 * view retries through ImageManager, which reports back through the same three callbacks. The
 * progress view is created in setUpImageView, so that method must run before any callback or
 * retry.
 */
package com.welrovex.jdxkcompoents.compoentview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welrovex.jdxkcompoents.R;
import com.welrovex.jdxkcompoents.imageloader.ImageManager;
import com.welrovex.jdxkcompoents.listener.OnLoadImageListener;
import com.welrovex.jdxkcompoents.utils.BitmapUtils;
import com.welrovex.jdxkcompoents.utils.Util;
import com.welrovex.jdxkcompoents.widget.LoadImageProgress;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.felipecsl.gifimageview.library.GifImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class RecommendImageView extends FrameLayout implements OnLoadImageListener {
    private String url;
    /**
     * The address the retry reloads; it is set together with url in setUpImageView.
     */
    private String preUrl;
    private Context context;

    private GifImageView imageView;
    private View failedView;
    private LoadImageProgress progressBar;
    /**
     * Screen width in pixels from the last setUpImageView call, passed to the retry's URL
     * formatter.
     */
    private int mWidth;

    public RecommendImageView(Context context) {
        this(context, null);
    }

    public RecommendImageView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        imageView = new GifImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setAdjustViewBounds(true);
        imageView.setBackgroundDrawable(new BitmapDrawable());
        // Inflated without a parent; its layout params are set later in setUpImageView.
        failedView = LayoutInflater.from(context).inflate(R.layout.layout_load_image_failed, null);

        failedView.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Returns to the loading state before retrying: placeholder tint back, failure
                // view hidden, image and progress shown.
                setBackgroundColor(Color.parseColor("#0a000000"));
                failedView.setVisibility(GONE);
                imageView.setVisibility(VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                int[] wh = Util.getScreenWidthAndSizeInPx();
                try {
                    // The retry goes through ImageManager with this view as its listener, so its
                    // result and its progress come back here.
                    ImageManager.getInstance().fetchImageByListener(imageView, BitmapUtils.formatImageUrl(preUrl, mWidth), wh[0], 0, false, RecommendImageView.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }


    public void setUpImageView(String picture, int picWidth, int picHeight) {
        url = picture;
        preUrl = url;
        setBackgroundColor(Color.parseColor("#0a000000"));
        int iconWH = (int) Util.dip2px(40);
        LayoutParams paramsProgressBar = new LayoutParams(iconWH, iconWH);
        paramsProgressBar.gravity = Gravity.CENTER;
        progressBar = new LoadImageProgress(context);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setLayoutParams(paramsProgressBar);
        int[] wh = Util.getScreenWidthAndSizeInPx();
        imageView.setMaxWidth(wh[0]);
        LayoutParams imageViewLayoutParams = new LayoutParams(-1, -2);
        mWidth = wh[0];
        // Keeps the picture's aspect ratio at screen width, e.g. a 600×400 picture on a 1080 px
        // screen gets 400 × 1080 / 600 = 720 px; if either size is not positive the image wraps
        // its content.
        if (picWidth > 0 && picHeight > 0) {
            imageViewLayoutParams.width = mWidth;
            imageViewLayoutParams.height = (int) ((double) picHeight * ((double) mWidth / (double) picWidth));
        }
        imageViewLayoutParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(imageViewLayoutParams);
        imageView.setClickable(true);

        // Shares the progress params, so the failure view is a centered 40 dp square.
        failedView.setLayoutParams(paramsProgressBar);

        Glide.with(getContext()).load(preUrl).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                RecommendImageView.this.onLoadFailed();
                // Returning false lets Glide still deliver the result to imageView itself.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                onLoadSuccess();
                return false;
            }
        }).into(imageView);


        // Clearing first keeps a reused view from holding earlier children.
        removeAllViews();
        failedView.setVisibility(GONE);
        addView(imageView, imageViewLayoutParams);
        addView(progressBar, paramsProgressBar);
        addView(failedView, paramsProgressBar);
    }


    @Override
    public void onLoadFailed() {
        progressBar.setVisibility(View.GONE);
        imageView.setVisibility(View.INVISIBLE);
        failedView.setVisibility(VISIBLE);
    }

    @Override
    public void onLoadSuccess() {
        // Ends with the background removed, dropping the placeholder tint; the version check picks
        // setBackground where it is available.
        setBackgroundColor(Color.WHITE);
        imageView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        failedView.setVisibility(GONE);
        if (Build.VERSION.SDK_INT >= 16) {
            setBackground(null);
        } else {
            setBackgroundDrawable(null);
        }
    }

    @Override
    public void onProgress(float progress) {
        // The float progress is truncated to an int.
        progressBar.setProgress((int) progress);
    }
}
