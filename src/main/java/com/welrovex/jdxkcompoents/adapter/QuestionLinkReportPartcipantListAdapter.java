/*
 * Backs a ranked participant list in a link-question report. Each row shows the 1-based rank, the
 * nickname, the time cost and an avatar. Rows reuse their inflated views through a tag-held
 * ViewHolder.
 */
package com.welrovex.jdxkcompoents.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.R;
import com.welrovex.jdxkcompoents.RoundImageView;
import com.welrovex.jdxkcompoents.imageloader.ImageManager;
import com.welrovex.jdxkcompoents.net.data.PostLinkQuestionAnswerData;
import com.welrovex.jdxkcompoents.utils.BitmapUtils;
import com.welrovex.jdxkcompoents.utils.Util;

public class QuestionLinkReportPartcipantListAdapter extends BaseAdapter {
    private PostLinkQuestionAnswerData.QuestionLinkPartcipant[] partcipants;
    private Context context;

    public QuestionLinkReportPartcipantListAdapter(Context context, PostLinkQuestionAnswerData.QuestionLinkPartcipant[] partcipants) {
        super();
        this.context = context;
        // Shallow copy, so later changes to the caller's array do not change the rows.
        this.partcipants = partcipants.clone();
    }

    @Override
    public int getCount() {
        return partcipants.length;
    }

    @Override
    public Object getItem(int position) {
        return partcipants[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_question_link_report_partcipant, null);
            holder.pos = (TextView) convertView.findViewById(R.id.text_pos);
            holder.nick = (TextView) convertView.findViewById(R.id.text_nick);
            holder.time = (TextView) convertView.findViewById(R.id.text_time_cost);
            holder.avatar = (RoundImageView) convertView.findViewById(R.id.image_avatar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PostLinkQuestionAnswerData.QuestionLinkPartcipant p = partcipants[position];
        holder.pos.setText(position + 1 + "");
        // Positions 0-2 (ranks 1-3) are red and bold; later ranks are orange. Both branches set
        // color and boldness because a recycled row keeps its earlier styling.
        if (position <= 2) {
            holder.pos.setTextColor(Color.parseColor("#FF0000"));
            holder.pos.getPaint().setFakeBoldText(true);
        } else {
            holder.pos.setTextColor(Color.parseColor("#F5A623"));
            holder.pos.getPaint().setFakeBoldText(false);
        }
        holder.nick.setText(p.nick);
        holder.time.setText(formatTime(p.duration));
        try {
            // The avatar URL is sized for 40dp, with a default drawable. Any exception from the
            // fetch is only logged, so the row still renders.
            ImageManager.getInstance().fetchImage(holder.avatar, BitmapUtils.formatImageUrl(p.avatar, Util.dip2px(40)), Util.dip2px(40), R.drawable.avatar_default, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Turns milliseconds into seconds with two decimal digits. The leftover milliseconds are cut
     * down to hundredths. For example, 12345 gives 12 and 34, shown as "12.34''". 12050 gives
     * hundredths 5, which is padded to "12.05''". 12000 and 12005 both give "12.00''".
     */
    private String formatTime(long duration) {
        long second = duration / 1000;
        long fecond = duration % 1000;
        fecond /= 10;
        if (fecond >= 10) {
            return second + "." + fecond + "''";
        } else if (fecond > 0) {
            return second + ".0" + fecond + "''";
        } else {
            return second + ".00''";
        }
    }


    private class ViewHolder {
        TextView pos;
        TextView nick;
        TextView time;
        RoundImageView avatar;
    }
}
