/*
 * Lays out the answer choices of a fill-in-the-blank question as tappable tags in a flow layout.
 * Each BlankAnswer gets an AnswerTextItemView whose view tag is the answer itself, and mAnswers
 * keeps the same answers in insertion order; add, remove and set change both together. Taps and
 * long presses go to one OnTagClickListener together with the blank view, component view and text
 * size set on this view beforehand, and setFinished turns them off. notifyDateChanged restyles a
 * single tag from its answer's state.
 */
package com.welrovex.jdxkcompoents.widget.answertext;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.welrovex.jdxkcompoents.R;
import com.welrovex.jdxkcompoents.bean.BlankAnswer;
import com.welrovex.jdxkcompoents.compoentview.BaseBlankSelectCompoentView;
import com.welrovex.jdxkcompoents.constant.AnswerState;
import com.welrovex.jdxkcompoents.utils.Util;
import com.welrovex.jdxkcompoents.widget.BlankTextView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * description： 用来显示答案区域
 */

public class AnswerTextView extends FlowLayout {
    /**
     * Kept in step with the child views; getTags returns this list itself, so callers that change
     * it bypass the views.
     */
    private final List<BlankAnswer> mAnswers = new ArrayList<>();
    /**
     * Once true, taps and long presses on tags no longer reach the listener.
     */
    private boolean finished = false;
    private BlankTextView mBlankTextView;
    private int minWidth;
    /**
     * A value of 0 or less means the default blank_select_text_size dimension is used; positive
     * values are pixels.
     */
    private int textSize;
    private BaseBlankSelectCompoentView blankSelectCompoentView;
    private OnTagClickListener mOnTagClickListener;

    public AnswerTextView(Context context) {
        super(context);
        init();
    }

    public AnswerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AnswerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        minWidth = Util.dip2px(25);
    }

    private void inflateTagView(final BlankAnswer tag, boolean selected) {
        AnswerTextItemView selectView = new AnswerTextItemView(getContext());
        selectView.setBackgroundColor(getResources().getColor(R.color.selected));
        selectView.setText(tag.getContent());
        selectView.setTag(tag);
        // Read when the tag is inflated, so a later setTextSize only affects tags added
        // afterwards, though the listener always receives the current value.
        int textSize = this.textSize;
        if (textSize > 0) {
            selectView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }else {
            selectView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.blank_select_text_size));
        }
        int margin = Util.dip2px(5);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            selectView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_blank_select_answer_unselect));
        } else {
            selectView.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bg_blank_select_answer_unselect));
        }
        selectView.setTextColor(Color.WHITE);
        // The analytics call runs on every tap, even when finished keeps the listener from being
        // called.
        selectView.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (v instanceof AnswerTextItemView && !finished) {
                    BlankAnswer answer = (BlankAnswer) v.getTag();
                    if (null != mOnTagClickListener) {
                        mOnTagClickListener.onTagClick(blankSelectCompoentView, mBlankTextView, AnswerTextView.this, (AnswerTextItemView) v, answer, AnswerTextView.this.textSize);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Returns true only when a listener took the long press; otherwise the event stays
        // unconsumed.
        selectView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (v instanceof AnswerTextItemView && !finished) {
                    BlankAnswer answer = (BlankAnswer) v.getTag();
                    if (null != mOnTagClickListener) {
                        mOnTagClickListener.onTagLongClick(blankSelectCompoentView, mBlankTextView, AnswerTextView.this, (AnswerTextItemView) v, answer, AnswerTextView.this.textSize);
                        return true;
                    }
                }
                return false;
            }
        });
        // Zero margins here, unlike the 10dp margins AnswerTextItemView gives its inner view.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = 0;
        lp.topMargin = 0;
        selectView.setLayoutParams(lp);
        addView(selectView, lp);
    }

    public void addTag(BlankAnswer tag) {
        addTag(tag, false);
    }

    public void addTag(BlankAnswer tag, boolean selected) {
        mAnswers.add(tag);
        inflateTagView(tag, selected);
    }

    public void addTags(List<BlankAnswer> tags) {
        addTags(tags, false);
    }

    public void addTags(List<BlankAnswer> tags, boolean selected) {

        for (int i = 0; i < tags.size(); i++) {
            BlankAnswer tag = tags.get(i);
            addTag(tag, selected);
        }
    }

    public List<BlankAnswer> getTags() {
        return mAnswers;
    }

    public View getViewByTag(BlankAnswer tag) {
        // findViewWithTag matches with equals, so when answers are equal this returns the first
        // such child.
        return findViewWithTag(tag);
    }

    public void removeTag(BlankAnswer tag) {
        // List.remove drops only the first equal entry, matching the single view found by
        // getViewByTag.
        mAnswers.remove(tag);
        removeView(getViewByTag(tag));
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        mOnTagClickListener = onTagClickListener;
    }

    public void setTags(List<? extends BlankAnswer> tags) {
        setTags(tags, false);
    }

    public void setTags(List<? extends BlankAnswer> tags, boolean selected) {
        // Children and list are both emptied first, so the views end up in the order of tags.
        removeAllViews();
        mAnswers.clear();
        for (int i = 0; i < tags.size(); i++) {
            BlankAnswer tag = tags.get(i);
            addTag(tag, selected);
        }
    }

    public void notifyDateChanged(BlankAnswer tag) {
        // The cast and the calls below assume that tag belongs to a child of this view.
        AnswerTextItemView selectView = (AnswerTextItemView) getViewByTag(tag);

        // Selected and animating answers get the selected drawable and a different text colour;
        // any other state goes back to the unselected look.
        if (tag.getState() == AnswerState.selected
                || tag.getState() == AnswerState.animing) {

            selectView.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bg_blank_select_answer_selected));
            selectView.setTextColor(Color.parseColor("#EFEFEF"));
        } else {
            selectView.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bg_blank_select_answer_unselect));
            selectView.setTextColor(Color.WHITE);
        }

        // requestLayout and postInvalidate make a changed background size and the new colours
        // show; postInvalidate also works off the UI thread.
        requestLayout();
        postInvalidate();
    }


    /**
     * 点击事件
     */
    public interface OnTagClickListener {
        /**
         * Receives the context objects stored on this view, plus the tapped item, its answer and
         * the configured text size, which may be 0.
         */
        void onTagClick(BaseBlankSelectCompoentView blankSelectCompoentView, BlankTextView mBlankTextView, AnswerTextView answerTextView, AnswerTextItemView answerTextItemView, BlankAnswer answer, int textSize);

        void onTagLongClick(BaseBlankSelectCompoentView blankSelectCompoentView, BlankTextView blankTextView, AnswerTextView answerTextView, AnswerTextItemView answerTextItemView, BlankAnswer answer, int textSize);
    }

    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    public void setmBlankTextView(BlankTextView mBlankTextView) {
        this.mBlankTextView = mBlankTextView;
    }

    public BlankTextView getmBlankTextView() {
        return mBlankTextView;
    }

    public void setBlankSelectCompoentView(BaseBlankSelectCompoentView blankSelectCompoentView) {
        this.blankSelectCompoentView = blankSelectCompoentView;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
