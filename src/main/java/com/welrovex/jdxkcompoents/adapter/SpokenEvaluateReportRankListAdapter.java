/*
 * Shows ranking entries as list rows: 1-based rank, nickname, score and avatar, with the first
 * three ranks in bold red and the rest in orange. Each row's play button plays that entry's voice
 * clips one after another through the shared CompoentMediaManager singleton, with this adapter as
 * the playback listener. playPos (the row) and playIndex (the clip within that row) are the shared
 * state, and -1 in both means idle. onStop moves on to the next clip, and getView shows the stop
 * icon only on the row equal to playPos.
 */
package com.welrovex.jdxkcompoents.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.CompoentMediaManager;
import com.welrovex.jdxkcompoents.R;
import com.welrovex.jdxkcompoents.RoundImageView;
import com.welrovex.jdxkcompoents.bean.SpokenRankItemBean;
import com.welrovex.jdxkcompoents.bean.SpokenVoice;
import com.welrovex.jdxkcompoents.imageloader.ImageManager;
import com.welrovex.jdxkcompoents.utils.BitmapUtils;
import com.welrovex.jdxkcompoents.utils.Util;
import com.welrovex.jdxkcompoents.widget.CircleDrawable;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class SpokenEvaluateReportRankListAdapter extends BaseAdapter implements CompoentMediaManager.OnProgressUpdataListener {

    /**
     * Row whose clips are playing, or -1; getView compares it with each position to pick the icon.
     */
    private int playPos = -1;
    /**
     * Index into items[playPos].voices of the clip now playing, or -1; onStop increments it.
     */
    private int playIndex = -1;
    private Context mContext;
    private SpokenRankItemBean[] items;

    /**
     * getCount reads items.length, so the array must not be null.
     */
    public SpokenEvaluateReportRankListAdapter(Context context, SpokenRankItemBean[] items){
        mContext = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates and caches the child views only for a fresh row; a recycled row reuses the
        // holder stored in its tag.
        if(view == null){
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_spoken_report_rank_list, null);
            viewHolder.position = (TextView)view.findViewById(R.id.tv_position);
            viewHolder.name = (TextView)view.findViewById(R.id.tv_name);
            viewHolder.score = (TextView)view.findViewById(R.id.tv_score);
            viewHolder.avatar = (RoundImageView)view.findViewById(R.id.image_avatar);
            viewHolder.playState = (ImageView)view.findViewById(R.id.image_play_state);
            // The listener belongs to the holder and reads holder.index, which every bind
            // overwrites, so a recycled button acts on the row it currently shows.
            viewHolder.playState.setOnClickListener(viewHolder.onClickListener);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)view.getTag();
        }
        viewHolder.index = position;
        SpokenRankItemBean spokenRankItemBean = items[position];
        // Positions 0 to 2 are the top three ranks.
        if(position >= 0 && position < 3){
            viewHolder.position.setTextColor(Color.parseColor("#FF0000"));
            viewHolder.position.getPaint().setFakeBoldText(true);
        }else{
            viewHolder.position.setTextColor(Color.parseColor("#F5A623"));
            viewHolder.position.getPaint().setFakeBoldText(false);
        }
        // Shows a 1-based rank, so position 0 displays "1".
        viewHolder.position.setText((position+1)+"");
        viewHolder.name.setText(spokenRankItemBean.nick);
        viewHolder.score.setText(spokenRankItemBean.score+"");
        // If the URL formatting or the image fetch throws, the trace is printed and the row keeps
        // its other values.
        try {
            ImageManager.getInstance().fetchImage(viewHolder.avatar, BitmapUtils.formatImageUrl(spokenRankItemBean.avatar, Util.dip2px(40)), Util.dip2px(40), R.drawable.avatar_default, false);
        }catch (Exception e){
            e.printStackTrace();
        }

        viewHolder.playState.setBackgroundDrawable(new CircleDrawable(Color.parseColor("#00CC00")));
        if(playPos == position){
            viewHolder.playState.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_spoken_stop_voice));
        }else{
            viewHolder.playState.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_spoken_start_voice));
        }
        return view;
    }

    private class ViewHolder{
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Tapping the playing row clears both indices before stop(), so if onStop runs it
                // finds no row to advance in and only resets.
                if(playPos == index){
                    playPos = -1;
                    playIndex = -1;
                    CompoentMediaManager.getInstance().stop();
                }else{
                    // Any current playback is stopped first, and the tapped row then starts at its
                    // first clip.
                    CompoentMediaManager.getInstance().stop();
                    playPos = index;
                    playIndex = 0;
                    playItemAudio();
                    notifyDataSetChanged();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        int index;
        TextView position;
        TextView name;
        TextView score;
        RoundImageView avatar;
        ImageView playState;
    }

    /**
     * Starts clip playIndex of row playPos in mode 2. Nothing starts if either index is out of
     * range or the row has no voices.
     */
    private void playItemAudio(){
        if(playPos>=0 && playPos<items.length && items[playPos].voices != null && items[playPos].voices.length>0){
            if(playIndex>=0 && playIndex<items[playPos].voices.length)
                CompoentMediaManager.getInstance().start(items[playPos].voices[playIndex].getUrl(), this, 2);
        }
    }

    @Override
    public void onStart() {
        // Redraws the rows so the stop icon appears once playback has begun.
        notifyDataSetChanged();
    }

    @Override
    public void onError() {

    }

    @Override
    public void onCompletion() {

    }

    @Override
    public void onStop() {
        // Advances to the next clip of the same row. With 3 voices, playIndex goes 0, 1, 2 and
        // then 3, which fails the bounds check, so both indices reset and the rows redraw.
        if (playPos >= 0 && playPos < items.length && items[playPos].voices != null && items[playPos].voices.length > 0) {
            playIndex++;
            if (playIndex >= 0 && playIndex < items[playPos].voices.length) {
                CompoentMediaManager.getInstance().start(items[playPos].voices[playIndex].getUrl(), this, 2);
                return;
            }
        }
        playPos = -1;
        playIndex = -1;
        notifyDataSetChanged();
    }

    @Override
    public void onSucess() {

    }

    @Override
    public void onProgressUpdate(int time, long pro) {

    }

    /**
     * Sets only the row and leaves playIndex unchanged.
     */
    public void setPlayPos(int position){
        playPos = position;
        notifyDataSetChanged();
    }
}
