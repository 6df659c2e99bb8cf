/*
 * Shows a running timer, a temporary penalty message, and the best participant's name and time,
 * all in a layout inflated into this RelativeLayout. onTimeUpdate and showError come from
 * OnTimeUpdateListener and take milliseconds. The penalty message hides itself one second after
 * the latest showError call.
 */
package com.welrovex.jdxkcompoents.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

import com.welrovex.jdxkcompoents.R;
import com.welrovex.jdxkcompoents.listener.OnTimeUpdateListener;
import com.welrovex.jdxkcompoents.net.data.PostLinkQuestionAnswerData;
import com.welrovex.jdxkcompoents.utils.Util;

public class QuestionLinkPageTimerView extends RelativeLayout implements OnTimeUpdateListener {
    private TextView timeText;
    private TextView timeLastText;
    private TextView timeBackText;
    private TextView errorText;
    /**
     * Posted by showError and removed before each new post, so repeated errors keep the message up
     * for one second after the latest one.
     */
    private Runnable hideErrorRunnable = new Runnable() {
        @Override
        public void run() {
            errorText.setVisibility(INVISIBLE);
        }
    };
    private TextView bestName;
    private TextView bestTime;

    public QuestionLinkPageTimerView(Context context) {
        this(context, null);
    }

    public QuestionLinkPageTimerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuestionLinkPageTimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View root = LayoutInflater.from(getContext()).inflate(R.layout.view_question_link_page_timer, this, true);
        timeText = (TextView) root.findViewById(R.id.text_time);
        timeLastText = (TextView) root.findViewById(R.id.text_time_last);
        timeBackText = (TextView) root.findViewById(R.id.text_time_back);
        errorText = (TextView) root.findViewById(R.id.text_error);
        bestName = (TextView) root.findViewById(R.id.text_best_name);
        bestTime = (TextView) root.findViewById(R.id.text_best_time);
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.icon_chatroom_reward);
        // Compound drawables need explicit bounds, so the reward icon is sized to 12 dp square
        // before it is placed left of the name.
        drawable.setBounds(0, 0, Util.dip2px(12), Util.dip2px(12));
        bestName.setCompoundDrawablePadding(Util.dip2px(5));
        bestName.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    public void onTimeUpdate(long duration) {
        // Splits milliseconds into whole seconds and tenths across two text views. For example,
        // 12345 ms shows "12." and "3".
        long time1 = duration / 1000;
        long time2 = duration % 1000 / 100;
        timeText.setText(time1 + ".");
        timeLastText.setText(time2 + "");
    }

    @Override
    public void showError(long time) {
        removeCallbacks(hideErrorRunnable);
        long time1 = time / 1000;
        long time2 = time % 1000;
        // The penalty keeps all three millisecond digits only when there are any: 1500 gives
        // "1.500", 2050 gives "2.050" and 2000 gives "2".
        String timeStr = time2 > 0 ? time1 + "." + String.format(Locale.US, "%03d", time2) : "" + time1;
        errorText.setText("+" + timeStr + "秒 答错惩罚");
        errorText.setVisibility(VISIBLE);
        postDelayed(hideErrorRunnable, 1000);
    }

    public void setBest(PostLinkQuestionAnswerData.QuestionLinkPartcipant bestData) {
        // A null entry hides both best-result views rather than clearing their text, so their
        // layout space is kept.
        if (bestData == null) {
            bestName.setVisibility(INVISIBLE);
            bestTime.setVisibility(INVISIBLE);
        } else {
            bestName.setVisibility(VISIBLE);
            bestTime.setVisibility(VISIBLE);
            bestName.setText(bestData.nick);
            bestTime.setText(formatTime(bestData.duration));
        }
    }

    /**
     * Formats milliseconds as seconds and tenths followed by two apostrophes. For example, 12345
     * gives "12.3''".
     */
    private String formatTime(long time) {
        long time1 = time / 1000;
        long time2 = time % 1000 / 100;
        if (time2 >= 0) {
            return time1 + "." + time2 + "''";
        } else {
            return time1 + ".0''";
        }
    }
}
