/*
 * Small share-promotion badge with an icon, a text line and a close button, driven by an integer
 * state. The host moves the state to 1 with setState, and playShowAnimation then reveals the view
 * by scaling it in from near its top-right corner. The close button moves the state to 2 and hides
 * the view, after which playShowAnimation does nothing.
 */
package com.welrovex.jdxksuper.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.anim.EaseInterpolator;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 底部分享活动view
 */
public class BottomShareActivitiesView extends FrameLayout {
    private TextView reduceAmountText;
    private ImageView activityIcon;
    private View closeButton;
    /**
     * 状态，-1初始化,0已展开,1可展开,2已关闭
     */
    private int state = -1;

    public BottomShareActivitiesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomShareActivitiesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View root = LayoutInflater.from(context).inflate(R.layout.view_bottom_share_activities, this, true);
        reduceAmountText = (TextView) root.findViewById(R.id.vsa_tv_reduce_amount);
        activityIcon = (ImageView) root.findViewById(R.id.vsa_activity_icon);
        closeButton = root.findViewById(R.id.vsa_close);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                state = 2;
                setVisibility(GONE);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Red-envelope variant: shows the amount inside a fixed phrase and sets the text's left margin
     * to 20 dp in its existing layout params.
     */
    public void setReduceAmount(String amount) {
        activityIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_share_reduce_red_envelope));
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) reduceAmountText.getLayoutParams();
        layoutParams.leftMargin = CommonUtils.dp2px(20);
        reduceAmountText.setText("分享立减" + amount + "元");
    }

    /**
     * Invite variant: shows the given text as-is with a 25 dp left margin.
     */
    public void setInviteFriend(String desc) {
        activityIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_share_invite_gift));
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) reduceAmountText.getLayoutParams();
        layoutParams.leftMargin = CommonUtils.dp2px(25);
        reduceAmountText.setText(desc);
    }

    /**
     * Runs only from state 1 and moves to state 0 first, so repeated calls play once. Scale grows
     * from 0 to 1 on both axes over 350 ms, pivoting 16 dp in from the right edge at the top.
     * Before the first layout the width is 0, so it is estimated as the text's measured width plus
     * 75 dp. For text 100 px wide at 3 px per dp, the pivot is 100 + 225 - 48 = 277 px.
     */
    public void playShowAnimation(){
        if(state == 1){
            state = 0;
            setVisibility(VISIBLE);
            AnimatorSet set = new AnimatorSet();
            set.setInterpolator(new EaseInterpolator(0.58f));
            set.setDuration(350);
            if(getWidth() <= 0){
                Rect bounds = new Rect();
                Paint paint = reduceAmountText.getPaint();
                paint.getTextBounds(reduceAmountText.getText().toString(), 0, reduceAmountText.getText().toString().length(), bounds);
                // 减去Margin
                setPivotX(bounds.width() + CommonUtils.dp2px(75) - CommonUtils.dp2px(16));
            }else{
                setPivotX(getWidth()-CommonUtils.dp2px(16));
            }
            setPivotY(0);
            Animator scaleXAnimator = ObjectAnimator.ofFloat(this, "ScaleX", 0, 1);
            Animator scaleYAnimator = ObjectAnimator.ofFloat(this, "ScaleY", 0, 1);
            set.playTogether(scaleXAnimator, scaleYAnimator);
            set.start();
        }
    }

    public void setState(int state){
        this.state = state;
    }

    public int getState(){
        return state;
    }

}
