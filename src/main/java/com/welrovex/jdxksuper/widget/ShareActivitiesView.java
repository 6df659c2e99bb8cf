/*
 * A floating share-promotion badge with an icon, a text line and a close button. It shows either a
 * share discount or an invite-friend message. The setters choose the icon, the text and the text's
 * left margin. show() makes the badge appear by scaling it up from near its top-right corner, and
 * hide() makes it disappear. Both are gated by an integer state, which setState() must seed
 * because the starting value lets neither act. Once the close button is tapped, neither method
 * acts again until setState() resets the state.
 */
package com.welrovex.jdxksuper.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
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

public class ShareActivitiesView extends FrameLayout{
    private TextView amountText;
    private ImageView icon;

    private View closeView;

    /**
     * -1 until setState() is called; 0 while shown by show(); 1 while hidden by hide(); 2 after
     * the user closes it. show() acts only from 1 and hide() only from 0.
     */
    private int state = -1;
    public ShareActivitiesView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        View layout = LayoutInflater.from(context).inflate(R.layout.view_share_activities, this, true);

        amountText = (TextView)layout.findViewById(R.id.vsa_tv_reduce_amount);
        icon = (ImageView)layout.findViewById(R.id.vsa_activity_icon);
        closeView = layout.findViewById(R.id.vsa_close);

        closeView.setOnClickListener(new OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v){
                // State 2 matches neither gate, so later show() and hide() calls do nothing after
                // a close.
                state = 2;
                setVisibility(GONE);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public ShareActivitiesView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public void setReduceAmount(String reduceAmount){
        icon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_share_reduce_red_envelope));
        // The margin is changed on the existing params object, so it takes effect at the next
        // layout pass.
        LayoutParams params = (LayoutParams)amountText.getLayoutParams();
        params.leftMargin = CommonUtils.dp2px(20f);
        amountText.setText("分享立减" + reduceAmount + "元");
    }

    public void setInviteFriend(String text){
        icon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_share_invite_gift));
        LayoutParams params = (LayoutParams)amountText.getLayoutParams();
        params.leftMargin = CommonUtils.dp2px(25f);
        amountText.setText(text);
    }

    /**
     * Runs only when the state is 1. It sets the state to 0, makes the view visible and plays a
     * 350 ms scale from 0 to 1 on both axes together.
     */
    public void show(){
        if(state == 1){
            state = 0;
            setVisibility(VISIBLE);

            AnimatorSet set = new AnimatorSet();
            TimeInterpolator interpolator = new EaseInterpolator(0.58f);
            set.setInterpolator(interpolator);
            set.setDuration(350);
            // Before the first layout the width is 0, so the width is estimated from the measured
            // text plus 75dp. In both branches the pivot sits 16dp in from the right edge, and
            // pivotY 0 makes the growth start at the top.
            if(getWidth() <= 0){
                Rect rect = new Rect();
                amountText.getPaint().getTextBounds(amountText.getText().toString(), 0, amountText.getText().toString().length(), rect);
                setPivotX(rect.width() + CommonUtils.dp2px(75f) - CommonUtils.dp2px(16f));
            }else{
                setPivotX(getWidth() - CommonUtils.dp2px(16f));
            }
            setPivotY(0);
            set.playTogether(ObjectAnimator.ofFloat(this, "ScaleX", 0, 1f), ObjectAnimator.ofFloat(this, "ScaleY", 0, 1f));
            set.start();
        }
    }

    public void hide(){
        if(state == 0){
            state = 1;
            setVisibility(GONE);
        }
    }

    public void setState(int state){
        this.state = state;
    }

    public int getState(){
        return this.state;
    }
}
