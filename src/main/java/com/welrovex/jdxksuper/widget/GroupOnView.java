/*
 * Shows one group-buy offer and keeps its countdown current with a task that reposts itself on a
 * main-thread Handler. setGroupon fills the texts and starts the task. onAttachedToWindow restarts
 * it and onDetachedFromWindow cancels it, and each start removes any queued tick first, so only
 * one chain of ticks runs. Each tick compares the offer's limitedTime with
 * DateUtils.getCurrentTime, rewrites the countdown and posts itself again a second later. Once no
 * time is left it stops posting and calls the end listener. The two buttons only forward their
 * taps to the click listener.
 */
package com.welrovex.jdxksuper.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.net.data.GetOrderSalesFeatureData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.DateUtils;

/**
 * The group-buy bar of a detail page: the group price and the time left, with "单独购买" and
 * "发起拼团" (or "查看拼团" once joined). When the time runs out the page is told, so it can
 * reload the offer.
 */
public class GroupOnView extends FrameLayout {

    /**
     * The buttons of the bar.
     */
    public interface GroupOnClickListener {
        void onGroupOnClick();

        void onBuyClick();
    }

    /**
     * Called from the countdown task when the offer's time has run out.
     */
    public interface GroupOnTimeEndListener {
        void onTimeEnd();
    }

    private final TextView priceText;
    private final TextView countdownText;
    private final TextView singleButton;
    private final TextView grouponButton;
    /**
     * Bound to the main looper, so the countdown task can write to the TextViews directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GetOrderSalesFeatureData.OrderSalesFeatureBean.Groupon groupon;
    private GroupOnClickListener clickListener;
    private GroupOnTimeEndListener timeEndListener;

    /**
     * Runs once per second while time is left. At zero or below it shows the end text, reports
     * onTimeEnd and stops rescheduling. On an expired offer, every restart through setGroupon or
     * attachment reports onTimeEnd again.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (groupon == null) {
                return;
            }
            // Zero or negative once the deadline has passed, which leads to the end branch below.
            long left = groupon.limitedTime - DateUtils.getCurrentTime();
            if (left <= 0) {
                countdownText.setText("拼团已结束");
                if (timeEndListener != null) {
                    timeEndListener.onTimeEnd();
                }
                return;
            }
            countdownText.setText("距结束 " + DateUtils.formatDuration(left));
            handler.postDelayed(this, 1000);
        }
    };

    public GroupOnView(Context context) {
        this(context, null);
    }

    public GroupOnView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupOnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_groupon, this, true);
        priceText = (TextView) findViewById(R.id.vg_price);
        countdownText = (TextView) findViewById(R.id.vg_countdown);
        singleButton = (TextView) findViewById(R.id.vg_single);
        grouponButton = (TextView) findViewById(R.id.vg_groupon);
        singleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onBuyClick();
                }
            }
        });
        grouponButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onGroupOnClick();
                }
            }
        });
    }

    /**
     * A null offer stops the countdown but leaves the texts of the previous offer on screen.
     */
    public void setGroupon(GetOrderSalesFeatureData.OrderSalesFeatureBean.Groupon groupon) {
        this.groupon = groupon;
        // Cancels any pending tick first, so the immediate run below does not start a second chain
        // next to an old one.
        handler.removeCallbacks(ticker);
        if (groupon == null) {
            return;
        }
        priceText.setText("拼团价 ¥" + CommonUtils.centsToYuan((double) groupon.price));
        grouponButton.setText(groupon.hasJoined ? "查看拼团" : "发起拼团");
        // Once the user has joined, only the button that views the group remains.
        singleButton.setVisibility(groupon.hasJoined ? GONE : VISIBLE);
        // Runs the first tick at once, so the countdown text is correct before the first
        // one-second delay.
        ticker.run();
    }

    public void setOnGroupOnClickListener(GroupOnClickListener listener) {
        clickListener = listener;
    }

    public void setOnGroupOnTimeEndListener(GroupOnTimeEndListener listener) {
        timeEndListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Ticks are cancelled on detach, so reattaching restarts them; removing first drops any
        // tick still queued.
        if (groupon != null) {
            handler.removeCallbacks(ticker);
            ticker.run();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the ticks while the view is off screen; the queued Runnable would otherwise keep
        // updating it.
        handler.removeCallbacks(ticker);
    }
}
