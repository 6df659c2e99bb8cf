/*
 * Lists courses of any of three item types for choosing one to share with friends, with one
 * selectable row. Each row's share info is looked up by course id in shareBeans, which
 * setShareBeans fills. The description's first {number} is stripped of braces and colored when the
 * share is still inviting. selectedPosition drives the check icon, and the last row hides its
 * divider.
 */
package com.welrovex.jdxksuper.adapter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseListAdapter;
import com.welrovex.jdxksuper.net.data.GetAudioAlbumContentData;
import com.welrovex.jdxksuper.net.data.GetShareListData;
import com.welrovex.jdxksuper.net.data.GetVideoAudioDetailData;
import com.welrovex.jdxksuper.net.data.GetVideoDetailData;

import java.util.HashMap;

/**
 * 邀请好友列表适配器
 */

public class ShareFriendListAdapter<T> extends BaseListAdapter<T> {
    /**
     * -1 means no row is selected; the caller sets and reads it through the accessors below.
     */
    private int selectedPosition = -1;

    /**
     * Share info keyed by course id. It is filled by copying in setShareBeans, so the caller's map
     * can change without affecting this one.
     */
    private HashMap<Long,GetShareListData.ShareListBean> shareBeans = new HashMap<>();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareFriendViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invite_friend_list, null);
            holder = new ShareFriendViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.iifl_tv_title);
            holder.inviteInfoView = (TextView) convertView.findViewById(R.id.iifl_tv_invite_info);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.iifl_iv_select);
            holder.dividerView = convertView.findViewById(R.id.iifl_divider);
            convertView.setTag(holder);
        } else {
            holder = (ShareFriendViewHolder) convertView.getTag();
        }

        // Only these three item types set the title and look up share info; for any other type
        // shareListBean stays null, so the invite text is cleared below.
        T item = getItem(position);
        GetShareListData.ShareListBean shareListBean = null;
        if(item instanceof GetAudioAlbumContentData.AudioAlbumContentData.TextCoursesBean){
            GetAudioAlbumContentData.AudioAlbumContentData.TextCoursesBean textCourse = (GetAudioAlbumContentData.AudioAlbumContentData.TextCoursesBean) item;
            holder.titleView.setText(textCourse.title);
            shareListBean = shareBeans.get(textCourse.id);
        }else if (item instanceof GetVideoAudioDetailData.AudioVideoCourse){
            GetVideoAudioDetailData.AudioVideoCourse bean = (GetVideoAudioDetailData.AudioVideoCourse)item;
            shareListBean = shareBeans.get(bean.id);
            holder.titleView.setText(bean.title);
        }
        else if(item instanceof GetVideoDetailData.VideoDetail.ListBean){
            GetVideoDetailData.VideoDetail.ListBean listVideo = (GetVideoDetailData.VideoDetail.ListBean)item;
            holder.titleView.setText(listVideo.title);
            shareListBean = shareBeans.get(listVideo.id);
        }

        // The selected row shows the checked icon fully opaque, and the others show the unchecked
        // icon at 40%.
        if (selectedPosition == position) {
            holder.selectIcon.setImageResource(R.drawable.pay_check_true);
            holder.selectIcon.setAlpha(1f);
        } else {
            holder.selectIcon.setImageResource(R.drawable.pay_check_false);
            holder.selectIcon.setAlpha(0.4f);
        }

        // The last row hides its divider; every other row shows it, which must be reset because
        // views are recycled.
        if(position == getCount()-1) {
            holder.dividerView.setVisibility(View.GONE);
        }else{
            holder.dividerView.setVisibility(View.VISIBLE);
        }

        if(shareListBean != null){
            //高亮{}中的数字
            SpannableStringBuilder sb = new SpannableStringBuilder();
            String shareDesc = shareListBean.shareDesc;
            sb.append(shareDesc);
            int friendNumber = 0;
            // Worked example: for "Invite {3} friends", start is 7, trimStart is "Invite 3}
            // friends", end is 8, and trimEnd is "Invite 3 friends".
            int start = shareDesc.indexOf("{");
            if(start >= 0){
                String trimStart = shareDesc.replace("{","");
                // end is found after the "{" is removed, so it lands exactly on the exclusive end
                // of the number in the brace-free text.
                int end = trimStart.indexOf("}");
                String trimEnd = trimStart.replace("}","");

                // The guard needs at least one character between the braces; "{}" gives end ==
                // start, leaving the count at 0 and the text uncolored.
                if(end > start){
                    String number = trimEnd.substring(start,end);
                    try {
                        // A non-numeric value between the braces leaves friendNumber at 0, so the
                        // colored text is built but not shown.
                        friendNumber = Integer.parseInt(number);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ff6600"));
                    sb.clear();
                    sb.append(trimEnd);
                    // In the example, the span covers index 7 to 8, which colors just the "3" in
                    // the brace-free text.
                    sb.setSpan(colorSpan,start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            //显示邀请信息
            if(friendNumber > 0 && "INVITING".equals(shareListBean.shareReceiveType)){
                holder.inviteInfoView.setText(sb);
            }else if("EXHAUSTED".equals(shareListBean.shareReceiveType)){
                holder.inviteInfoView.setText(shareListBean.shareDesc);
                holder.selectIcon.setAlpha(0.2f);
            }else{
                holder.inviteInfoView.setText(shareListBean.shareDesc);
            }
        }else{
            holder.inviteInfoView.setText("");
        }

        return convertView;
    }

    /**
     * Rebinds all rows so the old and new selections both update.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    private class ShareFriendViewHolder {
        private TextView titleView;//课程标题
        private TextView inviteInfoView;//邀请信息
        private ImageView selectIcon;//选择图标
        private View dividerView;//分割线
    }

    /**
     * A null map is ignored and keeps the old entries; nothing is rebound here, so later binds or
     * a notify show the change.
     */
    public void setShareBeans(HashMap<Long, GetShareListData.ShareListBean> shareBeans) {
        if(shareBeans != null){
            this.shareBeans.clear();
            this.shareBeans.putAll(shareBeans);
        }
    }
}
