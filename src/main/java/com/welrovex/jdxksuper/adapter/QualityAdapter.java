/*
 * Lists the video quality codes offered by the player as rows with a label, a select mark and a
 * divider, styled for a dark or light background. The codes FD, LD and SD map to the labels 标清, 高清
 * and 超清. The row whose code equals the selected quality is drawn in blue with the selected mark.
 * setSelectedQuality must be called before the list is drawn, because getView compares each code
 * with that field.
 */
package com.welrovex.jdxksuper.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseListAdapter;

public class QualityAdapter extends BaseListAdapter<String> {

    private boolean darkTheme;
    /**
     * Quality code of the current stream, compared case-insensitively with each row's code.
     * Setting it through setSelectedQuality redraws the list.
     */
    private String selectedQuality;

    public QualityAdapter(boolean darkTheme) {
        this.darkTheme = darkTheme;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QualityViewHolder holder = null;
        if (convertView != null) {
            holder = (QualityViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(parent.getContext(), R.layout.dialog_set_common_item, null);
            holder = new QualityViewHolder(convertView);
            if (darkTheme) {
                holder.divider.setBackgroundColor(Color.parseColor("#33FFFFFF"));
            } else {
                holder.divider.setBackgroundColor(Color.parseColor("#E2E4E7"));
            }
            // Hides the divider under the last row so the list ends without a trailing line. This,
            // like the divider color, is decided when the row view is inflated.
            if (position == getCount() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            convertView.setTag(holder);
        }
        String item = getItem(position);
        // Matching ignores case, so "fd" also gets the 标清 label.
        if ("FD".equalsIgnoreCase(item)) {
            holder.mainText.setText("标清");
        } else if ("LD".equalsIgnoreCase(item)) {
            holder.mainText.setText("高清");
        } else if ("SD".equalsIgnoreCase(item)) {
            holder.mainText.setText("超清");
        }
        if (selectedQuality.equalsIgnoreCase(item)) {
            holder.mainText.setTextColor(Color.parseColor("#0099FF"));
            holder.selectImage.setImageResource(R.drawable.choice_light_select);
        } else {
            // Unselected text follows the theme: white on dark, and #333333 gray on light.
            if (darkTheme) {
                holder.mainText.setTextColor(Color.WHITE);
            } else {
                holder.mainText.setTextColor(Color.parseColor("#333333"));
            }
            holder.selectImage.setImageResource(R.drawable.choice_gray_disselect);
        }
        return convertView;
    }

    public void setSelectedQuality(String selectedQuality) {
        this.selectedQuality = selectedQuality;
        notifyDataSetChanged();
    }

    private static class QualityViewHolder {

        public TextView mainText;
        public TextView tipText;
        public ImageView selectImage;
        public View divider;

        public QualityViewHolder(View convertView) {
            mainText = (TextView) convertView.findViewById(R.id.set_tv_main);
            tipText = (TextView) convertView.findViewById(R.id.set_tv_tip);
            selectImage = (ImageView) convertView.findViewById(R.id.set_iv_select);
            divider = convertView.findViewById(R.id.set_div);
        }
    }
}
