/*
 * Binds an album's course entries into RecyclerView rows built from the study_item layout.
 * CourseItemHolder looks up the row's child views once, so each bind only updates them. Each bind
 * sets the connecting lines and spacers from the row's position. It then fills the title, a badge
 * showing either a finished icon or the 1-based row number, and a lock or arrow icon.
 */
package com.welrovex.jdxksuper.adapter;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseRecyclerAdapter;
import com.welrovex.jdxksuper.net.data.GetAlbumContentData;
import com.welrovex.jdxksuper.util.CommonUtils;

public class AlbumCourseAdapter extends BaseRecyclerAdapter<GetAlbumContentData.AlbumContentData.CoursesBean> {

    public AlbumCourseAdapter(int mode) {
        super(mode);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.study_item, null);
        CourseItemHolder holder = new CourseItemHolder(view);
        return holder;
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        CourseItemHolder itemHolder = (CourseItemHolder) holder;
        // Every branch sets both views, so a recycled holder never keeps the previous row's state.
        // With three items, row 0 shows the top spacer and hides the top line. Row 1 shows both
        // lines. Row 2 hides the bottom spacer and the bottom line.
        if (position == 0) {
            itemHolder.topSpace.setVisibility(View.VISIBLE);
            itemHolder.topLine.setVisibility(View.INVISIBLE);
        } else {
            itemHolder.topSpace.setVisibility(View.GONE);
            itemHolder.topLine.setVisibility(View.VISIBLE);
        }

        if (position == getItemCount() - 1) {
            itemHolder.bottomSpace.setVisibility(View.GONE);
            itemHolder.bottomLine.setVisibility(View.INVISIBLE);
        } else {
            itemHolder.bottomSpace.setVisibility(View.VISIBLE);
            itemHolder.bottomLine.setVisibility(View.VISIBLE);
        }

        // This runs after the first-row and last-row rules. A lone row is both first and last, so
        // it gets both lines shown again instead of hidden.
        if (getItems().size() == 1) {
            itemHolder.topLine.setVisibility(View.VISIBLE);
            itemHolder.bottomLine.setVisibility(View.VISIBLE);
        }

        GetAlbumContentData.AlbumContentData.CoursesBean item = getItem(position);
        itemHolder.nameText.setText(item.title);
        if (item.hasFinished) {
            // Clears the text so a recycled badge doesn't keep an index number under the finished
            // icon.
            itemHolder.finishText.setText("");
            itemHolder.finishText.setBackgroundResource(R.drawable.has_finish_icon);
        } else {
            // Unfinished rows show their 1-based position, so row 0 reads 1, on a newly built grey
            // rounded drawable.
            itemHolder.finishText.setText((position + 1) + "");
            GradientDrawable drawable = CommonUtils.createCornerDrawable("#E2E4E7", 90);
            itemHolder.finishText.setBackgroundDrawable(drawable);
        }

        // The icon is set in both cases, so reuse never leaves a stale lock.
        if (item.isLocked) {
            itemHolder.lockIcon.setImageResource(R.drawable.album_lock_icon);
        } else {
            itemHolder.lockIcon.setImageResource(R.drawable.settting_right_icon);
        }
    }

    private static class CourseItemHolder extends RecyclerView.ViewHolder{

        public View topSpace;
        public View topLine;
        public View bottomLine;
        public TextView nameText;
        public TextView finishText;
        public View bottomSpace;
        public ImageView lockIcon;

        public CourseItemHolder(View view) {
            super(view);
            topSpace = view.findViewById(R.id.si_space_top);
            topLine = view.findViewById(R.id.si_line_top);
            bottomLine = view.findViewById(R.id.si_line_bottom);
            nameText = (TextView) view.findViewById(R.id.si_tv_name);
            finishText = (TextView) view.findViewById(R.id.si_tv_finish);
            bottomSpace = view.findViewById(R.id.si_space_bottom);
            lockIcon = (ImageView) view.findViewById(R.id.si_lock_stat);
        }

    }
}
