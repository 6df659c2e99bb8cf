/*
 * Renders recommendation entries in a dialog list, each with a title and an optional subtitle.
 * Each newly inflated row gets a rounded white background with a thin gray border. The background
 * is built only when a view is first created, because it does not depend on the item. Recycled
 * views reuse their holder from the plain view tag.
 */
package com.welrovex.jdxksuper.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseListAdapter;
import com.welrovex.jdxksuper.net.data.GetLaoYuTuiJianData;
import com.welrovex.jdxksuper.util.CommonUtils;

public class DialogTuijianAdapter extends BaseListAdapter<GetLaoYuTuiJianData.GetLaoYuTuiJianResponse.LaoYuTuiJianBean> {
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DialogTuijianViewHolder holder;
        if(convertView != null){
            holder = (DialogTuijianViewHolder) convertView.getTag();
        }else {
            convertView = View.inflate(parent.getContext(), R.layout.dialog_laoyu_tuijian_item,null);
            holder = new DialogTuijianViewHolder(convertView);

            // Built once per inflated view, since every row shares the same look; the radius of 8
            // is interpreted by createCornerDrawable.
            GradientDrawable drawable  = CommonUtils.createCornerDrawable("#FFFFFF",8);
            // The 0.5dp border becomes pixels by density; at density 2 that is 1px.
            drawable.setStroke(CommonUtils.dp2px(0.5f),Color.parseColor("#EEEEEE"));
            holder.rootLayout.setBackgroundDrawable(drawable);
            convertView.setTag(holder);
        }

        GetLaoYuTuiJianData.GetLaoYuTuiJianResponse.LaoYuTuiJianBean bean = getItem(position);
        holder.titleView.setText(bean.title);
        // Visibility is set in both branches because views are recycled; otherwise a GONE from an
        // earlier row would hide a later row's subtitle.
        if(EmptyUtils.isNotEmpty(bean.subtitle)){
            holder.subtitleView.setText(bean.subtitle);
            holder.subtitleView.setVisibility(View.VISIBLE);
        }else{
            holder.subtitleView.setVisibility(View.GONE);
        }

        return convertView;
    }

    private static class DialogTuijianViewHolder{
        public LinearLayout rootLayout;
        public TextView titleView;
        public TextView subtitleView;

        public DialogTuijianViewHolder(View itemView) {
            rootLayout = (LinearLayout) itemView.findViewById(R.id.dlti_tuijian_root);
            titleView = (TextView) itemView.findViewById(R.id.dlti_title);
            subtitleView = (TextView) itemView.findViewById(R.id.dlti_subTitle);
        }
    }
}
