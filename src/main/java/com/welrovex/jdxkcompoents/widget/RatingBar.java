/*
 * Shows a horizontal row of star images whose count, size, padding, drawables and clickability
 * come from styled attributes read once in the constructor. setStar shows the first N stars as
 * filled and the rest as empty, optionally with a half star at index N. When clickable, tapping a
 * star sets the rating to that star's position and passes it to the listener.
 */
package com.welrovex.jdxkcompoents.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welrovex.jdxkcompoents.R;
import com.welrovex.jdxkcompoents.utils.Util;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 评分条
 */
public class RatingBar extends LinearLayout{
    private OnRatingChangeListener onRatingChangeListener;
    /**
     * Defaults to 6 stars when the attribute is absent.
     */
    private int starCount;
    private float starImageSize;
    /**
     * Read only in the constructor; click listeners are attached to the stars only when this is
     * true.
     */
    private boolean mClickable;
    private Drawable starEmptyDrawable;
    private Drawable starFillDrawable;
    /**
     * Horizontal padding on each side of every star; it widens each star's cell by twice its
     * value.
     */
    private float startPadding;

    public RatingBar(Context context) {
        this(context, null);

    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setOrientation(LinearLayout.HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.RatingBar);
        // The default size is 30dp.
        starImageSize=a.getDimension(R.styleable.RatingBar_starImageSize, Util.dip2px(30));
        starCount = a.getInteger(R.styleable.RatingBar_starCount, 6);
        startPadding = a.getDimension(R.styleable.RatingBar_starPadding, 0);
        starEmptyDrawable = a.getDrawable(R.styleable.RatingBar_starEmpty);
        starFillDrawable = a.getDrawable(R.styleable.RatingBar_starFill);
        // Without attrs, both drawables come from built-in resources. With attrs but no star
        // drawable attributes, the TypedArray returns null.
        if (attrs == null) {
            starEmptyDrawable = this.getResources().getDrawable(R.drawable.rating_star);
            starFillDrawable = this.getResources().getDrawable(R.drawable.rating_star_hl);
        }
        mClickable = a.getBoolean(R.styleable.RatingBar_clickable, false);
        a.recycle();

        for (int i = 0; i < starCount; i++) {
            ImageView imageView = this.getStarImageView(context, attrs);
            if (mClickable) {
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        if (mClickable) {
                            // The rating is the star's child index plus one, so tapping the third
                            // star gives 3.
                            setStar((RatingBar.this.indexOfChild(v) + 1), false);
                            if (onRatingChangeListener != null) {
                                onRatingChangeListener.onRatingChange(RatingBar.this.indexOfChild(v)+1);
                            }
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
            this.addView(imageView);
        }
    }

    public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
        this.onRatingChangeListener = onRatingChangeListener;
    }

    public interface OnRatingChangeListener {
        void onRatingChange(int rating);
    }

    public void setStarImageSize(float starImageSize) {
        // The size is read only when getStarImageView builds a star, so stars already added keep
        // their layout size.
        this.starImageSize = starImageSize;
    }

    private ImageView getStarImageView(Context context, AttributeSet attrs) {
        ImageView imageView = new ImageView(context);
        // The cell is square. Example: size 90, padding 6 gives 102 × 102 px.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(Math.round(starImageSize + startPadding * 2),
                Math.round(starImageSize + startPadding * 2)));
        imageView.setPadding((int) startPadding, 0, (int) startPadding, 0);
        imageView.setImageDrawable(starEmptyDrawable);
        return imageView;
    }
    
    /**
     * Clamps star to 0..starCount, fills children 0..star-1 and empties the rest. Example:
     * starCount 6, star 3, isHalf true gives stars 0–2 filled, 3 as a half star, and 4–5 empty.
     */
    public void setStar(int star, boolean isHalf) {
        if (star > starCount) {
            star = starCount;
        }
        if (star < 0) {
            star = 0;
        }
        for (int i = 0; i < star; i++) {
            View v = this.getChildAt(i);
            ((ImageView) v).setImageDrawable(starFillDrawable);
        }
        for (int i=starCount-1 ; i >= star;i--) {
            View v = this.getChildAt(i);
            ((ImageView) v).setImageDrawable(starEmptyDrawable);
        }
        if (isHalf) {
            // The half star replaces the first empty star, at index star.
            ImageView imageView = (ImageView) this.getChildAt(star);
            imageView.setImageDrawable(ContextCompat.getDrawable(this.getContext(),R.drawable.yellow_star_half));
        }
    }
}
