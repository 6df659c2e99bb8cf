/*
 * Shows flip cards as a flow of FilpCardItemView children, each tagged with its FlipCard, and
 * mirrors them in mAnswers in the order they were added. Adding, removing and replacing update the
 * list and the children together. Clicks and long presses are passed to a single
 * OnTagClickListener with the card's FlipCard. No view is passed: the first argument is always
 * null.
 */
package com.welrovex.jdxkcompoents.widget.answertext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.bean.FlipCard;
import com.welrovex.jdxkcompoents.utils.Util;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明: 用来显示翻牌卡片区域
 */
public class FlipCardView extends FlowLayout {
    private OnTagClickListener mOnTagClickListener;
    /**
     * getTags hands out this list itself, so changing it directly leaves the children unchanged.
     */
    private final List<FlipCard> mAnswers = new ArrayList<>();

    public FlipCardView(Context context) {
        super(context);
        init();
    }

    public FlipCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FlipCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    public void setAlign(int gravity){
        this.setGravity(gravity);
    }

    private void inflateTagView(FlipCard tag, boolean selected) {
        FilpCardItemView selectView = new FilpCardItemView(getContext());
        selectView.setText(tag.getContent());
        selectView.setTag(tag);
        // 5dp doubled gives each card a 10dp left and top margin.
        int margin = Util.dip2px(5);
        selectView.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (v instanceof FilpCardItemView) {
                    FlipCard answer = (FlipCard) v.getTag();
                    if (null != mOnTagClickListener) {
                        // The TextView argument is always null here, so listeners must rely on the
                        // FlipCard.
                        mOnTagClickListener.onTagClick(null,answer);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        selectView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (v instanceof FilpCardItemView) {
                    FlipCard answer = (FlipCard) v.getTag();
                    if (null != mOnTagClickListener) {
                        mOnTagClickListener.onTagLongClick(null,answer);
                        // Returning false even after notifying leaves the long press unconsumed,
                        // so lifting the finger can then also deliver a click.
                        return false;
                    }
                }
                return false;
            }
        });
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = margin * 2;
        lp.topMargin = margin * 2;
        selectView.setLayoutParams(lp);
        addView(selectView, lp);
    }

    public void addTag(FlipCard tag) {
        addTag(tag, false);
    }

    public void addTag(FlipCard tag, boolean selected) {
        mAnswers.add(tag);
        inflateTagView(tag, selected);
    }

    public void addTags(List<FlipCard> tags) {
        addTags(tags, false);
    }

    public void addTags(List<FlipCard> tags, boolean selected) {

        for (int i = 0; i < tags.size(); i++) {
            FlipCard tag = tags.get(i);
            addTag(tag, selected);
        }
    }

    public List<FlipCard> getTags() {
        return mAnswers;
    }

    public View getViewByTag(FlipCard tag) {
        // Matches by equals on the tag and returns the first child with an equal FlipCard.
        return findViewWithTag(tag);
    }

    public void removeTag(FlipCard tag) {
        // Removes the first equal card from the list and its matching view.
        mAnswers.remove(tag);
        removeView(getViewByTag(tag));
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        mOnTagClickListener = onTagClickListener;
    }

    public void setTags(List<? extends FlipCard> tags) {
        setTags(tags, false);
    }

    public void setTags(List<? extends FlipCard> tags, boolean selected) {
        // Views and list are cleared before re-adding, so both follow the order of tags.
        removeAllViews();
        mAnswers.clear();
        for (int i = 0; i < tags.size(); i++) {
            FlipCard tag = tags.get(i);
            addTag(tag, selected);
        }
    }

    public interface OnTagClickListener {
        void onTagClick(TextView textView, FlipCard answer);

        void onTagLongClick(TextView textView, FlipCard answer);
    }

}
