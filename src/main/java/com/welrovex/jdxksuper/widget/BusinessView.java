/*
 * Ad card that slides in from the right. initView styles the card and, once it is laid out, shifts
 * it one full width to the right. setDataBean fills it from the first ad of a list and either
 * slides it in at once or waits on a CountDownTimer until the ad's popup time. Closing it hides
 * it, cancels any pending timer and turns later setDataBean calls into no-ops; detaching also
 * cancels the timer.
 */
package com.welrovex.jdxksuper.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.widget.RoundCornerDrawable;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.DateUtils;
import com.welrovex.jdxksuper.util.EventTracker;
import com.welrovex.jdxksuper.net.data.GetLiveAddressData;
import com.welrovex.jdxksuper.widget.selectRound.RoundedImageView;
import com.bumptech.glide.Glide;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 广告view
 */

public class BusinessView extends FrameLayout implements View.OnClickListener {
    private ImageView arrowView;
    private RoundedImageView coverImage;
    private TextView titleView;
    private TextView descView;
    private ImageView closeView;
    private LinearLayout contentRoot;
    private FrameLayout root;
    //是否被关闭
    private boolean closed;

    /**
     * Pending delayed reveal, if any; replaced on each setDataBean call that needs a delay.
     */
    private CountDownTimer popupTimer;

    public BusinessView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BusinessView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View root = View.inflate(getContext(), R.layout.business_view_item, this);
        this.root = (FrameLayout) root.findViewById(R.id.bvi_root);
        RoundCornerDrawable drawable = new RoundCornerDrawable(Color.WHITE);
        drawable.shaderStartColor = Color.parseColor("#0915213C");
        drawable.setCorner(CommonUtils.dp2px(4));
        drawable.setType(0);
        drawable.setShaderWidth(CommonUtils.dp2px(10));
        this.root.setBackground(drawable);
        GradientDrawable coverDrawable = CommonUtils.createCornerDrawable("#F5F5F5", 4);
        coverImage = (RoundedImageView) root.findViewById(R.id.bvi_cover);
        arrowView = (ImageView) root.findViewById(R.id.bvi_right_arrow);
        ViewCompat.setBackground(coverImage, coverDrawable);
        titleView = (TextView) root.findViewById(R.id.bvi_title);
        descView = (TextView) root.findViewById(R.id.bvi_desc);
        closeView = (ImageView) root.findViewById(R.id.bvi_close);

        closeView.setOnClickListener(this);

        contentRoot = (LinearLayout) root.findViewById(R.id.bvi_content_root);
        GradientDrawable drawable1 = CommonUtils.createCornerDrawable("#FFFFFF", 4);
        drawable1.setStroke(CommonUtils.dp2px(0.5f), Color.parseColor("#0D000000"));
        ViewCompat.setBackground(contentRoot, drawable1);
        // Posted so getWidth() reflects the first layout; the card then sits just off to the right
        // until show() animates translationX back to 0.
        post(new Runnable() {
            @Override
            public void run() {
                setTranslationX(getWidth());
            }
        });
    }

    /**
     * Only element 0 is used. A missing cover hides the image, and the arrow shows only when
     * targetType is non-empty and not NONE in any letter case. Clicking the card tracks the
     * target, then opens it through CommonUtils.openTargetPage with targetName and title as
     * parameters.
     */
    public void setDataBean(final ArrayList<GetLiveAddressData.LiveAddressResponse.LiveAdsResponse> data) {
        //已经关闭了
        if (closed) {
            return;
        }
        if (EmptyUtils.isEmpty(data)) {
            setVisibility(GONE);
            return;
        }
        final GetLiveAddressData.LiveAddressResponse.LiveAdsResponse ad = data.get(0);
        if (EmptyUtils.isEmpty(ad.coverUrl)) {
            coverImage.setVisibility(GONE);
        } else {
            Glide.with(getContext()).load(ad.coverUrl).centerCrop().into(coverImage);
            coverImage.setVisibility(VISIBLE);
        }
        titleView.setText(ad.title);
        descView.setText(ad.desc);
        //显示箭头
        if (!EmptyUtils.isEmpty(ad.targetType) && !"NONE".equalsIgnoreCase(ad.targetType)) {
            arrowView.setVisibility(VISIBLE);
        } else {
            arrowView.setVisibility(GONE);
        }
        setOnClickListener(new OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                EventTracker.trackTargetClick("clickLiveAds", ad.targetType, ad.targetName);
                HashMap<String, Object> parameters = new HashMap<>();
                parameters.put("targetName", ad.targetName);
                parameters.put("title", ad.title);
                CommonUtils.openTargetPage(getContext(), ad.targetId, ad.targetType, parameters);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Any previous timer is cancelled before deciding, so only one reveal is pending. The
        // difference between popupTime and DateUtils.getCurrentTime becomes the CountDownTimer
        // length in milliseconds. A popup time 5000 ahead of now reveals the card about 5 s later,
        // while a past one shows it immediately.
        if (DateUtils.getCurrentTime() >= ad.popupTime) {
            cancelTimer();
            show();
        } else {
            cancelTimer();
            popupTimer = new CountDownTimer(ad.popupTime - DateUtils.getCurrentTime(), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    show();
                }
            };
            popupTimer.start();
        }
    }

    public void show() {
        setVisibility(VISIBLE);
        animate().translationX(0).setDuration(300).start();
    }

    private void cancelTimer() {
        if (EmptyUtils.isNotEmpty(popupTimer)) {
            popupTimer.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelTimer();
    }

    /**
     * Only the close icon is registered with this listener, so the id check normally passes; the
     * click is reported to the analytics helper either way.
     */
    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bvi_close) {
            setVisibility(GONE);
            closed = true;
            cancelTimer();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public boolean isClosed() {
        return closed;
    }
}
