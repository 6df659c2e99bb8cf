/*
 * Renders free open-class beans grouped by startDate: consecutive beans with the same startDate
 * form one group. Only the first row of each group shows the time description and the top spacing.
 * getView finds the group boundary by comparing each bean with the one before it. updateDividers
 * walks the whole list, sets showDiv on every bean before the final group and clears it inside
 * that group, then refreshes. Tapping a card opens BrowseActivity for that course when the user is
 * logged in, and LoginFirstActivity otherwise.
 */
package com.welrovex.jdxksuper.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.widget.RoundCornerDrawable;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.BrowseActivity;
import com.welrovex.jdxksuper.activity.LoginFirstActivity;
import com.welrovex.jdxksuper.base.BaseListAdapter;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.net.data.GetOpenClassListData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

/**
 * @Description: 免费公开课列表adapter
 */
public class OpenClassAdapter extends BaseListAdapter<GetOpenClassListData.OpenClassListData.OpenClassDataBean>
{
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        OpenClassViewHolder holder = null;
        if (convertView != null) {
            holder = (OpenClassViewHolder) convertView.getTag();
        } else {
            // Decorations that never depend on the bean, the shader background and the white
            // rounded card, are set only when a row is first inflated.
            convertView = View.inflate(parent.getContext(), R.layout.open_class_item, null);
            holder = new OpenClassViewHolder(convertView);

            RoundCornerDrawable roundCornerDrawable = new RoundCornerDrawable(Color.TRANSPARENT);
            roundCornerDrawable.setCorner(CommonUtils.dp2px(4));
            roundCornerDrawable.setType(0);
            roundCornerDrawable.setShaderWidth(CommonUtils.dp2px(20));
            holder.shaderDrawable.setBackground(roundCornerDrawable);

            GradientDrawable contentRootDrawable = CommonUtils.createCornerDrawable("#ffffff", 4);
            ViewCompat.setBackground(holder.contentRoot, contentRootDrawable);

            convertView.setTag(holder);
        }
        // topDiv appears only above the very first row.
        if(position==0){
            holder.topDiv.setVisibility(View.VISIBLE);
        }else{
            holder.topDiv.setVisibility(View.GONE);
        }
        final GetOpenClassListData.OpenClassListData.OpenClassDataBean openClass = getItem(position);
        // At position 0 this asks for index -1; the value is used only once EmptyUtils.isNotEmpty
        // accepts it.
        GetOpenClassListData.OpenClassListData.OpenClassDataBean lastClass = getItem(position - 1);

        //若两节课的startDate一致，隐藏时间描述区域和顶部间隔，上边距置0
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.contentRoot.getLayoutParams();
        // A bean with the same startDate as the previous one continues its group and gets no time
        // header, no top margin and no spacer. A new group gets its header and a 20dp top margin,
        // plus the spacer unless it is row 0. Example: startDates A, A, B give headers on rows 0
        // and 2, and the spacer only on row 2.
        if (EmptyUtils.isNotEmpty(lastClass)&&lastClass.startDate == openClass.startDate) {
            holder.timeDescRoot.setVisibility(View.GONE);
            layoutParams.topMargin = 0;
            holder.topDivSpace.setVisibility(View.GONE);
        } else {
            holder.timeDescRoot.setVisibility(View.VISIBLE);
            layoutParams.topMargin = CommonUtils.dp2px(20);
            if(position==0){
                holder.topDivSpace.setVisibility(View.GONE);
            }else{
                holder.topDivSpace.setVisibility(View.VISIBLE);
            }
        }
        // showDiv is set only by updateDividers. Beans in the final group get no bottom divider,
        // and their header divider is made INVISIBLE rather than GONE, so it still takes up its
        // space.
        if(!openClass.showDiv){
            holder.bottomDiv.setVisibility(View.GONE);
            holder.timeDescBottomDiv.setVisibility(View.INVISIBLE);
        }else{
            holder.bottomDiv.setVisibility(View.VISIBLE);
            holder.timeDescBottomDiv.setVisibility(View.VISIBLE);
        }
        // The margin changes above take effect only once the params are set back on the view.
        holder.contentRoot.setLayoutParams(layoutParams);
        // A fresh listener is attached on every bind, so it captures the bean now at this
        // position.
        holder.contentRoot.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                UserSession.getInstance();
                if (UserSession.isLoggedIn()) {
                    BrowseActivity.startBrowseActivityByType(parent.getContext(),openClass.courseId,0L,openClass.albumTitle,openClass.courseTitle,"免费公开课","openClass","普通课","AUDIO");
                } else {
                    LoginFirstActivity.startLoginFirstActivity(parent.getContext());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        holder.timeDescText.setText(openClass.startDateDesc);

        // The tag's background colour comes from the bean's tagColor string, with corner radius 2.
        GradientDrawable tagDrawable = CommonUtils.createCornerDrawable(openClass.tagColor, 2);
        ViewCompat.setBackground(holder.tagText, tagDrawable);
        holder.tagText.setText(openClass.tag);

        holder.albumTitleText.setText(openClass.albumTitle);
        holder.courseTitleText.setText(openClass.courseTitle);

        return convertView;
    }

    /**
     * 更新分割线控制
     */
    public void updateDividers(){
        // getView only reads showDiv, so the dividers match the list as it stood at the last call
        // here.
        List<GetOpenClassListData.OpenClassListData.OpenClassDataBean> openClassDataBeen=getItems();
        if(EmptyUtils.isEmpty(openClassDataBeen)){
            return;
        }
        int index=0;
        // When this loop ends, index is where the last group starts; for startDates A, A, B, B, B
        // it ends at 2.
        for(int i=0;i<openClassDataBeen.size();i++){
            GetOpenClassListData.OpenClassListData.OpenClassDataBean openClass=openClassDataBeen.get(i);
            GetOpenClassListData.OpenClassListData.OpenClassDataBean lastClass=null;
            if(i>0){
                lastClass=openClassDataBeen.get(i-1);
            }
            //时间段不同时记录新分组的起始位置
            if(EmptyUtils.isEmpty(lastClass)||lastClass.startDate!=openClass.startDate){
                index=i;
            }
        }
        // Continuing the example, rows 0 and 1 get showDiv true and rows 2 to 4 get false.
        for(int i=0;i<index;i++){
            openClassDataBeen.get(i).showDiv=true;
        }
        for(int i=index;i<openClassDataBeen.size();i++){
            openClassDataBeen.get(i).showDiv=false;
        }
        // Redraws the visible rows so the new showDiv values appear.
        notifyDataSetChanged();
    }

    public static class OpenClassViewHolder {
        public View topDiv;
        public View topDivSpace;
        public View shaderDrawable;
        public LinearLayout contentRoot;
        public TextView tagText;
        public TextView albumTitleText;
        public TextView courseTitleText;
        public LinearLayout timeDescRoot;
        public TextView timeDescText;
        public View bottomDiv;
        public View timeDescBottomDiv;

        public OpenClassViewHolder(View itemView) {
            topDiv = itemView.findViewById(R.id.oci_top_div);
            topDivSpace = itemView.findViewById(R.id.oci_top_div_space);
            shaderDrawable = itemView.findViewById(R.id.oci_shader_drawable);
            contentRoot = (LinearLayout) itemView.findViewById(R.id.oci_content_root);
            tagText = (TextView) itemView.findViewById(R.id.oci_tag);
            albumTitleText = (TextView) itemView.findViewById(R.id.oci_album_title);
            courseTitleText = (TextView) itemView.findViewById(R.id.oci_course_title);
            timeDescRoot=(LinearLayout)itemView.findViewById(R.id.oci_time_desc_root);
            timeDescText = (TextView) itemView.findViewById(R.id.oci_time_desc);
            bottomDiv = itemView.findViewById(R.id.oci_bottom_div);
            timeDescBottomDiv=itemView.findViewById(R.id.oci_time_desc_bottom_div);
        }
    }
}
