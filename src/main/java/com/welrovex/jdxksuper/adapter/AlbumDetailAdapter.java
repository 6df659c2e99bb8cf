/*
 * Feeds a ListView with album detail rows from an array, reusing each row's AlbumDetailHolder
 * through the view tag. getView fills the index, total, texts and timeline lines. It then picks
 * one of four display states from the album's offline, started and bought flags. In the not-bought
 * state, the mode field further changes the button and the tag image. Clicks open the course
 * detail screen for the holder's current album, passing the source type and id held by the
 * adapter.
 */
package com.welrovex.jdxksuper.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.widget.RoundCornerDrawable;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.CourseDetailActivity;
import com.welrovex.jdxksuper.activity.StudyActivity;
import com.welrovex.jdxksuper.net.data.GetAlbumDetailData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.text.SimpleDateFormat;

public class AlbumDetailAdapter extends BaseAdapter {
    /**
     * Turns startDate, taken as a millisecond timestamp, into a year-month-day string for the
     * offline and not-started states.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private Context context;

    private GetAlbumDetailData.AlbumDetailResponse[] albums;
    Drawable indicatorDrawable;
    /**
     * Read only in the not-bought state. Values 1 and 2 select the free-study button and tag
     * variants there, and any other value gives the plain detail button with no tag.
     */
    private int mode = 0;

    /**
     * Sent with the album id when a row opens course detail. It is read at click time, so its
     * setter needs no redraw.
     */
    private long sourceId;
    private long sourceType;

    public AlbumDetailAdapter(Context context) {
        this.context = context;
        // Starts empty so getCount returns 0 and the list draws nothing until setAlbums supplies
        // data.
        albums = new GetAlbumDetailData.AlbumDetailResponse[0];
        indicatorDrawable = new ColorDrawable(Color.parseColor("#0099ff"));
    }

    @Override
    public int getCount() {
        return albums.length;
    }

    @Override
    public Object getItem(int position) {
        return albums[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AlbumDetailHolder holder;
        View view;
        // Only a new row view gets a holder and its fixed decorations. A reused view already
        // carries its holder in the tag, so the binding below must reset every view that differs
        // between rows.
        if (convertView == null) {
            holder = new AlbumDetailHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_special_column_list, null);

            holder.indexText = (TextView) view.findViewById(R.id.tv_special_current_index);
            holder.totalText = (TextView) view.findViewById(R.id.tv_special_total_count);

            holder.topLine = view.findViewById(R.id.indicator_line_top);
            holder.bottomLine = view.findViewById(R.id.indicator_line_bottom);

            holder.titleText = (TextView) view.findViewById(R.id.tv_special_column_title);
            holder.courseInfoText = (TextView) view.findViewById(R.id.tv_special_column_course_info);
            holder.descText = (TextView) view.findViewById(R.id.tv_special_column_desc);
            holder.actionButton = (TextView) view.findViewById(R.id.tv_special_item_btn);
            holder.finishedText = (TextView) view.findViewById(R.id.tv_finished);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.progress_finished);
            holder.priceText = (TextView) view.findViewById(R.id.tv_column_price);
            holder.studentCountText = (TextView) view.findViewById(R.id.tv_student_count);
            holder.rootLayout = (LinearLayout) view.findViewById(R.id.root);
            holder.contentLayout = (LinearLayout) view.findViewById(R.id.linear_content_bg);
            holder.superFreeTag = (ImageView) view.findViewById(R.id.iv_specail_column_superfree);

            // Gives the content card a white rounded background with 6dp corners and a 3dp shader
            // width, built once per row view.
            RoundCornerDrawable drawable = new RoundCornerDrawable(Color.WHITE);
            drawable.setCorner(CommonUtils.dp2px(6f));
            drawable.setType(0);
            drawable.setShaderWidth(CommonUtils.dp2px(3f));
            holder.contentLayout.setBackgroundDrawable(drawable);
            ImageView indicatorImage = (ImageView) view.findViewById(R.id.indicator_special_item);
            RoundCornerDrawable drawable2 = new RoundCornerDrawable(Color.parseColor("#0099FF"));
            indicatorImage.setImageDrawable(drawable2);
            view.setTag(holder);
        } else {
            holder = (AlbumDetailHolder) convertView.getTag();
            view = convertView;
        }

        GetAlbumDetailData.AlbumDetailResponse currentAlbumDetail = albums[position];
        // The holder's listeners are created once and read this field at click time. Updating it
        // on every bind makes a recycled row open the album it now shows.
        holder.album = currentAlbumDetail;

        // Shows a 1-based index over the total. For example, position 2 of 5 reads 3 and /5.
        holder.indexText.setText(position + 1 + "");
        holder.totalText.setText("/" + albums.length);
        holder.titleText.setText(currentAlbumDetail.title);
        holder.courseInfoText.setText(currentAlbumDetail.subtitle);
        holder.descText.setText(currentAlbumDetail.desc);

        // The first row hides its upper line and the last row hides its lower one, so a single row
        // hides both.
        if (position == 0) {
            holder.topLine.setVisibility(View.INVISIBLE);
        } else {
            holder.topLine.setVisibility(View.VISIBLE);
        }

        if (position == albums.length - 1) {
            holder.bottomLine.setVisibility(View.INVISIBLE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }

        //不同状态的按钮展示
        if (currentAlbumDetail.isOffline) {
            // Offline is tested first, so it wins over the started and bought flags. This state
            // shows the expected launch date where the enrolment count would be, and gives the row
            // the detail listener.
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.finishedText.setVisibility(View.VISIBLE);
            holder.studentCountText.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
            holder.priceText.setVisibility(View.GONE);
            holder.finishedText.setText("预计上线时间:");
            holder.finishedText.setTextColor(Color.parseColor("#A6AAB3"));
            // getDimension returns pixels, so the size is applied as COMPLEX_UNIT_PX to avoid
            // scaling it a second time.
            holder.studentCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.size_14sp));
            holder.studentCountText.setText(dateFormat.format(Long.valueOf(currentAlbumDetail.startDate)));
            holder.studentCountText.setTextColor(Color.parseColor("#797F8D"));
            holder.actionButton.setText("课程未上线");
            holder.actionButton.setTextColor(Color.parseColor("#A6AAB3"));
            RoundCornerDrawable drawable = new RoundCornerDrawable(Color.WHITE);
            drawable.setStrokeWidth(CommonUtils.dp2px(1));
            drawable.setStrokeColor(Color.parseColor("#A6AAB3"));
            holder.actionButton.setBackgroundDrawable(drawable);
            holder.rootLayout.setOnClickListener(holder.detailClickListener);
            holder.superFreeTag.setVisibility(View.GONE);
        } else if (currentAlbumDetail.hasStarted && currentAlbumDetail.hasBought) {
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.finishedText.setVisibility(View.VISIBLE);
            holder.studentCountText.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.priceText.setVisibility(View.GONE);
            holder.finishedText.setText("当前进度" + currentAlbumDetail.index + "/" + currentAlbumDetail.length);
            holder.progressBar.setMax(currentAlbumDetail.length);
            holder.progressBar.setProgress(currentAlbumDetail.index);
            holder.actionButton.setText("进入学习");
            holder.actionButton.setTextColor(context.getResources().getColorStateList(R.color.textcolor_white_seletor));
            holder.actionButton.setBackground(context.getResources().getDrawable(R.drawable.common_white_selector));
            holder.rootLayout.setOnClickListener(holder.detailClickListener);
            holder.actionButton.setOnClickListener(holder.detailClickListener);
            holder.superFreeTag.setVisibility(View.GONE);
        } else if (!currentAlbumDetail.hasBought) {
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.finishedText.setVisibility(View.GONE);
            holder.studentCountText.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
            holder.priceText.setVisibility(View.VISIBLE);
            if (currentAlbumDetail.originalPrice <= 0) {
                holder.priceText.setText("免费");
            } else {
                holder.priceText.setText("¥ " + CommonUtils.centsToYuan((double) currentAlbumDetail.originalPrice));
            }
            holder.studentCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.size_12sp));
            holder.studentCountText.setText("已有" + currentAlbumDetail.boughtCount + "位学员报名");
            holder.studentCountText.setTextColor(Color.parseColor("#A6AAB3"));

            // hasExpired is a Boolean, so each mode test checks for null first. A null value
            // matches no mode branch and falls through to the detail button. For example, mode 1
            // with hasStarted true and hasExpired false gives the free-study button. Mode 1 with
            // hasStarted false and hasExpired false gives the waiting button.
            if (mode == 1 && currentAlbumDetail.hasStarted && currentAlbumDetail.hasExpired != null && !currentAlbumDetail.hasExpired) {
                holder.actionButton.setText("免费学习");
                holder.actionButton.setTextColor(context.getResources().getColorStateList(R.color.textcolor_white_seletor));
                holder.actionButton.setBackground(context.getResources().getDrawable(R.drawable.common_white_selector));
                holder.rootLayout.setOnClickListener(holder.detailClickListener);
                holder.actionButton.setOnClickListener(holder.detailClickListener);
            } else if (mode == 1 && currentAlbumDetail.hasExpired != null && !currentAlbumDetail.hasExpired) {
                holder.actionButton.setText("等待开课");
                holder.actionButton.setTextColor(Color.parseColor("#A6AAB3"));
                RoundCornerDrawable drawable = new RoundCornerDrawable(Color.WHITE);
                drawable.setStrokeWidth(CommonUtils.dp2px(1));
                drawable.setStrokeColor(Color.parseColor("#A6AAB3"));
                holder.actionButton.setBackgroundDrawable(drawable);
                holder.rootLayout.setOnClickListener(holder.detailClickListener);
            } else {
                holder.actionButton.setText("查看详情");
                holder.actionButton.setTextColor(context.getResources().getColorStateList(R.color.textcolor_white_seletor));
                holder.actionButton.setBackground(context.getResources().getDrawable(R.drawable.common_white_selector));
                holder.rootLayout.setOnClickListener(holder.detailClickListener);
                holder.actionButton.setOnClickListener(holder.detailClickListener);
            }

            // The tag is chosen apart from the button. Mode 2 with hasExpired true shows the
            // expired tag, mode 1 with hasExpired false shows the active tag, and anything else
            // hides it.
            if (mode == 2 && currentAlbumDetail.hasExpired != null && currentAlbumDetail.hasExpired) {
                holder.superFreeTag.setVisibility(View.VISIBLE);
                holder.superFreeTag.setImageDrawable(ContextCompat.getDrawable(parent.getContext(), R.drawable.icon_superfree_expired_tag));
            } else if (mode == 1 && currentAlbumDetail.hasExpired != null && !currentAlbumDetail.hasExpired) {
                holder.superFreeTag.setVisibility(View.VISIBLE);
                holder.superFreeTag.setImageDrawable(ContextCompat.getDrawable(parent.getContext(), R.drawable.icon_superfree_tag));
            } else {
                holder.superFreeTag.setVisibility(View.GONE);
            }
        } else {
            // The remaining case is bought but not yet started. It shows the start date in blue
            // and a waiting button, and gives the row the detail listener.
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.finishedText.setVisibility(View.VISIBLE);
            holder.studentCountText.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
            holder.priceText.setVisibility(View.GONE);
            holder.finishedText.setText("开课时间:");
            holder.finishedText.setTextColor(Color.parseColor("#A6AAB3"));
            holder.studentCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.size_14sp));
            holder.studentCountText.setText(dateFormat.format(Long.valueOf(currentAlbumDetail.startDate)));
            holder.studentCountText.setTextColor(Color.parseColor("#0099FF"));
            holder.actionButton.setText("等待开课");
            holder.actionButton.setTextColor(Color.parseColor("#A6AAB3"));
            RoundCornerDrawable drawable = new RoundCornerDrawable(Color.WHITE);
            drawable.setStrokeWidth(CommonUtils.dp2px(1));
            drawable.setStrokeColor(Color.parseColor("#A6AAB3"));
            holder.actionButton.setBackgroundDrawable(drawable);
            holder.rootLayout.setOnClickListener(holder.detailClickListener);
            holder.superFreeTag.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * A non-static inner class, so its listeners can reach the adapter's context, sourceType and
     * sourceId.
     */
    public class AlbumDetailHolder {
        TextView indexText;
        TextView totalText;

        View topLine;
        View bottomLine;

        TextView titleText;
        TextView courseInfoText;
        TextView descText;
        TextView actionButton;
        TextView finishedText;
        ProgressBar progressBar;
        TextView priceText;
        TextView studentCountText;

        public LinearLayout rootLayout;
        public LinearLayout contentLayout;
        public ImageView superFreeTag;

        GetAlbumDetailData.AlbumDetailResponse album;

        View.OnClickListener studyClickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                StudyActivity.startStudyActivity(context, -1, album.id, false);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };

        /**
         * Opens course detail for the album last bound to this holder, then reports the click to
         * the analytics auto-track helper.
         */
        View.OnClickListener detailClickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                CourseDetailActivity.startCourseDetailActivityUseSensors(context, album.id,sourceType,sourceId);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
    }

    /**
     * A null array is ignored and the current rows stay. Otherwise the given array is kept as is
     * and the list redraws.
     */
    public void setAlbums(GetAlbumDetailData.AlbumDetailResponse[] resource) {
        if (resource != null) {
            this.albums = resource;
            notifyDataSetChanged();
        }
    }

    /**
     * Redraws at once because mode changes what the not-bought rows display.
     */
    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    public void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }

    public void setSourceType(long sourceType) {
        this.sourceType = sourceType;
    }

}
