/*
 * Slide-in coupon card built from the view_coupon_promot layout. It starts hidden. setCouponCount
 * stores the count and fills the text, and show makes the card visible and animates it in from the
 * right. The close button hides it again, and a tap on the text opens CouponActivity.
 */
package com.welrovex.jdxksuper.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.CouponActivity;

/**
 * The coupon card a detail page shows after a while when the user holds coupons for the item: it
 * slides in from the right edge; a tap opens the user's coupons, × closes it.
 */
public class CouponPromotView extends FrameLayout {

    private final TextView text;
    private int couponCount;

    public CouponPromotView(Context context) {
        this(context, null);
    }

    public CouponPromotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CouponPromotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_coupon_promot, this, true);
        text = (TextView) findViewById(R.id.vcp_text);
        findViewById(R.id.vcp_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the card; a later show brings it back with the same count.
                setVisibility(GONE);
            }
        });
        text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), CouponActivity.class));
            }
        });
        // Hidden from the start, so the card appears only through show.
        setVisibility(GONE);
    }

    public void setCouponCount(int couponCount) {
        this.couponCount = couponCount;
        text.setText("你有" + couponCount + "张优惠券可用，立即查看");
    }

    public int getCouponCount() {
        return couponCount;
    }

    public void show() {
        setVisibility(VISIBLE);
        // Posted so the offset is set after layout, when getWidth is known; for a view just turned
        // visible it can still be 0, and the card would not start off screen.
        post(new Runnable() {
            @Override
            public void run() {
                // Starting one full width to the right and animating to 0 over 300 ms produces the
                // slide-in.
                setTranslationX(getWidth());
                animate().translationX(0).setDuration(300).start();
            }
        });
    }
}
