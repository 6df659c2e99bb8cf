/*
 * Renders the idea list hosted by IdeaActivity. Each row shows the author's avatar and nick, the
 * content, a like toggle with its count, an expandable teacher reply and, for editable ideas, a
 * lock mark and a more menu. The activity's touchMode decides whether the avatar and the bubble
 * triangle align to the top or the bottom of the row. Like taps go back to the activity through
 * onPunchLikeSelect, and reply expansion is stored on the bean, then applied by a full rebind.
 */
package com.welrovex.jdxksuper.adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.IdeaActivity;
import com.welrovex.jdxksuper.base.BaseListAdapter;
import com.welrovex.jdxksuper.global.IdeaMoreMenu;
import com.welrovex.jdxksuper.net.data.GetIdeasRequest;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.widget.selectRound.CircleImageView;
import com.bumptech.glide.Glide;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class IdeaListAdapter extends BaseListAdapter<GetIdeasRequest.GetIdeasResponse.IdeaListBean> {

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        IdeaViewHolder holder = null;
        // The list must be hosted in an IdeaActivity; any other context makes this cast throw
        // ClassCastException.
        final IdeaActivity activity = (IdeaActivity) parent.getContext();
        if (convertView != null) {
            holder = (IdeaViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(parent.getContext(), R.layout.idea_item, null);
            holder = new IdeaViewHolder(convertView);
            // The white rounded bubble (radius argument 8) is built only at inflation; recycled
            // rows keep it.
            GradientDrawable gradientDrawable = CommonUtils.createCornerDrawable("#FFFFFF", 8);
            holder.rightRoot.setBackgroundDrawable(gradientDrawable);
            convertView.setTag(holder);
        }

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.avatar.getLayoutParams();
        LinearLayout.LayoutParams triangleLp = (LinearLayout.LayoutParams) holder.triangle.getLayoutParams();
        // In touchMode 1 the avatar and triangle sit at the top, with the triangle 12dp down. In
        // any other mode they sit at the bottom, with the triangle 12dp up.
        if (activity.touchMode == 1) {
            lp.gravity = Gravity.TOP;
            triangleLp.gravity = Gravity.TOP;
            triangleLp.topMargin = CommonUtils.dp2px(12);

        } else {
            lp.gravity = Gravity.BOTTOM;
            triangleLp.gravity = Gravity.BOTTOM;
            triangleLp.bottomMargin = CommonUtils.dp2px(12);
        }
        // Only the first row adds 15dp of top padding; other rows rely on the previous row's 15dp
        // bottom padding for spacing.
        if (position == 0) {
            holder.rootLayout.setPadding(CommonUtils.dp2px(20), CommonUtils.dp2px(15), CommonUtils.dp2px(20), CommonUtils.dp2px(15));
        } else {
            holder.rootLayout.setPadding(CommonUtils.dp2px(20), CommonUtils.dp2px(0), CommonUtils.dp2px(20), CommonUtils.dp2px(15));
        }
        // Reassigning the changed params makes the views request a new layout.
        holder.avatar.setLayoutParams(lp);
        holder.triangle.setLayoutParams(triangleLp);


        final GetIdeasRequest.GetIdeasResponse.IdeaListBean idea = getItem(position);
        Glide.with(parent.getContext()).load(idea.avatar).centerCrop().into(holder.avatar);
        holder.contentText.setText(idea.content.text);
        holder.nameText.setText(idea.nick);
        // This row listener only reports the click to analytics.
        holder.itemRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The icon shows the current state, and a tap asks for the opposite one: a liked idea
        // sends false and an unliked idea sends true. The position and id go along so the activity
        // can update the right row.
        if (idea.hasLiked) {
            holder.likeIcon.setImageResource(R.drawable.punch_like);
            holder.likeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    activity.onPunchLikeSelect(false, position, idea.id);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else {
            holder.likeIcon.setImageResource(R.drawable.punch_unlike);
            holder.likeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    activity.onPunchLikeSelect(true, position, idea.id);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        // A count of 5 shows "5赞".
        holder.likeCountText.setText(idea.likeCount + "赞");
        // The reply controls appear only when a reply exists. Its expanded state lives on the
        // bean, so it survives view recycling.
        if (!EmptyUtils.isEmpty(idea.reply)) {
            holder.teacherReplyText.setText(idea.reply);
            if (idea.replyIsExpand) {
                holder.teacherReplyToggle.setText("收起回复");
                holder.teacherReplyText.setVisibility(View.VISIBLE);
            } else {
                holder.teacherReplyToggle.setText("查看老师回复");
                holder.teacherReplyText.setVisibility(View.GONE);
            }
            holder.teacherReplyToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Flipping the flag and calling notifyDataSetChanged rebinds every row, and
                    // this rebind applies the new toggle text and reply visibility.
                    idea.replyIsExpand = !idea.replyIsExpand;
                    IdeaListAdapter.this.notifyDataSetChanged();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            holder.teacherReplyToggle.setVisibility(View.VISIBLE);
        } else {
            holder.teacherReplyToggle.setVisibility(View.GONE);
            holder.teacherReplyText.setVisibility(View.GONE);
        }

        // The lock and the more menu appear only for editable ideas, and the lock only when the
        // idea is also private.
        if (idea.isEditable) {
            if (idea.isPrivate) {
                holder.lockIcon.setVisibility(View.VISIBLE);
            } else {
                holder.lockIcon.setVisibility(View.GONE);
            }

            holder.moreButton.setVisibility(View.VISIBLE);
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // The menu gets the activity and this row's bean, so its actions apply to the
                    // tapped idea.
                    new IdeaMoreMenu(activity, idea).show();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // The small more icon's tap area grows by 8dp on each side.
            CommonUtils.expandTouchArea(holder.moreButton, CommonUtils.dp2px(8), CommonUtils.dp2px(8), CommonUtils.dp2px(8), CommonUtils.dp2px(8));

        } else {
            holder.lockIcon.setVisibility(View.GONE);
            holder.moreButton.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches a row's view lookups; it is stored as the view's tag so that recycled rows skip
     * findViewById.
     */
    private static class IdeaViewHolder {
        public LinearLayout rootLayout;
        public LinearLayout itemRoot;
        public CircleImageView avatar;
        public LinearLayout rightRoot;
        public TextView nameText;
        public TextView contentText;
        public ImageView moreButton;
        public ImageView lockIcon;
        public ImageView likeIcon;
        public TextView likeCountText;
        public TextView teacherReplyToggle;
        public TextView teacherReplyText;
        public ImageView triangle;

        public IdeaViewHolder(View convertView) {

            avatar = (CircleImageView) convertView.findViewById(R.id.pi_avatar);
            rightRoot = (LinearLayout) convertView.findViewById(R.id.right_root);
            triangle = (ImageView) convertView.findViewById(R.id.pi_sanjiao);
            itemRoot = (LinearLayout) convertView.findViewById(R.id.item_root);
            nameText = (TextView) convertView.findViewById(R.id.pi_tv_name);
            moreButton = (ImageView) convertView.findViewById(R.id.right_more_black);
            lockIcon = (ImageView) convertView.findViewById(R.id.right_lock_iv);
            contentText = (TextView) convertView.findViewById(R.id.pi_tv_content);
            teacherReplyToggle = (TextView) convertView.findViewById(R.id.look_teacher_reply);
            likeIcon = (ImageView) convertView.findViewById(R.id.pi_iv_like_icon);
            likeCountText = (TextView) convertView.findViewById(R.id.pi_tv_like_text);
            teacherReplyText = (TextView) convertView.findViewById(R.id.pi_tv_teacher_replay);
            rootLayout = (LinearLayout) convertView.findViewById(R.id.pi_root);

        }

    }

}
