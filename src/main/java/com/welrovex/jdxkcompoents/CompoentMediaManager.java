/*
 * Plays one audio source at a time through a single shared AndroidMediaPlayer and reports
 * progress, start, stop, error and completion to one OnProgressUpdataListener. start() either
 * resumes the same prepared path or throws the player away, builds a new one and calls reSet,
 * which sets the data source, requests audio focus and calls prepareAsync. onPrepared then starts
 * playback and a 20 ms Timer whose messages reach the main-thread handler, which calls
 * pulishMediaProgress. The static path and the isPrepare and prepared flags are shared by all
 * these callbacks. stop() and destory() clear both path and the listener.
 */
package com.welrovex.jdxkcompoents;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxkcompoents.utils.Util;

import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class CompoentMediaManager implements IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnPreparedListener {
    /**
     * Message code the timer posts; handleMessage ignores any other code.
     */
    private static final int UPDATE_PROGRESS = 8888;
    private static CompoentMediaManager instance;
    /**
     * Static and shared; initMediaPlayer replaces it each time start() loads a new source, and
     * also when pause() or reSet() catch an exception.
     */
    private static AndroidMediaPlayer mMediaPlayer;
    /**
     * True from just before prepareAsync until onPrepared, onError, stop, pause or destory clears
     * it; onPrepared ignores a preparation that finishes after it was cleared.
     */
    private static boolean isPrepare;

    private Timer mTimer;
    private TimerTask mTimerTask;

    private MEDIA tag = MEDIA.EXERCISE;
    private boolean isTrackingTouch = false;
    private boolean isRecording = false;

    /**
     * Source last given to reSet; start() compares against it to choose resume or reload, and
     * stop/destory set it to "" so the next real path reloads.
     */
    private static String path;
    /**
     * 1 means path is parsed as a Uri and opened through the Context; any other value passes the
     * string straight to setDataSource.
     */
    private int mode = 0;
    private AudioManager audioManager;
    private OnProgressUpdataListener mOnProgressUpdataListener;
    /**
     * True from onPrepared until the next reSet, onError, destory, or pause() of a player that was
     * not playing; it gates seekTo, setIsTrackingTouch and the resume branch in start().
     */
    private boolean prepared = false;

    /**
     * Bound to the main looper, so listener callbacks triggered from the Timer thread run on the
     * main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // The null checks cover messages still queued after stop() has dropped the listener;
            // the isPlaying check suppresses updates while paused, since pause() leaves the timer
            // running.
            if (msg.what == UPDATE_PROGRESS && mOnProgressUpdataListener != null && mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying()) {
                    pulishMediaProgress();
                }

            }
        }
    };

    private CompoentMediaManager() {
        initMediaPlayer();
        registeListener();
    }

    public static synchronized CompoentMediaManager getInstance() {
        if (instance == null) {
            instance = new CompoentMediaManager();
        }
        if (mMediaPlayer == null) {
            instance.registeListener();
        }
        return instance;
    }

    private void initMediaPlayer() {
        mMediaPlayer = new AndroidMediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
    }


    /**
     * Progress is per mille: 30000 ms played of 120000 ms gives 250, sent with the duration in ms.
     */
    protected void pulishMediaProgress() {
        int currentPos = (int) mMediaPlayer.getCurrentPosition();
        int totalPos = (int) mMediaPlayer.getDuration();
        double percent = (1.0 * currentPos / totalPos) * 1000;
        if (mOnProgressUpdataListener != null) {
            mOnProgressUpdataListener.onProgressUpdate((int) percent, totalPos);
        }
    }


    /**
     * Set only when backgrounding paused an active playback, so returning to the foreground
     * restarts only what it paused.
     */
    private boolean backgroundPause = false;

    public void onAppBackToBackground() {
        boolean isPlaying = false;
        try {
            isPlaying = mMediaPlayer.isPlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mMediaPlayer != null && isPlaying) {
            if (mOnProgressUpdataListener != null) {
                mOnProgressUpdataListener.onStop();
            }
            // pause() keeps path and prepared, so the start() on return resumes in place instead
            // of reloading.
            pause();
            backgroundPause = true;
        }
    }

    public void onAppBackToFroeground() {
        if (backgroundPause && path != null) {
            start(path, mOnProgressUpdataListener, mode);
            if (mOnProgressUpdataListener != null) {
                mOnProgressUpdataListener.onStart();
            }
        }

        backgroundPause = false;
    }

    /**
     * Stops without releasing; the listener gets onStop before being dropped, and clearing path
     * forces the next start() to reload.
     */
    public void stop() {
        isPrepare = false;

        AudioManager mAM = (AudioManager) CompoentsConfig.getContext().getSystemService(Context.AUDIO_SERVICE);
        mAM.abandonAudioFocus(mAudioFocusListener);

        try {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mOnProgressUpdataListener != null) {
                mOnProgressUpdataListener.onStop();
            }
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            path = "";
            mOnProgressUpdataListener = null;
        }

    }

    /**
     * A playing player pauses in place; otherwise it is stopped and prepared cleared so the next
     * start() reloads, and any exception replaces the player with a fresh one.
     */
    public void pause() {
        isPrepare = false;

        try {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            } else {
                prepared = false;
                mMediaPlayer.stop();
            }

        } catch (Exception e) {
            e.printStackTrace();
            mMediaPlayer = null;
            initMediaPlayer();
        }
    }

    public void start(String path, final OnProgressUpdataListener mOnProgressUpdataListener, int mode) {
        // While recording, playback is refused: the caller's listener gets onStop and a toast is
        // shown.
        if (isRecording) {
            if (mOnProgressUpdataListener != null) mOnProgressUpdataListener.onStop();
            T.showShort(CompoentsConfig.getContext(), "正在录音，请先完成录音。");
            return;
        }

        try {
            // Same path and still prepared: resume without reloading, e.g. after onCompletion has
            // seeked to 0 this replays from the start.
            if (path.equals(CompoentMediaManager.path) && prepared) {
                mMediaPlayer.start();
            } else {
                // A different listener taking over while a source is loaded first gets the old one
                // onStop through stop().
                if (this.mOnProgressUpdataListener != null && this.mOnProgressUpdataListener != mOnProgressUpdataListener && !TextUtils.isEmpty(CompoentMediaManager.path)) {
                    stop();
                }

                try {
                    if (mMediaPlayer != null) {
                        // Failures are ignored because this player is discarded on the next lines
                        // anyway.
                        mMediaPlayer.reset();
                        mMediaPlayer.release();
                    }
                } catch (Exception e) {

                }

                mMediaPlayer = null;
                initMediaPlayer();
                // Assigned after stop(), which nulls this field.
                this.mOnProgressUpdataListener = mOnProgressUpdataListener;
                reSet(path, mode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * progress is per mille of the duration: 500 on a 200000 ms track seeks to 100000 ms; returns
     * -1 without seeking when not prepared.
     */
    public int seekTo(int progress) {
        int rudu = -1;
        if (prepared) {
            double percent = (1.0 * progress / 1000);
            rudu = (int) (mMediaPlayer.getDuration() * percent);
            mMediaPlayer.seekTo(rudu);
        }
        return rudu;

    }

    private void reSet(String path, int mode) {
        prepared = false;
        try {
            if (CompoentMediaManager.path != null) {
                mMediaPlayer.reset();
            }
        } catch (Exception e) {
            e.printStackTrace();

            mMediaPlayer = null;
            initMediaPlayer();
        }

        // path and mode are recorded before setDataSource, so they stay set even if loading fails
        // below.
        CompoentMediaManager.path = path;
        this.mode = mode;
        try {
            if (mode == 1) {
                Uri urix = Uri.parse(CompoentMediaManager.path);
                mMediaPlayer.setDataSource(CompoentsConfig.getContext(), urix);
            } else {
                mMediaPlayer.setDataSource(path);
            }

            AudioManager mAM = (AudioManager) CompoentsConfig.getContext().getSystemService(Context.AUDIO_SERVICE);
            // Losing this focus calls stop() through mAudioFocusListener.
            mAM.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            mMediaPlayer.setOnPreparedListener(this);
            // Set before prepareAsync so onPrepared, which may fire later, passes its guard.
            isPrepare = true;
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            isPrepare = false;
            // Posted: callers set their playing state right after start() returns.
            final OnProgressUpdataListener failed = mOnProgressUpdataListener;
            if (failed != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        failed.onStop();
                    }
                });
            }
        }
    }


    public void destory() {
        path = "";
        mOnProgressUpdataListener = null;
        isPrepare = false;
        this.prepared = false;
        AudioManager mAM = (AudioManager) CompoentsConfig.getContext().getSystemService(Context.AUDIO_SERVICE);
        mAM.abandonAudioFocus(mAudioFocusListener);
        if (mTimer != null) {
            mTimer.cancel();
        }
        try {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying())
                mMediaPlayer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mMediaPlayer != null) {
                // The field keeps the released player; because prepared is now false, the next
                // start() reloads and replaces it.
                mMediaPlayer.reset();
                mMediaPlayer.release();
            }
        }
    }

    public MEDIA getTag() {
        return tag;
    }

    public void setTag(MEDIA tag) {
        this.tag = tag;
    }

    /**
     * While dragging, a playing track is paused; on release start() resumes it in place because
     * path is unchanged and prepared is still true.
     */
    public void setIsTrackingTouch(boolean isTrackingTouch) {
        if (prepared) {
            if (isTrackingTouch) {
                try {
                    if (mMediaPlayer != null && mMediaPlayer.isPlaying())
                        mMediaPlayer.pause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                start(path, mOnProgressUpdataListener, mode);
            }
        }
        this.isTrackingTouch = isTrackingTouch;
    }

    public boolean isTrackingTouch() {
        return isTrackingTouch;
    }

    public void setIsRecording(boolean isRecording) {
        this.isRecording = isRecording;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    public boolean isPreparing() {
        return isPrepare;
    }

    public String getCurrentPath() {
        return path;
    }

    public void setmOnProgressUpdataListener(OnProgressUpdataListener mOnProgressUpdataListener) {
        this.mOnProgressUpdataListener = mOnProgressUpdataListener;
    }

    /**
     * Seeking to 0 keeps prepared true, so a later start() with the same path replays without
     * reloading; the listener hears onStop before onCompletion.
     */
    @Override
    public void onCompletion(IMediaPlayer mp) {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.seekTo(0);
            } catch (Exception e) {

            }
        }

        if (mOnProgressUpdataListener != null) {
            mOnProgressUpdataListener.onStop();
        }

        if (mOnProgressUpdataListener != null) {
            mOnProgressUpdataListener.onCompletion();
        }
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        if (mOnProgressUpdataListener != null) {
            mOnProgressUpdataListener.onError();
        }
        if (mp != null && (mp.isPlaying() || mp.isLooping())) {
            try {
                mp.stop();
            } catch (Exception e) {

            }
        }
        try {
            if (mMediaPlayer.isPlaying() || isPrepare) {
                try {
                    if (mMediaPlayer.isPlaying() || mMediaPlayer.isLooping())
                        mMediaPlayer.stop();
                } catch (Exception e) {

                }
                // Which toast appears depends on whether Util.getCurrentNetType returns -1.
                if (Util.getCurrentNetType(CompoentsConfig.getContext()) == -1) {
                    T.showShort(CompoentsConfig.getContext(), "网络不可用,请检查网络后重试");
                } else {
                    T.showShort(CompoentsConfig.getContext(), "播放出错了");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        prepared = false;
        isPrepare = false;

        if (mOnProgressUpdataListener != null) {
            mOnProgressUpdataListener.onStop();
        }

        // Returning true tells the player the error has been handled.
        return true;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        if (!isPrepare) {
            return;
        }
        prepared = true;
        isPrepare = false;

        // Cancelling the previous timer keeps a single timer posting progress messages.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mMediaPlayer.start();
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(UPDATE_PROGRESS);
            }
        };
        // Fires immediately and then every 20 ms, about 50 progress messages per second while the
        // timer lives.
        mTimer.schedule(mTimerTask, 0, 20);

        if (mOnProgressUpdataListener != null) {
            mOnProgressUpdataListener.onSucess();
        }
    }

    public boolean isPrepared() {
        return prepared;
    }

    public String getDataSource() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getDataSource();
        }
        return "";
    }

    /**
     * Permanent and transient loss both call stop(), which drops path and the listener, so a later
     * focus gain resumes nothing.
     */
    private final AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    stop();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    stop();
                    break;
                default:
                    break;
            }
        }
    };

    public void registeListener() {
    }

    public enum MEDIA {
        HELP, EXERCISE, CHAT
    }


    public interface OnProgressUpdataListener {
        /**
         * percent runs 0 to 1000 (per mille); duration is the track length in ms.
         */
        void onProgressUpdate(int percent, long duration);

        void onCompletion();

        void onError();

        void onStart();

        void onStop();

        void onSucess();
    }


}
