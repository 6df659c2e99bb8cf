/*
 * Supplies checkpoint pages to a card scroll container. Each bind wraps a fresh CompoentLayout in
 * a backgrounded RelativeLayout and fills it from the page at that position, passing the
 * scroll-out and finish listeners, the isMax flag and the course id.
 */
package com.welrovex.jdxkcompoents.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.R;
import com.welrovex.jdxkcompoents.bean.CheckpointPage;
import com.welrovex.jdxkcompoents.compoentview.CompoentLayout;
import com.welrovex.jdxkcompoents.listener.OnQuestionGroupItemFinishListener;
import com.welrovex.jdxkcompoents.widget.CustomScorollView;

public class QuestionGroupCardAdapter extends BaseCardScrollAdapter {
    private Context mContext;

    private CheckpointPage[] checkpointPage;

    private CustomScorollView.OnScrollOutTouchListener onScrollOutTouchListener;
    private OnQuestionGroupItemFinishListener onQuestionGroupItemFinishListener;

    private FrameLayout.LayoutParams params;

    private boolean random;
    private long courseId;

    public QuestionGroupCardAdapter(Context mContext, CheckpointPage[] pages, CustomScorollView.OnScrollOutTouchListener onScrollOutTouchListener, OnQuestionGroupItemFinishListener onQuestionGroupItemFinishListener, boolean random, long courseId) {
        this.mContext = mContext;
        // Shallow copy of the array, so reordering the caller's array later does not change this
        // adapter's order. A null array throws here.
        checkpointPage = pages.clone();
        this.onScrollOutTouchListener = onScrollOutTouchListener;
        this.onQuestionGroupItemFinishListener = onQuestionGroupItemFinishListener;
        this.random = random;
        this.courseId = courseId;
        // -1 is MATCH_PARENT in both dimensions. This single params object is shared by every card
        // the adapter builds.
        params = new FrameLayout.LayoutParams(-1, -1);
    }

    @Override
    public int getCount() {
        return checkpointPage.length;
    }

    @Override
    public Object getItem(int position) {
        // No range check: an out-of-range position throws ArrayIndexOutOfBoundsException.
        return checkpointPage[position];
    }

    @Override
    public View getEmptyView() {
        return new TextView(mContext);
    }

    @Override
    public View bindViewData(View convertView, int position, boolean isMax) {
        // convertView is ignored, so each bind builds a whole new card tree instead of reusing
        // one.
        RelativeLayout relativeLayout = new RelativeLayout(mContext);
        relativeLayout.setBackgroundResource(R.drawable.bg_checkpoint_item_page);
        CompoentLayout componentLayout = new CompoentLayout(mContext);
        componentLayout.setQuestionGroup(true);
        componentLayout.setLayoutParams(params);
        componentLayout.setBackColor(Color.TRANSPARENT);
        componentLayout.addScrollIndicate();
        relativeLayout.addView(componentLayout);
        // For an out-of-range position the card is returned with an empty layout and is never
        // filled.
        if (position < 0 || position >= checkpointPage.length
                || !(relativeLayout.getChildAt(0) instanceof CompoentLayout)) {
            return relativeLayout;
        }
        ((CompoentLayout) relativeLayout.getChildAt(0)).updateViews(checkpointPage[position], onScrollOutTouchListener, onQuestionGroupItemFinishListener, isMax, courseId);
        return relativeLayout;
    }
}
