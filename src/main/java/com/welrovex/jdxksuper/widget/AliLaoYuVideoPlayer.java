/*
 * Builds on the base player's hooks to add an audio panel for courses that switch between video
 * and audio. initView finds the panel's views and forwards its button and seek bar events to
 * AudioVideoModeUiListener; setAudioMode shows or hides the panel and optionally tells the page.
 * The page then pushes the audio service's state back in through the setters, and this player
 * never seeks or plays audio itself. Its setStateAndUi and showControls run the base logic first
 * and then hide the video controls in audio mode, so the panel stays in front after every state
 * change. cloneParams carries listeners, texts and mode over to another player of this type.
 */
package com.welrovex.jdxksuper.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.Util;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.bean.MusicInfo;
import com.welrovex.jdxksuper.widget.alivideo.AliDemandVideoPlayer;
import com.welrovex.jdxksuper.widget.alivideo.base.AliBaseVideoPlayer;
import com.welrovex.jdxksuper.widget.alivideo.listener.AliVideoProgressListener;
import com.welrovex.jdxksuper.widget.alivideo.listener.AudioVideoModeUiListener;
import com.welrovex.jdxksuper.widget.alivideo.listener.LaoYuTuijianListener;
import com.welrovex.jdxksuper.widget.audio.AudioPlayerManager;

/**
 * Player of the course pages that switch a lesson between video and audio. In audio mode the
 * lesson plays in the app's audio service, driven by the page; this player then shows an audio
 * panel (cover, play button, progress) whose controls go to the page through
 * AudioVideoModeUiListener, and the page feeds the audio state back. It also shows the lesson
 * studied last and a recommendation button.
 */
public class AliLaoYuVideoPlayer extends AliDemandVideoPlayer {

    protected View audioRoot;
    protected ImageView audioCover;
    protected TextView audioTitle;
    protected ImageView audioPlayButton;
    protected TextView audioCurrentText;
    protected SeekBar audioProgress;
    protected ProgressBar audioLoading;
    protected TextView lastResumeText;

    protected boolean audioMode;
    protected AudioVideoModeUiListener audioVideoModeUiListener;
    protected AliVideoProgressListener videoProgressListener;
    protected LaoYuTuijianListener laoYuTuijianListener;
    protected MusicInfo musicInfo;
    protected String lastResumeTitle;

    public AliLaoYuVideoPlayer(@NonNull Context context) {
        super(context);
    }

    public AliLaoYuVideoPlayer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AliLaoYuVideoPlayer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView(Context context) {
        // The lookups below run after the base class's own view setup.
        super.initView(context);
        audioRoot = findViewById(R.id.ali_audio_root);
        audioCover = (ImageView) findViewById(R.id.ali_audio_cover);
        audioTitle = (TextView) findViewById(R.id.ali_audio_title);
        audioPlayButton = (ImageView) findViewById(R.id.ali_audio_play);
        audioCurrentText = (TextView) findViewById(R.id.ali_audio_current);
        audioProgress = (SeekBar) findViewById(R.id.ali_audio_progress);
        audioLoading = (ProgressBar) findViewById(R.id.ali_audio_loading);
        lastResumeText = (TextView) findViewById(R.id.ali_last_resume);
        // A layout without the audio panel skips the listeners; the setters below also check their
        // views for null.
        if (audioPlayButton == null) {
            return;
        }
        // The tap only goes to the page; the icon changes when the page calls refreshPlayState.
        audioPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioVideoModeUiListener != null) {
                    audioVideoModeUiListener.onPlayPauseClick();
                }
            }
        });
        // Seek bar events pass through unchanged; the page does the actual seeking in the audio
        // service.
        audioProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (audioVideoModeUiListener != null) {
                    audioVideoModeUiListener.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (audioVideoModeUiListener != null) {
                    audioVideoModeUiListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (audioVideoModeUiListener != null) {
                    audioVideoModeUiListener.onStopTrackingTouch(seekBar);
                }
            }
        });
    }

    // ==================== audio mode ====================

    /**
     * Shows the audio panel (true) or the video (false).
     *
     * @param notify also tell the page, as a tap on the mode button does
     */
    public void setAudioMode(boolean audioMode, boolean notify) {
        // Stored first, because updateModeButton and setStateAndUi below both read audioMode.
        this.audioMode = audioMode;
        if (audioRoot != null) {
            audioRoot.setVisibility(audioMode ? VISIBLE : GONE);
            // On entering audio mode the panel shows the course cover from settingBean;
            // setMusicInfo may replace it with the lesson's own cover.
            if (audioMode && EmptyUtils.isNotEmpty(settingBean.cover)) {
                Glide.with(getContext()).load(settingBean.cover).into(audioCover);
            }
        }
        updateModeButton();
        setStateAndUi(currentState);
        // notify is false when the page, or cloneParams, has already decided the mode, so the page
        // is not told about a switch it made itself.
        if (notify && audioVideoModeUiListener != null) {
            if (audioMode) {
                audioVideoModeUiListener.onAudioModeClick();
            } else {
                audioVideoModeUiListener.onVideoModeClick();
            }
        }
    }

    public boolean isAudioMode() {
        return audioMode;
    }

    /**
     * The mode button goes to the page, which moves playback between the audio service and this
     * player.
     */
    @Override
    protected void onAudioModeButtonClick() {
        // The button does not change audioMode itself; the mode changes only once the page calls
        // setAudioMode.
        if (audioVideoModeUiListener == null) {
            return;
        }
        if (audioMode) {
            audioVideoModeUiListener.onVideoModeClick();
        } else {
            audioVideoModeUiListener.onAudioModeClick();
        }
    }

    @Override
    protected void updateModeButton() {
        if (audioModeButton != null) {
            // The button shows only when settingBean.haveAudioFile is set, and its label names the
            // mode a tap switches to: "视频" in audio mode, "音频" in video mode.
            audioModeButton.setVisibility(settingBean.haveAudioFile ? VISIBLE : GONE);
            audioModeButton.setText(audioMode ? "视频" : "音频");
        }
    }

    public void setAliAudioVideoModeUiListener(AudioVideoModeUiListener listener) {
        this.audioVideoModeUiListener = listener;
    }

    /**
     * The lesson the audio service plays.
     */
    public void setMusicInfo(MusicInfo musicInfo) {
        this.musicInfo = musicInfo;
        if (audioTitle != null && musicInfo != null) {
            // The course title is preferred over the lesson title, and the lesson cover over the
            // course cover from settingBean.
            audioTitle.setText(EmptyUtils.isNotEmpty(musicInfo.courseTitle) ? musicInfo.courseTitle : musicInfo.title);
            String cover = EmptyUtils.isNotEmpty(musicInfo.cover) ? musicInfo.cover : settingBean.cover;
            if (EmptyUtils.isNotEmpty(cover)) {
                Glide.with(getContext()).load(cover).into(audioCover);
            }
        }
        // Called after every lesson change so the button matches the audio service at once.
        refreshPlayState();
    }

    /**
     * Audio progress as a whole percent.
     */
    public void setProgressText(long progress) {
        // Skipped while the user presses the bar, so page updates do not move the thumb under the
        // finger.
        if (audioProgress != null && !audioProgress.isPressed()) {
            audioProgress.setProgress((int) progress);
        }
    }

    /**
     * Audio position in milliseconds.
     */
    public void setCurrentPosition(long position) {
        // Held still while the bar is pressed, since the page writes the dragged time into this
        // view during the drag.
        if (audioCurrentText != null && (audioProgress == null || !audioProgress.isPressed())) {
            audioCurrentText.setText(Util.stringForTime((int) position));
        }
    }

    public void setBufferProgress(int percent) {
        if (audioProgress != null) {
            // Buffering shows as the secondary progress on the same bar, on the same scale as
            // setProgressText.
            audioProgress.setSecondaryProgress(percent);
        }
    }

    public void setPreparing(boolean preparing) {
        if (audioLoading != null) {
            audioLoading.setVisibility(preparing ? VISIBLE : GONE);
        }
    }

    /**
     * Shows the audio service's play state on the audio panel's button.
     */
    public void refreshPlayState() {
        if (audioPlayButton != null) {
            // Reads the app-wide AudioPlayerManager state, not this player's video state.
            audioPlayButton.setImageResource(AudioPlayerManager.isPlaying() ? R.drawable.ali_video_pause : R.drawable.ali_video_play);
        }
    }

    public void onAudioCompletion() {
        if (audioPlayButton != null) {
            // The bar is set to its max so it shows the lesson as finished.
            audioPlayButton.setImageResource(R.drawable.ali_video_play);
            audioProgress.setProgress(audioProgress.getMax());
        }
    }

    /**
     * The time text of the audio panel, which the page sets while the audio bar is dragged.
     */
    public TextView getVideoCurrentTextView() {
        return audioCurrentText;
    }

    /**
     * Shows a dragged position in the middle of the player.
     */
    public void showSeekProgress(float deltaX, String seekTime, int seekTimePosition, String totalTime, int totalTimeDuration, int progress) {
        // Only seekTime and totalTime are shown, as "seekTime/totalTime"; the other arguments are
        // not used.
        if (seekProgressText != null) {
            seekProgressText.setText(seekTime + "/" + totalTime);
            seekProgressText.setVisibility(VISIBLE);
        }
    }

    public void dismissSeekProgress() {
        if (seekProgressText != null) {
            seekProgressText.setVisibility(GONE);
        }
    }

    // ==================== last studied, progress, recommendations ====================

    /**
     * Title of the lesson studied last, shown on the player until playback starts.
     */
    public void setLastResumeText(String title) {
        lastResumeTitle = title;
        if (lastResumeText != null) {
            lastResumeText.setText("上次学到：" + title);
            // Shown only for a non-empty title while currentState is 0 or below; setStateAndUi
            // applies the same rule and also hides it in audio mode.
            lastResumeText.setVisibility(EmptyUtils.isNotEmpty(title) && currentState <= 0 ? VISIBLE : GONE);
        }
    }

    public void setAliVideoProgressListener(AliVideoProgressListener listener) {
        this.videoProgressListener = listener;
    }

    @Override
    protected void onProgressUpdate(int percent, int secProgress, int position, int duration) {
        if (videoProgressListener != null) {
            videoProgressListener.onProgress(percent, secProgress, position, duration);
        }
    }

    /**
     * A listener shows the recommendation button; null hides it.
     */
    public void setLaoYuTuijianListener(LaoYuTuijianListener listener) {
        this.laoYuTuijianListener = listener;
        // Visibility follows whether a listener is set; setStateAndUi applies the same rule again
        // after each state change.
        if (recommendButton != null) {
            recommendButton.setVisibility(listener != null ? VISIBLE : GONE);
        }
    }

    @Override
    protected void onRecommendButtonClick() {
        if (laoYuTuijianListener != null) {
            laoYuTuijianListener.onShow();
        }
    }

    /**
     * A recommendation was picked: the panel closes and full screen ends, since another page
     * opens.
     */
    public void onRecommendItemClick() {
        // The panel is dismissed only when the listener reports that it is showing.
        if (laoYuTuijianListener != null && laoYuTuijianListener.isShowing()) {
            laoYuTuijianListener.onDismiss();
        }
        exitFullscreen();
    }

    @Override
    protected void onFirstPlay() {
        // The base class's first-play hook hands listBean and this player to videoAllCallBack.
        if (videoAllCallBack != null) {
            videoAllCallBack.onShowRecommend(listBean, this);
        }
    }

    // ==================== UI ====================

    @Override
    protected void setStateAndUi(int state) {
        // The base class runs first, so the visibility set below overrides it.
        super.setStateAndUi(state);
        if (lastResumeText != null) {
            // Uses the state passed in, which may differ from currentState during this call.
            lastResumeText.setVisibility(EmptyUtils.isNotEmpty(lastResumeTitle) && state <= 0 && !audioMode ? VISIBLE : GONE);
        }
        if (audioMode && startButton != null) {
            // The audio panel has its own controls; the video ones would act on no video.
            startButton.setVisibility(GONE);
            bottomBar.setVisibility(GONE);
            thumbImage.setVisibility(GONE);
        }
        if (recommendButton != null) {
            recommendButton.setVisibility(laoYuTuijianListener != null ? VISIBLE : GONE);
        }
    }

    @Override
    protected void showControls(boolean show) {
        super.showControls(show);
        // The base class's control toggling would show the video bar again, so audio mode hides it
        // after every call.
        if (audioMode && bottomBar != null) {
            bottomBar.setVisibility(GONE);
            startButton.setVisibility(GONE);
        }
    }

    @Override
    protected void cloneParams(AliBaseVideoPlayer from, AliBaseVideoPlayer to) {
        // The base class copies its own fields first, then the audio fields are carried over when
        // both players are of this type.
        super.cloneParams(from, to);
        if (from instanceof AliLaoYuVideoPlayer && to instanceof AliLaoYuVideoPlayer) {
            AliLaoYuVideoPlayer source = (AliLaoYuVideoPlayer) from;
            AliLaoYuVideoPlayer target = (AliLaoYuVideoPlayer) to;
            // Assigned directly, without notifying anyone, before setAudioMode runs below.
            target.audioVideoModeUiListener = source.audioVideoModeUiListener;
            target.videoProgressListener = source.videoProgressListener;
            target.setLastResumeText(source.lastResumeTitle);
            target.setLaoYuTuijianListener(source.laoYuTuijianListener);
            // notify is false so that the copy does not report a mode switch to the page.
            target.setAudioMode(source.audioMode, false);
            // setMusicInfo runs last so that the lesson cover replaces the course cover that
            // setAudioMode may have loaded; without source lesson info the target keeps its own.
            if (source.musicInfo != null) {
                target.setMusicInfo(source.musicInfo);
            }
        }
    }
}
