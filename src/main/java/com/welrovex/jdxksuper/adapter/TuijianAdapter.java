/*
 * Shows recommendation titles in a RecyclerView built on BaseRecyclerAdapter, each on a
 * translucent rounded background. Only the first item gets a 10dp left margin, and it is reset on
 * every bind because holders are recycled. The constructor's state value is passed through to the
 * base class.
 */
package com.welrovex.jdxksuper.adapter;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseRecyclerAdapter;
import com.welrovex.jdxksuper.net.data.GetLaoYuTuiJianData;
import com.welrovex.jdxksuper.util.CommonUtils;

public class TuijianAdapter extends BaseRecyclerAdapter<GetLaoYuTuiJianData.GetLaoYuTuiJianResponse.LaoYuTuiJianBean> {
    /**
     * The state value is forwarded unchanged; its meaning is defined by BaseRecyclerAdapter.
     */
    public TuijianAdapter(int state) {
        super(state);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.laoyu_tuijian_item, null);
        TuijianViewHolder holder = new TuijianViewHolder(view);
        return holder;
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        TuijianViewHolder tuijianViewHolder = (TuijianViewHolder) holder;
        // The cast requires the title's parent in laoyu_tuijian_item to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tuijianViewHolder.titleView.getLayoutParams();
        // Only position 0 gets the leading margin. Other positions set it back to 0 so a recycled
        // first-item holder does not keep the extra space.
        if(position == 0){
            params.leftMargin = CommonUtils.dp2px(10);
        }else{
            params.leftMargin = 0;
        }
        tuijianViewHolder.titleView.setLayoutParams(params);

        // A new drawable is made on every bind. #33FFFFFF is white at alpha 0x33, which is 51/255
        // or about 20% opaque, with a radius of 14 as createCornerDrawable interprets it.
        GradientDrawable drawable  = CommonUtils.createCornerDrawable("#33FFFFFF",14);
        tuijianViewHolder.titleView.setBackgroundDrawable(drawable);
        GetLaoYuTuiJianData.GetLaoYuTuiJianResponse.LaoYuTuiJianBean bean = getItem(position);
        tuijianViewHolder.titleView.setText(bean.title);
    }

    private static class TuijianViewHolder extends RecyclerView.ViewHolder{
        public TextView titleView;

        public TuijianViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.lti_tv);
        }
    }
}
