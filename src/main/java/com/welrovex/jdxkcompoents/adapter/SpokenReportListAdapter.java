/*
 * Lists spoken sentences, each with a score and its text coloured word by word from an evaluation
 * result. Each row has a collapsible detail area with two play buttons: one plays the
 * demonstration audio at the voice URL, the other plays the user's recording from a cached local
 * file or else from its record URL. All playback goes through the shared CompoentMediaManager
 * singleton with this adapter as listener. playItemRecord sets playPos and url and forces a
 * redraw, and getView then hands the playing row's ProgressWheel to progressWheel, which
 * onProgressUpdate drives. replay toggles continuous mode, in which onStop plays each row's
 * recording in turn; only one row is open at a time, tracked by lastExpanPosition.
 */
package com.welrovex.jdxkcompoents.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.CompoentMediaManager;
import com.welrovex.jdxkcompoents.R;
import com.welrovex.jdxkcompoents.bean.SpokenVoice;
import com.welrovex.jdxkcompoents.utils.FileUtils;
import com.welrovex.jdxkcompoents.utils.Util;
import com.welrovex.jdxkcompoents.utils.iflytek.bean.Result;
import com.welrovex.jdxkcompoents.utils.iflytek.bean.Sentence;
import com.welrovex.jdxkcompoents.utils.iflytek.bean.Word;
import com.welrovex.jdxkcompoents.widget.CircleDrawable;
import com.welrovex.jdxkcompoents.widget.ProgressWheel;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.ArrayList;

public class SpokenReportListAdapter extends BaseAdapter implements CompoentMediaManager.OnProgressUpdataListener {
    private Context mContext;
    private ArrayList<SpokenVoice> voices;
    private CircleDrawable blue;
    private CircleDrawable green;

    /**
     * Row that getView draws open, or -1. playItemRecord also sets it so the playing row opens.
     */
    private int lastExpanPosition = -1;
    /**
     * Holder most recently expanded by a tap; expand collapses it before opening another.
     */
    private ViewHolder lastExpandItem = null;
    /**
     * Row whose audio is playing, or -1.
     */
    private int playPos = -1;
    /**
     * When true, onStop moves on to the next row's recording instead of going idle.
     */
    private boolean continuityPlay = false;
    private long courseId;
    private long questionId;
    /**
     * Wheel of the playing row, captured by the last getView. It is cleared when the holder owning
     * it as mineProgress is bound to a row that is not playing.
     */
    private ProgressWheel progressWheel;
    /**
     * Playback progress that is multiplied by 3.6 before reaching a wheel, so 100 becomes 360.
     */
    private int progress;
    /**
     * Path or URL handed to the last start call. onProgressUpdate compares it with the player's
     * data source to ignore progress from other audio.
     */
    private String url;

	/**
	 * The two circle drawables are built once and shared as button backgrounds by every row.
	 */
	public SpokenReportListAdapter(Context context, long courseId, long questionId){
        this.courseId = courseId;
        this.questionId = questionId;
        mContext = context;
        voices = new ArrayList<>();
        blue = new CircleDrawable(Color.parseColor("#47B3FF"));
        green = new CircleDrawable(Color.parseColor("#00CC00"));
	}
	
	@Override
	public int getCount() {
		return voices.size();
	}

	@Override
	public Object getItem(int position) {
		return voices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
        // A fresh row inflates its views and wires both play buttons to the holder's single
        // listener, which tells them apart by view id.
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_spoken_report_list, null);
            viewHolder = new ViewHolder();
            viewHolder.score = (TextView)convertView.findViewById(R.id.tv_score);
            viewHolder.content = (TextView)convertView.findViewById(R.id.tv_content);
            viewHolder.demonstrationBg = (ImageView)convertView.findViewById(R.id.bg_demonstration);
            viewHolder.demonstrationPlayingBg = (ImageView)convertView.findViewById(R.id.bg_demonstration_playing);
            viewHolder.demonstrationState = (ImageView)convertView.findViewById(R.id.state_demonstration);
            viewHolder.demonstrationProgress = (ProgressWheel)convertView.findViewById(R.id.progress_demonstration);
            viewHolder.mineBg = (ImageView)convertView.findViewById(R.id.bg_mine);
            viewHolder.minePlayingBg = (ImageView)convertView.findViewById(R.id.bg_mine_playing);
            viewHolder.mineState = (ImageView)convertView.findViewById(R.id.state_mine);
            viewHolder.mineProgress = (ProgressWheel)convertView.findViewById(R.id.progress_mine);
            viewHolder.detailLinear = (LinearLayout)convertView.findViewById(R.id.linear_detail);
            viewHolder.root = (LinearLayout)convertView.findViewById(R.id.root);
            
            viewHolder.demonstrationBg.setBackgroundDrawable(blue);
            viewHolder.mineBg.setBackgroundDrawable(green);
            
            viewHolder.mineState.setOnClickListener(viewHolder.onClickListener);
            viewHolder.demonstrationState.setOnClickListener(viewHolder.onClickListener);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // The open state comes from lastExpanPosition rather than the holder, because a recycled
        // holder may have been open for another row.
        viewHolder.expand = lastExpanPosition == position;
        if(viewHolder.expand){
            viewHolder.detailLinear.setVisibility(View.VISIBLE);
            viewHolder.detailLinear.getLayoutParams().height = Util.dip2px(80);
            viewHolder.root.setBackgroundColor(Color.WHITE);
        }else{
            // A collapsed row gets zero height but keeps its visibility.
            viewHolder.detailLinear.getLayoutParams().height = 0;
            viewHolder.root.setBackgroundColor(Color.parseColor("#F6F6F6"));
        }
        viewHolder.position = position;
        // The row click listener is set on every bind; onClick toggles expansion only when the
        // clicked view's id is R.id.root.
        convertView.setOnClickListener(viewHolder.onClickListener);
        SpokenVoice voice = voices.get(position);
        if(voice.getEvaluateResult() != null) {
            // Scales total_score by 20 and truncates: 4.37 gives 87.4, shown as 87.
            viewHolder.score.setText("评分："+(int)((((Result) voice.getEvaluateResult()).total_score)*20));
            viewHolder.content.setText(getResultWithSpannable(voice.getEvaluateResult().sentences, voice.getText()));
        }
        // For the playing row, the track is chosen by whether the player's current path equals the
        // voice URL. If it does, the demonstration is playing and shows stop and its wheel;
        // otherwise the user's recording does.
        if(playPos == position){
            viewHolder.detailLinear.setVisibility(View.VISIBLE);
            viewHolder.detailLinear.getLayoutParams().height = Util.dip2px(80);
            String currentDataSource = CompoentMediaManager.getInstance().getCurrentPath();
            if(voice.getUrl().equals(currentDataSource)){
                viewHolder.mineBg.setVisibility(View.VISIBLE);
                viewHolder.mineState.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_spoken_start_voice));
                viewHolder.mineState.setPadding(Util.dip2px(15), Util.dip2px(15), Util.dip2px(15), Util.dip2px(15));
                viewHolder.mineProgress.setVisibility(View.INVISIBLE);
                viewHolder.demonstrationBg.setVisibility(View.GONE);
                viewHolder.demonstrationState.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_spoken_stop_voice));
                viewHolder.demonstrationState.setPadding(Util.dip2px(17), Util.dip2px(17), Util.dip2px(17), Util.dip2px(17));
                viewHolder.demonstrationProgress.setVisibility(View.VISIBLE);
                viewHolder.demonstrationProgress.setProgress((int)(progress*3.6f));
                // Captured so progress callbacks update the wheel that is on screen.
                progressWheel = viewHolder.demonstrationProgress;
            }else{
                viewHolder.demonstrationBg.setVisibility(View.VISIBLE);
                viewHolder.demonstrationState.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_spoken_start_voice));
                viewHolder.demonstrationState.setPadding(Util.dip2px(15), Util.dip2px(15), Util.dip2px(15), Util.dip2px(15));
                viewHolder.demonstrationProgress.setVisibility(View.INVISIBLE);
                viewHolder.mineBg.setVisibility(View.GONE);
                viewHolder.mineState.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_spoken_stop_voice));
                viewHolder.mineState.setPadding(Util.dip2px(17), Util.dip2px(17), Util.dip2px(17), Util.dip2px(17));
                viewHolder.mineProgress.setVisibility(View.VISIBLE);
                viewHolder.mineProgress.setProgress((int)(progress*3.6f));
                progressWheel = viewHolder.mineProgress;
            }
        }else{
            if(progressWheel == viewHolder.mineProgress){
                progressWheel = null;
            }
            viewHolder.mineBg.setVisibility(View.VISIBLE);
            viewHolder.mineState.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_spoken_start_voice));
            viewHolder.mineState.setPadding(Util.dip2px(15), Util.dip2px(15), Util.dip2px(15), Util.dip2px(15));
            viewHolder.mineProgress.setVisibility(View.INVISIBLE);
            viewHolder.demonstrationBg.setVisibility(View.VISIBLE);
            viewHolder.demonstrationState.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_spoken_start_voice));
            viewHolder.demonstrationState.setPadding(Util.dip2px(15), Util.dip2px(15), Util.dip2px(15), Util.dip2px(15));
            viewHolder.demonstrationProgress.setVisibility(View.INVISIBLE);
        }
		return convertView;
	}

    /**
     * Copies the items into the adapter's own list; addAll throws if data is null.
     */
    public void setVoices(ArrayList<SpokenVoice> data){
        voices.clear();
        voices.addAll(data);
		notifyDataSetChanged();
    }
    
    private class ViewHolder{
        private boolean expand = false;
        TextView score;
        TextView content;
        LinearLayout detailLinear;
        ImageView demonstrationBg;
        ImageView demonstrationPlayingBg;
        ImageView demonstrationState;
        ProgressWheel demonstrationProgress;
        ImageView mineBg;
        ImageView minePlayingBg;
        ProgressWheel mineProgress;
        ImageView mineState;
        LinearLayout root;
        private int position;

        /**
         * Handles row taps (expand or collapse) and the two play buttons, using the position
         * stored at the last bind.
         */
        private View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if(v.getId() == R.id.root){
                    if(expand){
                        collapse(ViewHolder.this);
                    }else{
                        expand(ViewHolder.this, position);
                    }
                }else if(v.getId() == R.id.state_demonstration){
                    // Any manual play tap ends continuous mode.
                    continuityPlay = false;
                    // If this row's demonstration is the current source, the tap rewinds and stops
                    // it; otherwise the demonstration starts with its wheel reset to 0.
                    if(playPos == position && CompoentMediaManager.getInstance().getCurrentPath().equals(voices.get(position).getUrl())){
                        CompoentMediaManager.getInstance().seekTo(0);
                        CompoentMediaManager.getInstance().stop();
                    }else{
                        demonstrationProgress.setProgress(0);
                        playItemRecord(position, 0);
                    }
                }else if(v.getId() == R.id.state_mine){
                    continuityPlay = false;
                    SpokenVoice spokenVoice = voices.get(position);
                    String path = getSpokenVoicePath(spokenVoice.getUrl());
                    String currentDataSource = CompoentMediaManager.getInstance().getCurrentPath();
                    // The recording counts as playing when this row is playPos and the current
                    // source is either the cached file path or the record URL. In that case the
                    // tap stops it; otherwise it starts.
                    if(playPos != position || (!currentDataSource.equals(path) && !currentDataSource.equals(spokenVoice.getRecordUrl()))){
                        mineProgress.setProgress(0);
                        playItemRecord(position, 1);
                    }else{
                        CompoentMediaManager.getInstance().seekTo(0);
                        CompoentMediaManager.getInstance().stop();
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
    }
    
    /**
     * Collapses the previously expanded holder first; if that was this same holder, the call ends
     * there, so it acts as a toggle. Otherwise the detail area grows from 0 to 80dp over 50 ms,
     * and notifyDataSetChanged at the end redraws the rows from lastExpanPosition.
     */
    public void expand(final ViewHolder viewHolder, int position) {
        if (lastExpandItem != null && lastExpandItem.expand) {
            collapse(lastExpandItem);
            if (lastExpandItem == viewHolder) {
                return;
            }
        }
        viewHolder.root.setBackgroundColor(Color.WHITE);
        lastExpandItem = viewHolder;
        lastExpanPosition = position;
        final int start = 0;
        final int end = Util.dip2px(80);
        viewHolder.detailLinear.measure(-1, end);
        viewHolder.detailLinear.getLayoutParams().height = start;
        viewHolder.detailLinear.setVisibility(View.VISIBLE);

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Height is interpolated linearly: with end at 200 px, interpolatedTime 0.5 gives
                // 100 px.
                viewHolder.detailLinear.getLayoutParams().height = (int) (start + (end-start) * interpolatedTime);
                viewHolder.detailLinear.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                notifyDataSetChanged();
            }
        });

        a.setDuration(50);
        viewHolder.detailLinear.clearAnimation();
        viewHolder.detailLinear.startAnimation(a);
        viewHolder.expand = true;
    }

    /**
     * Shrinks the detail area from its last measured height to 0 over 50 ms. lastExpanPosition is
     * cleared at once, so any redraw during the animation draws the row collapsed.
     */
    public void collapse(final ViewHolder viewHolder) {
        viewHolder.root.setBackgroundColor(Color.parseColor("#F6F6F6"));
        lastExpanPosition = -1;
        // Taken from the last measure pass.
        final int initialHeight = viewHolder.detailLinear.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                viewHolder.detailLinear.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                viewHolder.detailLinear.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(50);
        viewHolder.detailLinear.startAnimation(a);
        viewHolder.expand = false;
    }
    
    private SpannableStringBuilder getResultWithSpannable(ArrayList<Sentence> sentences, String text){
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(text);

        text = text.toLowerCase();

        int offset = 0;
        int start = 0;
        int end = 0;

        for(int i=0; i<sentences.size(); i++){
            Sentence sentence = sentences.get(i);
            ArrayList<Word> words = sentence.words;
            if(words != null) {
                for (int j = 0; j < words.size(); j++) {
                    Word word = words.get(j);
                    if (word != null && word.content != null && text.contains(word.content)) {
                        // Searching from offset maps repeated words to successive occurrences. If
                        // the word occurs only before offset, it is skipped and left uncoloured.
                        start = (text.indexOf(word.content, offset));
                        if (start < 0) {
                            continue;
                        }
                        String color;
                        if (word.total_score > 4) {
                            color = "#000000";
                        } else if (word.total_score >= 2) {
                            color = "#FFB800";
                        } else {
                            color = "#FF7A75";
                        }
                        // Moving offset past the match makes a repeated word colour its next
                        // occurrence.
                        offset = start + word.content.length();
                        end = start+word.content.length();
                        // A span that fails is printed and skipped, and the rest of the text is
                        // still coloured.
                        try {
                            builder.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return builder;
    }

    /**
     * Toggles continuous mode and returns the new state. Turning it on stops playback and plays
     * row 0's recording. Turning it off clears the flag before stop(), so onStop, if reached, does
     * not advance.
     */
    public boolean replay(){
        if(continuityPlay){
            continuityPlay = false;
            CompoentMediaManager.getInstance().stop();
            playPos = -1;
        }else{
            continuityPlay = true;
            CompoentMediaManager.getInstance().stop();
            playPos = 0;
            playItemRecord(playPos, 1);
        }
        return continuityPlay;
    }

    /**
     * Out-of-range positions are ignored. The method opens the row, resets progress and redraws it
     * before starting, so getView captures the right wheel. Type 0 plays the demonstration URL in
     * mode 2. Any other type plays the cached file in mode 1 if it exists, else the record URL in
     * mode 2, else calls onStop to advance or reset.
     */
    private void playItemRecord(int position, int type){
        if(position >= 0 && position<voices.size()) {
            SpokenVoice spokenVoice = voices.get(position);
            lastExpanPosition = position;
            playPos = position;
            progress = 0;
            notifyDataSetChanged();
            url = "";
            // Registers this adapter as the progress listener before each start.
            CompoentMediaManager.getInstance().setmOnProgressUpdataListener(this);
            if (type == 0) {
                url = spokenVoice.getUrl();
                CompoentMediaManager.getInstance().start(spokenVoice.getUrl(), this, 2);
            } else {
                String path = getSpokenVoicePath(spokenVoice.getUrl());
                if (path != null && new File(path).exists()) {
                    url = path;
                    CompoentMediaManager.getInstance().start(path, this, 1);
                } else if (spokenVoice.getRecordUrl() != null) {
                    url = spokenVoice.getRecordUrl();
                    CompoentMediaManager.getInstance().start(spokenVoice.getRecordUrl(), this, 2);
                } else {
                    onStop();
                }
            }
        }
    }

    /**
     * Resets progress and the captured wheel when playback begins.
     */
    @Override
    public void onStart() {
        progress = 0;
        if(progressWheel != null){
            progressWheel.setProgress(0);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onError() {

    }

    @Override
    public void onCompletion() {

    }

    /**
     * In continuous mode each stop moves on one row. With 3 rows, playPos 2 becomes 3, which is
     * out of range, so continuous mode ends and playPos becomes -1.
     */
    @Override
    public void onStop() {
        if(continuityPlay){
            playPos++;
            if(playPos >=0 && playPos<voices.size())
                playItemRecord(playPos, 1);
            else {
                continuityPlay = false;
                playPos = -1;
            }
        }else{
            playPos = -1;
        }
        progress = 0;
        notifyDataSetChanged();
    }

    /**
     * Names the cached file after the URL's last path segment: "a/b/c.mp3" with questionId 7 gives
     * "spoken_7_c.mp3" in the course's voice folder.
     */
    private String getSpokenVoicePath(String url){
        String tempUrls[] = url.split("/");
        String name = "spoken_"+questionId+"_"+tempUrls[tempUrls.length-1];
        return FileUtils.getCourseVoicePath(courseId, name).getAbsolutePath();
    }

    @Override
    public void onSucess() {

    }

    /**
     * Divides time by 10 for progress: time 500 gives 50, and the wheel is set to 180. Updates
     * whose data source differs from url reset the wheel to 0.
     */
    @Override
    public void onProgressUpdate(int time, long pro) {
        progress = (int)(time/10);
        if(progressWheel != null){
            if(CompoentMediaManager.getInstance().getDataSource().equals(url))
                progressWheel.setProgress((int)(progress*3.6f));
            else {
                progress = 0;
                progressWheel.setProgress(0);
            }
        }
    }

    /**
     * Only sets the flag and starts no playback.
     */
    public void setContinuityPlay(boolean continuityPlay){
        this.continuityPlay = continuityPlay;
    }

    /**
     * Marks a row as playing for the next redraw without starting audio.
     */
    public void setPlayPos(int position){
        this.playPos = position;
        notifyDataSetChanged();
    }
}
