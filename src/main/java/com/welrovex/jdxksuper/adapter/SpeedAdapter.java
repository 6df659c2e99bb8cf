/*
 * Lists playback speeds as strings, gives each a "NX 倍速" label and highlights the row that equals
 * the current speed. It uses the same row layout and theme rules as the sleep-timer list, but
 * without a countdown tip. setSpeed stores the speed and refreshes the list.
 */
package com.welrovex.jdxksuper.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseListAdapter;

public class SpeedAdapter extends BaseListAdapter<String> {

    /**
     * Matched through String.valueOf(float): 1.0f gives "1.0", 1.25f gives "1.25" and 2.0f gives
     * "2.0", so the item strings must use that exact form. The default 0 gives "0.0", which
     * matches no row.
     */
    private float speed;
    private boolean darkTheme;
    public SpeedAdapter(boolean darkTheme){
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
            // Divider colour and last-row visibility are set only on first inflation; reused rows
            // keep them.
            if (darkTheme){
                holder.divider.setBackgroundColor(Color.parseColor("#33FFFFFF"));
            }else{
                holder.divider.setBackgroundColor(Color.parseColor("#E2E4E7"));
            }
            if(position==getCount()-1){
                holder.divider.setVisibility(View.GONE);
            }else{
                holder.divider.setVisibility(View.VISIBLE);
            }
            convertView.setTag(holder);
        }
        String speedStr = getItem(position);
        // Only these five strings get a label; any other string leaves the title as it was.
        if("0.8".equalsIgnoreCase(speedStr)){
            holder.title.setText("0.8X 倍速");
        }else if("1.0".equalsIgnoreCase(speedStr)){
            holder.title.setText("1.0X 倍速");

        }else if("1.25".equalsIgnoreCase(speedStr)){
            holder.title.setText("1.25X 倍速");

        }else if("1.5".equalsIgnoreCase(speedStr)){
            holder.title.setText("1.5X 倍速");
        }else if("2.0".equalsIgnoreCase(speedStr)){
            holder.title.setText("2.0X 倍速");
        }
        // For example, setSpeed(1.5f) makes String.valueOf produce "1.5", so only the "1.5" row
        // turns blue with the selected icon, and every other row falls back to the theme colour
        // and the unselected icon.
        if(String.valueOf(speed).equalsIgnoreCase(speedStr)){

            holder.title.setTextColor(Color.parseColor("#0099FF"));
            holder.selectIcon.setImageResource(R.drawable.choice_light_select);
        }else{
            if (darkTheme) {
                holder.title.setTextColor(0xFFFFFFFF);
            } else {
                holder.title.setTextColor(Color.parseColor("#333333"));
            }
            holder.selectIcon.setImageResource(R.drawable.choice_gray_disselect);
        }
        return convertView;
    }
    public void setSpeed(float speed){
        this.speed=speed;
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
