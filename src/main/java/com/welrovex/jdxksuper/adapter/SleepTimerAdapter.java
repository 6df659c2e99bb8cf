/*
 * Lists sleep-timer options as string codes, where "-1" and "1" to "4" each get a fixed label, and
 * highlights the row whose code equals timerMode. For the timed codes it also shows a countdown
 * built from remainingTime. setTimerMode and setRemainingTime each refresh the list, so a caller
 * can push countdown updates repeatedly. Row colours follow the darkTheme flag fixed at
 * construction.
 */
package com.welrovex.jdxksuper.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseListAdapter;
import com.welrovex.jdxksuper.util.DateUtils;

public class SleepTimerAdapter extends BaseListAdapter<String> {

    /**
     * Compared as a string with each item code; the default 0 matches none of the listed codes, so
     * no row is highlighted until this is set.
     */
    private int timerMode;
    private long remainingTime;
    private boolean darkTheme;
    public SleepTimerAdapter(boolean darkTheme){
        this.darkTheme=darkTheme;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView!=null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(parent.getContext(), R.layout.dialog_set_common_item, null);
            holder = new ViewHolder(convertView);
            // Theme colours and the divider for the last row are applied only when a row is first
            // inflated; a reused row keeps what was set at that time.
            if (darkTheme){
                holder.divider.setBackgroundColor(Color.parseColor("#33FFFFFF"));
                holder.tip.setTextColor(Color.parseColor("#b3FFFFFF"));
            }else{
                holder.divider.setBackgroundColor(Color.parseColor("#E2E4E7"));
                holder.tip.setTextColor(Color.parseColor("#808795"));
            }
            if(position==(getCount()-1)){
                holder.divider.setVisibility(View.GONE);
            }else{
                holder.divider.setVisibility(View.VISIBLE);
            }
            convertView.setTag(holder);
        }
        String timerStr = getItem(position);
        // Any code other than -1 or 1 to 4 leaves the title text unchanged.
        if(String.valueOf(-1).equalsIgnoreCase(timerStr)){
            holder.title.setText("不开启定时关闭");
        }else if(String.valueOf(1).equalsIgnoreCase(timerStr)){
            holder.title.setText("播完本集后关闭");

        }else if(String.valueOf(2).equalsIgnoreCase(timerStr)){
            holder.title.setText("15分钟后关闭");

        }else if(String.valueOf(3).equalsIgnoreCase(timerStr)){
            holder.title.setText("30分钟后关闭");
        }else if(String.valueOf(4).equalsIgnoreCase(timerStr)){
            holder.title.setText("60分钟后关闭");
        }
        // For example, timerMode 3 matches the "3" row, which turns blue and shows "倒计时" followed
        // by DateUtils.formatDuration(remainingTime). Modes -1 and 1 have no countdown, so their
        // tip stays hidden.
        if(String.valueOf(timerMode).equalsIgnoreCase(timerStr)){

            holder.title.setTextColor(Color.parseColor("#0099FF"));
            holder.selectIcon.setImageResource(R.drawable.choice_light_select);
            if(timerMode==-1||timerMode==1){
                holder.tip.setVisibility(View.INVISIBLE);
            }else{
                holder.tip.setText("倒计时 "+ DateUtils.formatDuration(remainingTime));
                holder.tip.setVisibility(View.VISIBLE);
            }
        }else{
            if (darkTheme) {
                holder.title.setTextColor(0xFFFFFFFF);
            } else {
                holder.title.setTextColor(Color.parseColor("#333333"));
            }
            holder.selectIcon.setImageResource(R.drawable.choice_gray_disselect);
            holder.tip.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
    /**
     * Each setter rebinds the whole list, so the highlight and countdown update right away.
     */
    public void setTimerMode(int timerMode){
        this.timerMode=timerMode;
        notifyDataSetChanged();
    }
    public void setRemainingTime(long remainingTime){
        this.remainingTime=remainingTime;
        notifyDataSetChanged();
    }
    private static class ViewHolder {
        public TextView title;
        public TextView tip;
        public ImageView selectIcon;
        public View divider;

        public ViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.set_tv_main);
            tip = (TextView) view.findViewById(R.id.set_tv_tip);
            selectIcon = (ImageView) view.findViewById(R.id.set_iv_select);
            divider = view.findViewById(R.id.set_div);
        }
    }
}
