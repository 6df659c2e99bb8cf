/*
 * Binds each message bean to a recycled item_my_message_list row whose views are cached in a
 * MyMessageViewHolder stored as the row's tag. Each bind rebuilds the row's pressed-state
 * background and sets its bottom margin. It then fills the sender, time and text, and shows or
 * hides the reply and detail blocks based on the bean's ref and targetType.
 */
package com.welrovex.jdxksuper.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseListAdapter;
import com.welrovex.jdxksuper.net.data.GetMyMessage;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.DateUtils;

/**
 * @Description: 我的信息列表适配器
 */
public class MyMessageAdapter extends BaseListAdapter<GetMyMessage.GetMyMessageData.DataBean>
{
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row already carries its holder in the tag; only a new row inflates the layout
        // and looks up its views.
        MyMessageViewHolder holder = null;
        if (convertView != null) {
            holder = (MyMessageViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(parent.getContext(), R.layout.item_my_message_list, null);
            holder = new MyMessageViewHolder(convertView);
            convertView.setTag(holder);
        }
        // The selector pairs a #F8F8F9 normal face with a #FFFFFF pressed face, each with corner
        // radius 5 and a 1-pixel #E2E4E7 stroke, and it is rebuilt on every bind.
        GradientDrawable normalDrawable = CommonUtils.createCornerDrawable("#F8F8F9", 5);
        normalDrawable.setStroke(1, Color.parseColor("#E2E4E7"));
        GradientDrawable pressDrawable = CommonUtils.createCornerDrawable("#FFFFFF", 5);
        pressDrawable.setStroke(1, Color.parseColor("#E2E4E7"));
        StateListDrawable stateListDrawable = CommonUtils.createPressedSelector(normalDrawable, pressDrawable);
        holder.root.setBackgroundDrawable(stateListDrawable);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.root.getLayoutParams();
        // Only the final row gets a 15dp bottom margin; every other row is reset to 0, because a
        // recycled view may still carry the last row's margin.
        if (position == (getCount() - 1)) {
            layoutParams.bottomMargin = CommonUtils.dp2px(15);
        } else {
            layoutParams.bottomMargin = 0;
        }
        holder.root.setLayoutParams(layoutParams);
        GetMyMessage.GetMyMessageData.DataBean userMessage = getItem(position);
        holder.nameText.setText(userMessage.nick);
        holder.timeText.setText(DateUtils.formatTime(userMessage.createTime));
        holder.contentText.setText(userMessage.content);
        // The quoted reply appears only when ref exists and its content is non-empty; otherwise it
        // is hidden, so a recycled row never keeps an older reply.
        if(!EmptyUtils.isEmpty(userMessage.ref)&&!EmptyUtils.isEmpty(userMessage.ref.content)){
            holder.dateText.setText(DateUtils.formatTime(userMessage.ref.createTime));
            holder.replyContentText.setText(userMessage.ref.content);
            holder.replyRoot.setVisibility(View.VISIBLE);
        }else {
            holder.replyRoot.setVisibility(View.GONE);
        }

        // A targetType of NONE in any letter case hides the detail block; any other value, null
        // included, shows it, since equalsIgnoreCase returns false for null.
        if("NONE".equalsIgnoreCase(userMessage.targetType)){
            holder.detailRoot.setVisibility(View.GONE);
        }else {
            holder.detailRoot.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Holds one row's views, looked up once when the row is inflated, so that binds skip
     * findViewById.
     */
    public static class MyMessageViewHolder {
        public TextView nameText;
        public TextView timeText;
        public TextView contentText;

        public TextView dateText;
        public TextView replyContentText;

        public LinearLayout replyRoot;
        public LinearLayout detailRoot;
        public LinearLayout root;

        public MyMessageViewHolder(View itemView) {
            root = (LinearLayout) itemView.findViewById(R.id.imml_ll_root);
            replyRoot = (LinearLayout) itemView.findViewById(R.id.imml_ll_replay_root);
            detailRoot = (LinearLayout) itemView.findViewById(R.id.imml_ll_detail_root);

            nameText = (TextView) itemView.findViewById(R.id.name);
            timeText = (TextView) itemView.findViewById(R.id.tv_time_format);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            dateText = (TextView) itemView.findViewById(R.id.tv_date);
            replyContentText = (TextView) itemView.findViewById(R.id.tv_replay_content);
        }
    }

}
