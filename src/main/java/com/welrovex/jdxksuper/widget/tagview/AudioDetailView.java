/*
 * Inflates the audio block's layout into itself and keeps its cover, title, length and button
 * views. setMusic stores the track and its list and fills in the views. A tap pauses, resumes or
 * starts playback through the static AudioPlayerManager, and each path ends in updatePlayState.
 * The block counts as current when the player's track has the same url, so its look follows the
 * player rather than a flag kept here.
 */
package com.welrovex.jdxksuper.widget.tagview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.bean.MusicInfo;
import com.welrovex.jdxksuper.util.DateUtils;
import com.welrovex.jdxksuper.widget.audio.AudioPlayerManager;
import com.welrovex.jdxksuper.widget.audio.MusicStateListener;

import java.util.ArrayList;

/**
 * An audio block of a recommendation page: cover, title, length and a play / pause button. Its
 * track plays within the page's list of audio blocks, so the player goes on to the next block.
 * While attached to a BaseActivity it follows the player's state.
 */
public class AudioDetailView extends FrameLayout implements MusicStateListener {

    private final ImageView coverImage;
    private final TextView titleText;
    private final TextView durationText;
    private final TextView playButton;
    private MusicInfo music;
    private ArrayList<MusicInfo> musicList;

    public AudioDetailView(Context context) {
        this(context, null);
    }

    public AudioDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.view_audio_detail, this);
        coverImage = (ImageView) findViewById(R.id.vad_iv_cover);
        titleText = (TextView) findViewById(R.id.vad_tv_title);
        durationText = (TextView) findViewById(R.id.vad_tv_duration);
        playButton = (TextView) findViewById(R.id.vad_tv_play);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
    }

    /**
     * Shows music, which plays within musicList.
     */
    public void setMusic(MusicInfo music, ArrayList<MusicInfo> musicList) {
        this.music = music;
        this.musicList = musicList;
        // A null track clears the fields, but the views keep what they showed before, and taps
        // then do nothing.
        if (music == null) {
            return;
        }
        titleText.setText(music.title);
        // duration is taken as seconds, so 90 becomes 90000 ms; the long multiply keeps large
        // values from overflowing int. Zero or less shows no length.
        durationText.setText(music.duration > 0 ? DateUtils.formatDuration(music.duration * 1000L) : "");
        // Without a cover url the image view keeps its earlier picture.
        if (EmptyUtils.isNotEmpty(music.cover)) {
            Glide.with(getContext()).load(music.cover).into(coverImage);
        }
        updatePlayState();
    }

    private boolean isCurrent() {
        MusicInfo current = AudioPlayerManager.getCurrentMusic();
        // Matching by url means another MusicInfo with the same url counts as this block's track;
        // a current track with a null url never matches.
        return music != null && current != null && current.url != null && current.url.equals(music.url);
    }

    private void togglePlay() {
        if (music == null) {
            return;
        }
        if (isCurrent()) {
            if (AudioPlayerManager.isPlaying()) {
                AudioPlayerManager.pause();
            } else {
                AudioPlayerManager.resume();
            }
        } else {
            // indexOf relies on MusicInfo's equals. When the track is not in the list, or there is
            // no list, a one-item list is played instead; otherwise musicList itself goes to the
            // player with this block's index.
            ArrayList<MusicInfo> list = EmptyUtils.isNotEmpty(musicList) ? musicList : new ArrayList<MusicInfo>();
            int index = list.indexOf(music);
            if (index < 0) {
                list = new ArrayList<>();
                list.add(music);
                index = 0;
            }
            AudioPlayerManager.playList(list, index);
        }
        // Refreshes right away, without waiting for the player's callbacks.
        updatePlayState();
    }

    private void updatePlayState() {
        boolean playing = isCurrent() && AudioPlayerManager.isPlaying();
        playButton.setText(playing ? "暂停" : "播放");
        titleText.setTextColor(isCurrent() ? Color.parseColor("#0099ff") : Color.parseColor("#333333"));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a BaseActivity relays player events; under another context the block updates only
        // on its own taps and on attach.
        if (getContext() instanceof BaseActivity) {
            ((BaseActivity) getContext()).setMusicStateListenerListener(this);
        }
        // Catches up with changes made while the block was detached.
        updatePlayState();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (getContext() instanceof BaseActivity) {
            ((BaseActivity) getContext()).removeMusicStateListenerListener(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onMetaChanged() {
        updatePlayState();
    }

    @Override
    public void onQueueChanged() {
    }

    @Override
    public void onPlayStateChanged() {
        updatePlayState();
    }

    @Override
    public void onBookVerifySuccess(long courseId) {
    }

    @Override
    public void onPreparing(boolean isPreparing) {
        updatePlayState();
    }

    @Override
    public void onLoading() {
    }

    @Override
    public void onAudioCompletion() {
        updatePlayState();
    }

    @Override
    public void onOpenCurrentMusic() {
    }
}
