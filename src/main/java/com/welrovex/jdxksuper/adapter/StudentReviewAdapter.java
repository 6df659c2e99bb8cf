/*
 * Shows ListView rows of scored homework answers, each with avatar, nick, question text, score, an
 * optional reply and an optional voice bubble. The voice clip's url and duration are parsed from a
 * JSON string, and the duration sets both the label and the bubble width. Playback goes through
 * the shared CompoentMediaManager instance. A tap stops the playing clip, plays the local file, or
 * first downloads it with AudioDownloadManager. Each bubble is tagged with its url, so the
 * asynchronous callbacks can tell whether a recycled row still shows the same clip.
 */
package com.welrovex.jdxksuper.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.CompoentMediaManager;
import com.welrovex.jdxkcompoents.utils.FileUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseListAdapter;
import com.welrovex.jdxksuper.callback.ResultCallback;
import com.welrovex.jdxksuper.manager.AudioDownloadManager;
import com.welrovex.jdxksuper.net.data.GetTopHomeWorkData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.widget.selectRound.CircleImageView;
import com.bumptech.glide.Glide;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentReviewAdapter extends BaseListAdapter<GetTopHomeWorkData.TopHomeWorkData.DataBean> {

    /**
     * When 1, the first row shows the title header; any other value hides the header on every row.
     */
    private int type;

    private int minBarWidth = CommonUtils.dp2px(60);
    /**
     * The bubble width ranges from 60dp up to the screen width less 118dp. Both bounds are
     * computed once, at construction.
     */
    private int maxBarWidth = CommonUtils.getScreenSize()[0] - CommonUtils.dp2px(118);

    private final CompoentMediaManager mediaManager;

    public StudentReviewAdapter(int type) {
        this.type = type;
        mediaManager = CompoentMediaManager.getInstance();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ReviewItemHolder holder;
        if (convertView != null) {
            holder = (ReviewItemHolder) convertView.getTag();
        } else {
            convertView = View.inflate(parent.getContext(), R.layout.student_task_review_item, null);
            holder = new ReviewItemHolder(convertView);
            convertView.setTag(holder);
        }

        if (position == 0 && type == 1) {
            holder.titleLayout.setVisibility(View.VISIBLE);
        } else {
            holder.titleLayout.setVisibility(View.GONE);
        }

        final GetTopHomeWorkData.TopHomeWorkData.DataBean itemData = getItem(position);
        Glide.with(parent.getContext()).load(itemData.avatar).centerCrop().into(holder.avatarImage);
        holder.teacherName.setText(itemData.nick);
        holder.contentText.setText(itemData.question.text);
        String url = "";
        int duration = 0;
        // If the answer string isn't valid JSON, url stays empty and duration stays 0. The label
        // then reads 0'' and the bubble is hidden below.
        try {
            JSONObject answer = new JSONObject(itemData.answer.answer);
            url = answer.optString("url", "");
            duration = answer.optInt("duration", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Splits the seconds into minutes and seconds and drops whole hours. For example, 75 gives
        // 1'15'', 45 gives 45'', and 3725 gives 2'5''.
        int second = duration % 60;
        int minutes = (duration / 60) % 60;
        String format = "";
        if (minutes > 0) {
            format = minutes + "'" + second + "''";
        } else {
            format = second + "''";
        }
        // The width fraction is the seconds remainder over 60. For example, 75 seconds uses 15/60
        // = 0.25, so the bubble is 60dp plus a quarter of the range.
        float value = second / 60.0f;
        if (value > 1) {
            value = 1;
        }
        int i = minBarWidth + (int) (value * (maxBarWidth - minBarWidth));
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.voiceLayout.getLayoutParams();
        layoutParams.width = i;
        holder.voiceLayout.setLayoutParams(layoutParams);
        holder.durationText.setText(format);
        holder.scoreText.setText("得分：" + itemData.answer.score + "分");

        //回复
        if (TextUtils.isEmpty(itemData.answer.reply)) {
            // Without a reply, both the reply block and its text are hidden so a recycled row
            // doesn't show an old reply.
            holder.replayLayout.setVisibility(View.GONE);
            holder.replayText.setVisibility(View.GONE);
        } else {
            holder.replayLayout.setVisibility(View.VISIBLE);
            holder.replayText.setVisibility(View.VISIBLE);
            holder.replayText.setText(itemData.answer.reply);
        }

        // The download callbacks compare against this url tag, because by then this view may be
        // bound to another row.
        holder.voiceLayout.setTag(url);
        if (!TextUtils.isEmpty(url)) {
            holder.voiceLayout.setVisibility(View.VISIBLE);
            final String finalUrl = url;
            // Each url maps to a fixed local path. A clip already on disk plays without a
            // download, and the path is what gets matched against the manager's current path.
            final String absolutePath = FileUtils.getCourseVoicePath(-1, url).getAbsolutePath();
            final ReviewItemHolder captured = holder;
            // Only onStop acts: it turns the icon back to the idle image when playback stops.
            final CompoentMediaManager.OnProgressUpdataListener progressListener = new CompoentMediaManager.OnProgressUpdataListener() {
                @Override
                public void onStop() {
                    captured.voiceIcon.setVisibility(View.VISIBLE);
                    captured.progressBar.setVisibility(View.INVISIBLE);
                    captured.voiceIcon.setImageResource(R.drawable.review_voice_icon3);
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onError() {

                }

                @Override
                public void onSucess() {

                }

                @Override
                public void onProgressUpdate(int progress, long seconds) {

                }

                @Override
                public void onCompletion() {

                }
            };

            // Resets the icon and spinner on every bind, so a recycled row never keeps another
            // clip's loading or playing look.
            holder.voiceIcon.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.INVISIBLE);

            // If this row's clip is playing, the listener is registered again so its onStop
            // updates this holder. The playing animation also restarts on the new view.
            if (mediaManager.isPlaying() && !TextUtils.isEmpty(absolutePath) && absolutePath.equals(mediaManager.getCurrentPath())) {
                mediaManager.setmOnProgressUpdataListener(progressListener);
                holder.voiceIcon.setImageResource(R.drawable.student_review_voice_playing);
                AnimationDrawable drawable = (AnimationDrawable) holder.voiceIcon.getDrawable();
                drawable.start();
            } else {
                holder.voiceIcon.setImageResource(R.drawable.review_voice_icon3);
            }
            holder.voiceLayout.setBackgroundDrawable(CommonUtils.createCornerDrawable("#00cc00", 4));
            holder.voiceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // A tap on the playing clip stops it. Otherwise the local file plays from
                    // position 0 if it exists, or is downloaded first while the spinner shows.
                    if (mediaManager.isPlaying() && !TextUtils.isEmpty(absolutePath) && absolutePath.equals(mediaManager.getCurrentPath())) {
                        mediaManager.stop();
                    } else {
                        if (!TextUtils.isEmpty(absolutePath) && new File(absolutePath).exists()) {
                            mediaManager.start(absolutePath, progressListener, 0);
                            captured.voiceIcon.setVisibility(View.VISIBLE);
                            captured.progressBar.setVisibility(View.INVISIBLE);
                            captured.voiceIcon.setImageResource(R.drawable.student_review_voice_playing);
                            AnimationDrawable drawable = (AnimationDrawable) captured.voiceIcon.getDrawable();
                            drawable.start();
                        } else {
                            captured.voiceIcon.setVisibility(View.INVISIBLE);
                            captured.progressBar.setVisibility(View.VISIBLE);
                            AudioDownloadManager.getInstance().download(finalUrl, absolutePath).setCallback(new ResultCallback() {
                                @Override
                                public void onSuccess(Object obj) {
                                    // Playback starts once the downloaded url matches, even if the
                                    // view has since been recycled. The tag check then limits the
                                    // icon update to a row that still shows this clip.
                                    if (obj != null && obj.equals(finalUrl)) {
                                        mediaManager.start(absolutePath, progressListener, 0);
                                        if (!finalUrl.equals(captured.voiceLayout.getTag())) {
                                            return;
                                        }
                                        captured.voiceIcon.setVisibility(View.VISIBLE);
                                        captured.progressBar.setVisibility(View.INVISIBLE);
                                        captured.voiceIcon.setImageResource(R.drawable.student_review_voice_playing);
                                        AnimationDrawable drawable = (AnimationDrawable) captured.voiceIcon.getDrawable();
                                        drawable.start();
                                    }
                                }

                                @Override
                                public void onError2(int what) {
                                    // On failure the spinner gives way to the idle icon, again
                                    // only if the row still shows this url.
                                    if (finalUrl.equals(captured.voiceLayout.getTag())) {
                                        captured.voiceIcon.setVisibility(View.VISIBLE);
                                        captured.progressBar.setVisibility(View.INVISIBLE);
                                        captured.voiceIcon.setImageResource(R.drawable.review_voice_icon3);
                                    }
                                }
                            });
                        }
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

        } else {
            holder.voiceLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    public static class ReviewItemHolder {

        public LinearLayout voiceLayout;
        public LinearLayout titleLayout;
        public LinearLayout replayLayout;
        public TextView teacherName;
        public TextView contentText;
        public TextView durationText;
        public TextView replayText;
        public TextView scoreText;
        public CircleImageView avatarImage;
        public ImageView voiceIcon;
        public ProgressBar progressBar;

        public ReviewItemHolder(View view) {
            voiceLayout = (LinearLayout) view.findViewById(R.id.stri_ll_voice_layout);
            titleLayout = (LinearLayout) view.findViewById(R.id.stri_ll_title);
            replayLayout = (LinearLayout) view.findViewById(R.id.stri_ll_replay);
            teacherName = (TextView) view.findViewById(R.id.stri_tv_teacher_name);
            contentText = (TextView) view.findViewById(R.id.stri_tv_content);
            durationText = (TextView) view.findViewById(R.id.stri_tv_voice_duration);
            replayText = (TextView) view.findViewById(R.id.stri_tv_replay);
            scoreText = (TextView) view.findViewById(R.id.stri_tv_score);
            avatarImage = (CircleImageView) view.findViewById(R.id.stri_ri_avatar);
            voiceIcon = (ImageView) view.findViewById(R.id.stri_iv_voice_icon);
            progressBar = (ProgressBar) view.findViewById(R.id.stri_progress_sending);
        }

    }

}
