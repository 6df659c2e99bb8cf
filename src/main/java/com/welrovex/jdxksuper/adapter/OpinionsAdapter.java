/*
 * Binds each opinion bean to a my_opinions_item row through an OpinionsViewHolder kept in the
 * row's tag. Each bind picks the title for comment or idea entries and shows the optional content,
 * pictures, quoted text and teacher reply. It also loads the course cover with Glide and wires the
 * more, picture and like taps. Taps that act on the data go outward: the more icon hands the
 * listener, position and bean to OpinionDetailLauncher, and like taps call
 * listener.onPunchLikeSelect, leaving the work to whoever set the listener through setListener.
 */
package com.welrovex.jdxksuper.adapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.ImagePagerActivity;
import com.welrovex.jdxksuper.base.BaseListAdapter;
import com.welrovex.jdxksuper.bean.PhotoInfo;
import com.welrovex.jdxksuper.listener.OpinionActionListener;
import com.welrovex.jdxksuper.global.OpinionDetailLauncher;
import com.welrovex.jdxksuper.net.data.GetMyOpinionsData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.DateUtils;
import com.welrovex.jdxksuper.widget.MultiImageView;
import com.welrovex.jdxksuper.widget.selectRound.RoundedImageView;
import com.bumptech.glide.Glide;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class OpinionsAdapter extends BaseListAdapter<GetMyOpinionsData.OpinionsBean>
{
    /**
     * Set through setListener and may be null; like taps are then ignored, while the more icon
     * still passes the null on to OpinionDetailLauncher.
     */
    private OpinionActionListener listener;

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        OpinionsViewHolder holder;
        if (convertView != null) {
            holder = (OpinionsViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(parent.getContext(), R.layout.my_opinions_item, null);
            holder = new OpinionsViewHolder(convertView);
            convertView.setTag(holder);
        }
        final GetMyOpinionsData.OpinionsBean opinion = getItem(position);
        // A type of COMMENT in any letter case gets the comment icon and the label 留言; every other
        // value, null included, is shown as 想法.
        if ("COMMENT".equalsIgnoreCase(opinion.type)) {
            holder.titleIcon.setImageResource(R.drawable.icon_recommend);
            holder.titleText.setText("留言");
        } else {
            holder.titleIcon.setImageResource(R.drawable.icon_opinions);
            holder.titleText.setText("想法");
        }
        if (opinion.isPrivate) {
            holder.lockIcon.setVisibility(View.VISIBLE);
        } else {
            holder.lockIcon.setVisibility(View.GONE);
        }
        // Listeners are replaced on each bind, so a recycled row acts on the bean now at this
        // position.
        holder.moreIcon.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                new OpinionDetailLauncher(parent.getContext(), listener, position, opinion).show();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Each optional block is hidden when empty and shown again otherwise, since the row may be
        // reused from a bean that had it.
        if (EmptyUtils.isEmpty(opinion.getContent())) {
            holder.contentText.setVisibility(View.GONE);
        } else {
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentText.setText(opinion.getContent());
        }

        // holder is not final, so this final copy lets the picture listener reach the
        // MultiImageView.
        final OpinionsViewHolder holderCopy = holder;
        List<PhotoInfo> picList = opinion.getPicturesInfo();
        if (EmptyUtils.isEmpty(picList)) {
            holder.images.setVisibility(View.GONE);
        } else {
            holder.images.setVisibility(View.VISIBLE);
            holder.images.setList(picList);
            // Inside the listener, position is the tapped picture's index and shadows the row
            // position; ImagePagerActivity receives the bean's picture URLs, that index and the
            // image view.
            holder.images.setOnItemClickListener(new MultiImageView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    ImagePagerActivity.startImagePagerActivity(view.getContext(), opinion.getPicUrl(), position, holderCopy.images);
                }
            });
        }

        if (EmptyUtils.isEmpty(opinion.refContent)) {
            holder.refRoot.setVisibility(View.GONE);
        } else {
            holder.refRoot.setVisibility(View.VISIBLE);
            holder.refContentText.setText(opinion.refContent);
        }

        holder.dateText.setText(DateUtils.formatTime(opinion.createTime));

        // The icon shows the current state and a tap asks for the opposite: a liked opinion sends
        // false, an unliked one sends true, along with the row position and the opinion id.
        // Nothing changes locally; the row redraws only when the data is updated and the list
        // refreshed.
        if (opinion.hasLiked) {
            holder.likeIcon.setImageResource(R.drawable.punch_like);
            holder.likeIcon.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPunchLikeSelect(false, position, opinion.id);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else {
            holder.likeIcon.setImageResource(R.drawable.punch_unlike);
            holder.likeIcon.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPunchLikeSelect(true, position, opinion.id);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
        // Shows the count followed by 赞, so 12 becomes 12赞.
        holder.likeText.setText(opinion.likeCount + "赞");

        if (EmptyUtils.isEmpty(opinion.reply)) {
            holder.teacherReplyText.setVisibility(View.GONE);
        } else {
            holder.teacherReplyText.setVisibility(View.VISIBLE);
            holder.teacherReplyText.setText(opinion.reply);
        }

        // course info
        Glide.with(parent.getContext())
            .load(opinion.refCover)
            .placeholder(new ColorDrawable(Color.parseColor("#f5f5f5")))
            .into(holder.courseCover);
        // The cover image comes from refCover above, with a #f5f5f5 block shown until it loads;
        // the title comes from refTitle.
        holder.courseNameText.setText(opinion.refTitle);
        return convertView;
    }

    public void setListener(OpinionActionListener listener) {
        this.listener = listener;
    }

    /**
     * Views of one row, looked up once when it is inflated. The course cover's 0.5dp #eeeeee
     * border and 4dp corners are also set once here, since they never depend on the bean.
     */
    private static class OpinionsViewHolder {
        public ImageView titleIcon;
        public TextView titleText;
        public ImageView lockIcon;
        public ImageView moreIcon;
        public TextView contentText;
        public TextView dateText;

        public LinearLayout refRoot;
        public TextView refContentText;

        public LinearLayout likeRoot;
        public ImageView likeIcon;
        public TextView likeText;

        public TextView teacherReplyText;

        public RoundedImageView courseCover;
        public TextView courseNameText;

        public MultiImageView images;
        public View topDivider;

        public OpinionsViewHolder(View itemView) {
            titleIcon = (ImageView) itemView.findViewById(R.id.moi_iv_title);
            titleText = (TextView) itemView.findViewById(R.id.moi_tv_title);
            lockIcon = (ImageView) itemView.findViewById(R.id.moi_iv_lock);
            moreIcon = (ImageView) itemView.findViewById(R.id.moi_iv_more);
            contentText = (TextView) itemView.findViewById(R.id.moi_tv_content);
            teacherReplyText = (TextView) itemView.findViewById(R.id.moi_tv_teacher_replay);
            likeRoot = (LinearLayout) itemView.findViewById(R.id.moi_ll_likeroot);
            dateText = (TextView) itemView.findViewById(R.id.moi_tv_date);
            likeIcon = (ImageView) itemView.findViewById(R.id.moi_iv_like_icon);
            likeText = (TextView) itemView.findViewById(R.id.moi_tv_like_text);
            courseCover = (RoundedImageView) itemView.findViewById(R.id.moi_iv_course_cover);
            courseCover.setBorderWidth((float) CommonUtils.dp2px(0.5f));
            courseCover.setBorderColor(Color.parseColor("#eeeeee"));
            courseCover.setCornerRadius(CommonUtils.dp2px(4));
            courseNameText = (TextView) itemView.findViewById(R.id.moi_tv_course_name);
            topDivider = (View) itemView.findViewById(R.id.moi_top_divider);
            refRoot = (LinearLayout) itemView.findViewById(R.id.moi_ll_ref_content);
            refContentText = (TextView) itemView.findViewById(R.id.moi_tv_ref_content);
            images = (MultiImageView) itemView.findViewById(R.id.multiImagView);
        }
    }
}
