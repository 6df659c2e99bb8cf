/*
 * Binds comment or check-in entries to rows of one layout. Each row shows an avatar, name, text,
 * time, like state and count, attached pictures, quoted content, a reply and a private marker. The
 * type given at construction picks the header style, contentMode picks the header wording, and the
 * editable flag together with each entry's own flag decides whether the remove action shows. Like
 * and remove taps go to the PlayerStateCallback set through setListener, while picture taps open
 * ImagePagerActivity directly.
 */
package com.welrovex.jdxksuper.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.ImagePagerActivity;
import com.welrovex.jdxksuper.base.BaseListAdapter;
import com.welrovex.jdxksuper.bean.PhotoInfo;
import com.welrovex.jdxksuper.callback.PlayerStateCallback;
import com.welrovex.jdxksuper.net.data.GetAlbumCommentData;
import com.welrovex.jdxksuper.widget.MultiImageView;
import com.welrovex.jdxksuper.widget.selectRound.CircleImageView;
import com.bumptech.glide.Glide;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class PunchListAdapter extends BaseListAdapter<GetAlbumCommentData.AlbumCommentData.DataBean> {

    /**
     * Header style. With 0 the header row is hidden on every row and a divider shows above all
     * rows but the first; with 1 the header shows only above the first row.
     */
    private int     type;
    /**
     * Header wording: 1 selects message titles, while 2 and 0 both select check-in titles.
     */
    private int     contentMode;
    /**
     * Adapter-wide permission; an entry's remove action shows only when this flag and the entry's
     * isEditable are both true.
     */
    private boolean editable;

    public PunchListAdapter(int type,boolean editable){
        this.type=type;
        this.editable=editable;
    }

    //1：留言 2：打卡
    public void setContentMode(int contentMode){
        // Returns early on an unchanged mode. No refresh is requested in either case, so the
        // adapter must be notified before the new title shows.
        if(this.contentMode==contentMode){
            return;
        }
        this.contentMode=contentMode;
    }

    @Override
    public View getView(final int position,View convertView,final ViewGroup parent){
        final PunchViewHolder holder;
        // Reuses the holder stored on a recycled row. The binds below set both the shown and the
        // hidden state of each optional part, so nothing carries over from the row's previous
        // entry.
        if(convertView!=null){
            holder=(PunchViewHolder)convertView.getTag();
        }else{
            convertView=View.inflate(parent.getContext(),R.layout.punch_item,null);
            holder=new PunchViewHolder(convertView);
            convertView.setTag(holder);
        }
        switch(type){
            case 0:
                holder.titleLayout.setVisibility(View.GONE);
                if(position==0){
                    holder.divider.setVisibility(View.GONE);
                }else{
                    holder.divider.setVisibility(View.VISIBLE);
                }
                switch(contentMode){
                    case 1:
                        holder.titleText.setText("本课学员留言");
                        break;
                    case 2:
                        holder.titleText.setText("本课学员打卡");
                        break;
                    case 0:
                        holder.titleText.setText("本课学员打卡");
                        break;
                }
                break;
            case 1:
                if(position==0){
                    holder.titleLayout.setVisibility(View.VISIBLE);
                }else{
                    holder.titleLayout.setVisibility(View.GONE);
                }
                if(contentMode==1){
                    holder.titleText.setText("优秀留言榜");
                }else if(contentMode==2){
                    holder.titleText.setText("优秀打卡榜");
                }else if(contentMode==0){
                    holder.titleText.setText("优秀打卡榜");
                }
                break;
        }
        final GetAlbumCommentData.AlbumCommentData.DataBean bean=getItem(position);
        // Avatar is loaded by URL and center-cropped into the circular image.
        Glide.with(parent.getContext()).load(bean.avatar).centerCrop().into(holder.avatar);
        if(EmptyUtils.isEmpty(bean.getContent())){
            holder.contentText.setVisibility(View.GONE);
        }else{
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentText.setText(bean.getContent());
        }
        // Creation time is formatted by DateUtils.formatTime.
        holder.dateText.setText(com.welrovex.jdxksuper.util.DateUtils.formatTime(bean.createTime));
        // The like icon's handler passes the state to switch to, false to unlike an already liked
        // entry and true to like one, along with the row position and entry id.
        if(bean.hasLiked){
            holder.likeIcon.setImageResource(R.drawable.punch_like);
            holder.likeIcon.setOnClickListener(new View.OnClickListener(){
                @Override
                @SensorsDataInstrumented
                public void onClick(View v){
                    if(listener!=null){
                        listener.onPunchLikeSelect(false,position,bean.id);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }else{
            holder.likeIcon.setImageResource(R.drawable.punch_unlike);
            holder.likeIcon.setOnClickListener(new View.OnClickListener(){
                @Override
                @SensorsDataInstrumented
                public void onClick(View v){
                    if(listener!=null){
                        listener.onPunchLikeSelect(true,position,bean.id);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
        if(bean.isEditable&&editable){
            holder.removeText.setVisibility(View.VISIBLE);
            // The remove handler passes the whole entry, not just its id, so the callback can drop
            // it from the data.
            holder.removeText.setOnClickListener(new View.OnClickListener(){
                @Override
                @SensorsDataInstrumented
                public void onClick(View v){
                    if(listener!=null){
                        listener.onPunchRemove(position,bean);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }else{
            holder.removeText.setVisibility(View.GONE);
        }
        if(bean.isStar){
            holder.startIcon.setVisibility(View.GONE);
        }else{
            holder.startIcon.setVisibility(View.GONE);
        }
        // Pictures show only when the list is not empty. In the click handler, position is the
        // picture index inside the grid and hides the row position; it is passed with the entry's
        // URLs and the image view to the pager.
        List<PhotoInfo> photos=bean.getPicturesInfo();
        if(EmptyUtils.isEmpty(photos)){
            holder.imagesView.setVisibility(View.GONE);
        }else{
            holder.imagesView.setVisibility(View.VISIBLE);
            holder.imagesView.setList(photos);
            holder.imagesView.setOnItemClickListener(new MultiImageView.OnItemClickListener(){
                @Override
                public void onItemClick(View view,int position){
                    ImagePagerActivity.startImagePagerActivity(view.getContext(),bean.getPicUrl(),position,holder.imagesView);
                }
            });
        }
        // The quote, reply and lock parts each toggle from the entry's own fields, so rows differ
        // in height by content.
        if(TextUtils.isEmpty(bean.refContent)){
            holder.refLayout.setVisibility(View.GONE);
        }else{
            holder.refLayout.setVisibility(View.VISIBLE);
            holder.refText.setText(bean.refContent);
        }
        // Like count gets a suffix, so 12 is shown as 12赞.
        holder.likeText.setText(bean.likeCount+"赞");
        holder.nameText.setText(bean.nick);
        if(EmptyUtils.isEmpty(bean.reply)){
            holder.replyText.setVisibility(View.GONE);
        }else{
            holder.replyText.setVisibility(View.VISIBLE);
            holder.replyText.setText(bean.reply);
        }
        if(bean.isPrivate){
            holder.lockIcon.setVisibility(View.VISIBLE);
        }else{
            holder.lockIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Receives like and remove taps. Each handler checks for null, so when it is unset a tap is
     * only tracked.
     */
    private PlayerStateCallback listener;

    public void setListener(PlayerStateCallback listener){
        this.listener=listener;
    }

    /**
     * Looks up every row view once, when the row is inflated, so rebinding a recycled row needs no
     * findViewById calls.
     */
    private static class PunchViewHolder{
        public LinearLayout titleLayout;
        public ImageView     startIcon;
        public CircleImageView  avatar;
        public TextView         nameText;
        public TextView         titleText;
        public TextView         removeText;
        public TextView         contentText;
        public TextView         dateText;
        public ImageView        likeIcon;
        public TextView         likeText;
        public TextView         replyText;
        public MultiImageView   imagesView;
        public LinearLayout likeLayout;
        public View             divider;
        public LinearLayout     refLayout;
        public TextView         refText;
        public ImageView        lockIcon;

        public PunchViewHolder(View convertView){
            titleLayout = (LinearLayout)convertView.findViewById(R.id.pi_ll_title);
            startIcon = (ImageView)convertView.findViewById(R.id.iv_start);
            avatar = (CircleImageView)convertView.findViewById(R.id.pi_avatar);
            nameText = (TextView)convertView.findViewById(R.id.pi_tv_name);
            titleText = (TextView)convertView.findViewById(R.id.pi_tv_title);
            removeText = (TextView)convertView.findViewById(R.id.pi_tv_remove);
            contentText = (TextView)convertView.findViewById(R.id.pi_tv_content);
            dateText = (TextView)convertView.findViewById(R.id.pi_tv_date);
            likeIcon = (ImageView)convertView.findViewById(R.id.pi_iv_like_icon);
            likeText = (TextView)convertView.findViewById(R.id.pi_tv_like_text);
            replyText = (TextView)convertView.findViewById(R.id.pi_tv_teacher_replay);
            imagesView = (MultiImageView)convertView.findViewById(R.id.multiImagView);
            likeLayout = (LinearLayout)convertView.findViewById(R.id.pi_ll_likeroot);
            divider = convertView.findViewById(R.id.pi_top_divider);
            refLayout = (LinearLayout)convertView.findViewById(R.id.pi_ll_ref_content);
            refText = (TextView)convertView.findViewById(R.id.pi_tv_ref_content);
            lockIcon = (ImageView)convertView.findViewById(R.id.pi_iv_lock);
        }
    }
}
