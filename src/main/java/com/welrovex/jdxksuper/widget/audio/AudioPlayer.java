/*
 * Wraps one IjkMediaPlayer for the media service: playMusic builds a new player for a URL,
 * onPrepared restores a saved position, and playback only begins when message 1, posted by
 * schedulePlay, reaches handleMessage after preparation. saveAndRelease runs before every new load
 * and on stop, saving the position and sending analytics before the player is released. Two
 * CountdownTimers run beside playback: a points timer whose finish submits points, and a sleep
 * timer (15, 30 or 60 minutes) that pauses the service. Progress, points-timer ticks and
 * sleep-timer ticks reach remote clients through three RemoteCallbackLists.
 */
package com.welrovex.jdxksuper.widget.audio;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.format.DateUtils;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.MusicServiceCallback;
import com.welrovex.jdxksuper.PlaybackListener;
import com.welrovex.jdxksuper.PlaybackTimeCallback;
import com.welrovex.jdxksuper.bean.AudioDataPositionBean;
import com.welrovex.jdxksuper.bean.MusicInfo;
import com.welrovex.jdxksuper.global.GlobalHandlers;
import com.welrovex.jdxksuper.callback.MessageCallback;
import com.welrovex.jdxksuper.net.data.GetStudyRecordUploadData;
import com.welrovex.jdxksuper.timer.CountdownTimer;
import com.welrovex.jdxksuper.util.JsonUtils;
import com.welrovex.jdxksuper.util.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Messages posted to messageHandler arrive in handleMessage, because the handler is built with
 * this player as its MessageCallback; the external handler set through setHandler gets separate
 * codes on completion and error.
 */
public class AudioPlayer implements MessageCallback, CountdownTimer.CountdownListener, IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener,IMediaPlayer.OnBufferingUpdateListener {
    /**
     * Holds the result of the last prepare call made by playMusic; stopPlayback clears it.
     */
    private boolean loaded = false;
    /**
     * Set only by onCompletion and cleared by saveAndRelease, so it is saved as the completion
     * flag of the position entry for the track that just ended.
     */
    public boolean completed;
    /**
     * True only between onPrepared and the next saveAndRelease; getDuration, getPosition and the
     * start logic in handleMessage all depend on it.
     */
    private boolean prepared = false;
    /**
     * Together with musicInfo.courseId, forms the key for the saved-position cache and the
     * playback prefs.
     */
    private String mediaUrl = "";
    private MusicInfo musicInfo;
    private Handler handler;
    private final GlobalHandlers.ActivityHandler messageHandler = new GlobalHandlers.ActivityHandler(this);
    private IjkMediaPlayer mediaPlayer;
    /**
     * -1 means no pending seek; onPrepared sets it briefly while it clamps a saved position.
     */
    private long seekTarget = -1;

    private final RemoteCallbackList<MusicServiceCallback> musicCallbacks = new RemoteCallbackList<>();
    private final RemoteCallbackList<PlaybackListener> progressCallbacks = new RemoteCallbackList<>();
    private final RemoteCallbackList<PlaybackTimeCallback> timeCallbacks = new RemoteCallbackList<>();
    private final WeakReference<JDXKMediaService> serviceRef;
    /**
     * True when the prefs report the URL as cached; onBufferingUpdate then ignores player buffer
     * reports and bufferPercent stays at 100.
     */
    private boolean cached;
    /**
     * pause() clears this and saveAndRelease sets it again, so the "audioPlay" event in
     * handleMessage fires on a fresh load but not when playback resumes after a pause.
     */
    private boolean playable = true;
    /**
     * Counts down musicInfo.pointsSeconds while audio plays; its finish calls onTimerFinish on
     * this player.
     */
    private final CountdownTimer pointsTimer;
    /**
     * Sleep timer whose events go to ServiceTimerListener rather than to this player.
     */
    private final CountdownTimer sleepTimer;

    /**
     * Sleep-timer mode; -1 means no timer, and 2, 3 and 4 match the handleMessage codes that start
     * 15, 30 and 60 minute countdowns.
     */
    private int timerMode = -1;
    private long lastProgress;
    private float speed = 1.0f;
    public int bufferPercent;
    private final ServiceTimerListener timerListener;

    /**
     * The service is held only weakly, so every use of serviceRef.get() below is guarded or may
     * see null once the service is collected.
     */
    public AudioPlayer(JDXKMediaService mMediaPlayerService) {
        serviceRef = new WeakReference<>(mMediaPlayerService);
        mediaPlayer = new IjkMediaPlayer();

        pointsTimer = new CountdownTimer();
        sleepTimer = new CountdownTimer();
        timerListener = new ServiceTimerListener(mMediaPlayerService, this);
    }

    /**
     * Releases the current track, then records the new URL and info and starts an asynchronous
     * prepare. If the service reference is gone, nothing is prepared and loaded keeps its old
     * value.
     */
    public void playMusic(String url, MusicInfo musicInfo) {
        saveAndRelease();
        mediaUrl = url;
        this.musicInfo = musicInfo;
        if (EmptyUtils.isNotEmpty(serviceRef.get())) {
            // A cached track reports 100 percent buffered at once, because the player's own
            // buffering updates are then ignored.
            if (PlaybackPrefs.getInstance(serviceRef.get()).isCached(url, this.musicInfo.courseId)) {
                cached = true;
                bufferPercent = 100;
                if (EmptyUtils.isNotEmpty(serviceRef.get())) {
                    serviceRef.get().updateBufferPercent(bufferPercent);
                }
            } else {
                cached = false;
                bufferPercent = 0;
            }
            serviceRef.get().setLoading(true);
            // The URL handed to the player comes from the prefs, keyed by the original URL and
            // course id, and may differ from the URL stored in mediaUrl.
            loaded = prepare(PlaybackPrefs.getInstance(serviceRef.get()).getPlayUrl(url, this.musicInfo.courseId));
        }
    }


    /**
     * Creates a fresh player for each load and queues prepareAsync; it returns true once
     * preparation is queued and false on IOException. Success is reported later through
     * onPrepared.
     */
    private boolean prepare(String url) {
        try {
            saveAndRelease();
            mediaPlayer = new IjkMediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // With start-on-prepared at 0 the player stays idle after preparing, so playback
            // begins only when handleMessage calls start().
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", 1);
            if (EmptyUtils.isNotEmpty(serviceRef.get())) {
                mediaPlayer.setWakeMode(serviceRef.get(), PowerManager.PARTIAL_WAKE_LOCK);
                // Reapplies the saved speed to each new player; setSpeed also writes it back to
                // the prefs.
                setSpeed(PlaybackPrefs.getInstance(serviceRef.get()).getSpeed());
            }
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setHandler(Handler mHandler) {
        handler = mHandler;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isPrepared() {
        return prepared;
    }

    /**
     * The 50 ms delay lets handleMessage run case 1, which keeps re-posting itself every 700 ms
     * until onPrepared sets prepared.
     */
    public void schedulePlay() {
        messageHandler.sendEmptyMessageDelayed(1, 50);
    }

    public void stopPlayback() {
        saveAndRelease();
        loaded = false;
        prepared = false;
    }

    /**
     * The save and analytics part runs only for a prepared player with a live service; the release
     * part always runs. After it, mediaPlayer is released and must be replaced by prepare before
     * playback can continue.
     */
    public void saveAndRelease() {
        if (prepared && EmptyUtils.isNotEmpty(serviceRef.get())) {
            // In repeat mode 1 no position is stored, and any cached entry is reset with init(),
            // so onPrepared has no position to seek back to.
            if (serviceRef.get().getRepeatMode() == 1) {
                AudioDataPositionBean audioDataPositionBean = serviceRef.get().dataHelper.positionCache.getCachePos(mediaUrl, musicInfo.courseId);
                if (EmptyUtils.isNotEmpty(audioDataPositionBean)) {
                    audioDataPositionBean.init();
                }
            } else {
                AudioDataPositionBean audioDataPositionBean = new AudioDataPositionBean();
                audioDataPositionBean.currentPosition = getPosition();
                audioDataPositionBean.duration = getDuration();
                audioDataPositionBean.isComplet = completed;
                serviceRef.get().dataHelper.positionCache.addCachePos(mediaUrl, musicInfo.courseId, audioDataPositionBean);
            }
            if ("BOOK".equalsIgnoreCase(musicInfo.albumType) ||
                    "THEME_BOOK".equalsIgnoreCase(musicInfo.albumType)) {
                if (!completed) {
                    // Marks a book finished when it is nearly done but onCompletion never fired.
                    // Example: position 594000 and duration 600000 give 594000*100/600000 = 99,
                    // which counts as finished.
                    if ((getPosition() * 100 / getDuration()) >= 99) {
                        serviceRef.get().dataHelper.updateBookStatus(musicInfo.courseId, "FINISH");

                    }
                }
            }
            // Closes the play-time span that trackPlayTime(true) opened in handleMessage.
            trackPlayTime(false);
        }
        // Drops a pending start message, so a message queued for the old player cannot start the
        // next one.
        messageHandler.removeMessages(1);
        mediaPlayer.reset();
        mediaPlayer.release();
        prepared = false;
        completed = false;
        pointsTimer.cancel();
        stopProgressUpdates();
        lastProgress = 0L;
        playable = true;
        if (EmptyUtils.isNotEmpty(serviceRef.get())) {
            serviceRef.get().completionFlag = false;
        }
    }

    /**
     * Sends the "audioPlayTime" event either as a bare start marker or as an end marker with JSON
     * details. The details hold a content label for AUDIO, BOOK/THEME_BOOK or
     * RECOMMEND/THEME_RECOMMEND albums (other types get no content key), a type label that
     * separates FREE from every other type, and the album and lesson titles.
     */
    private void trackPlayTime(boolean start) {
        if (EmptyUtils.isEmpty(serviceRef.get())) {
            return;
        }
        if (start) {
            serviceRef.get().reportEvent("audioPlayTime", null, "start");
        } else {
            try {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                if ("AUDIO".equalsIgnoreCase(musicInfo.albumType)) {
                    hashMap.put("content", "课程");
                } else if ("BOOK".equalsIgnoreCase(musicInfo.albumType) ||
                        "THEME_BOOK".equalsIgnoreCase(musicInfo.albumType)) {
                    hashMap.put("content", "听好书");
                } else if ("RECOMMEND".equalsIgnoreCase(musicInfo.albumType) ||
                        "THEME_RECOMMEND".equalsIgnoreCase(musicInfo.albumType)) {
                    hashMap.put("content", "推荐页");
                }
                if ("FREE".equalsIgnoreCase(musicInfo.albumType)) {
                    hashMap.put("type", "免费专栏");
                } else {
                    hashMap.put("type", "普通课");
                }
                hashMap.put("album_name", musicInfo.albumTitle);
                hashMap.put("lesson_name", musicInfo.courseTitle);

                serviceRef.get().reportEvent("audioPlayTime", JsonUtils.toJson(hashMap), "end");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears playable, ends the play-time span and pauses rather than cancels the points timer, so
     * the next start in handleMessage resumes its remaining time instead of starting a new
     * countdown.
     */
    public void pause() {
        playable = false;
        trackPlayTime(false);
        messageHandler.removeMessages(1);
        mediaPlayer.pause();
        pointsTimer.pause();
        stopProgressUpdates();
    }

    /**
     * Returns 0 before preparation, so callers dividing by it must check for zero, as
     * notifyProgress does.
     */
    public long getDuration() {
        if (prepared) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    public long getPosition() {
        if (prepared) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * The position is cast to int milliseconds, so values above Integer.MAX_VALUE wrap; the
     * argument is returned unchanged.
     */
    public long seekTo(long whereto) {
        mediaPlayer.seekTo((int) whereto);
        return whereto;
    }

    /**
     * 设置当前播放的倍速
     */
    public void setSpeed(float speed) {
        // Saves the speed in the prefs as well, so prepare applies it again to the next track's
        // player.
        mediaPlayer.setSpeed(speed);
        PlaybackPrefs.getInstance(serviceRef.get()).saveSpeed(speed);
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
    }

    public void setVolume(float vol) {
        mediaPlayer.setVolume(vol, vol);
    }

    public int getAudioSessionId() {
        return mediaPlayer.getAudioSessionId();
    }


    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        prepared = true;
        if (EmptyUtils.isNotEmpty(serviceRef.get())) {
            AudioDataPositionBean audioDataPositionBean = serviceRef.get().dataHelper.positionCache.getCachePos(mediaUrl, musicInfo.courseId);
            if (EmptyUtils.isNotEmpty(audioDataPositionBean)) {
                // A track saved as complete is reset with init() and plays from the beginning
                // rather than seeking to its end.
                if (audioDataPositionBean.isComplet) {
                    audioDataPositionBean.init();
                } else {
                    seekTarget = audioDataPositionBean.currentPosition;
                    if (seekTarget != -1) {
                        long mDuration = getDuration();
                        // Clamps the target into the track. Example: a saved 125000 against a
                        // duration of 120000 becomes 117000, three seconds before the end, and a
                        // negative value becomes 0.
                        if (seekTarget >= mDuration) {
                            seekTarget = mDuration - 3000;
                        } else if (seekTarget < 0) {
                            seekTarget = 0;
                        }
                        seekTo(seekTarget);
                        seekTarget = -1;
                    }
                }
            }
            serviceRef.get().setLoading(false);
            serviceRef.get().notifyChange("com.welrovex.jdxksuper.metachanged");
        }
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        serviceRef.get().wakeLock.acquire(30000L);
        stopProgressUpdates();
        // Passing true forces the reported progress to 100 even if position and duration differ
        // slightly at the end.
        notifyProgress(true);
        if (EmptyUtils.isNotEmpty(serviceRef.get())) {
            completed = true;
            serviceRef.get().onPlayCompleted();
            if ("BOOK".equalsIgnoreCase(musicInfo.albumType) ||
                    "THEME_BOOK".equalsIgnoreCase(musicInfo.albumType)) {
                serviceRef.get().dataHelper.updateBookStatus(musicInfo.courseId, "FINISH");
            }
            /*上报播放结束事件*/
            try {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                if ("AUDIO".equalsIgnoreCase(musicInfo.albumType)) {
                    hashMap.put("content", "课程");
                } else if ("BOOK".equalsIgnoreCase(musicInfo.albumType) ||
                        "THEME_BOOK".equalsIgnoreCase(musicInfo.albumType)) {
                    hashMap.put("content", "听好书");
                } else if ("RECOMMEND".equalsIgnoreCase(musicInfo.albumType) ||
                        "THEME_RECOMMEND".equalsIgnoreCase(musicInfo.albumType)) {
                    hashMap.put("content", "推荐页");
                }
                if ("FREE".equalsIgnoreCase(musicInfo.albumType)) {
                    hashMap.put("type", "免费专栏");
                } else {
                    hashMap.put("type", "普通课");
                }
                hashMap.put("album_name", musicInfo.albumTitle);
                hashMap.put("lesson_name", musicInfo.courseTitle);
                serviceRef.get().reportEvent("audioEnd", JsonUtils.toJson(hashMap), null);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        handler.sendEmptyMessage(1);
        handler.sendEmptyMessage(3);
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
        Logger.log("JDXKMediaService", "Music Server Error what: " + i + " extra: " + i1);
        if (i == 38 || i == -38) {
            /*do nothing*/
        } else {
            stopPlayback();
            handler.sendEmptyMessageDelayed(4, 2000);
        }
        return true;
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {
        // Zero percent updates are skipped, so the shown buffer level does not fall back to 0;
        // cached tracks keep 100.
        if (!cached && (i != 0)) {
            if (EmptyUtils.isNotEmpty(serviceRef.get())) {
                serviceRef.get().updateBufferPercent(i);
            }
            bufferPercent = i;
        }
    }

    /**
     * Points are tracked only when a track with a points token is loaded, the service is alive and
     * the verify cache holds no entry for the course.
     */
    private boolean canTrackPoints() {
        return EmptyUtils.isNotEmpty(musicInfo)
                && EmptyUtils.isNotEmpty(musicInfo.pointsToken)
                && EmptyUtils.isNotEmpty(serviceRef.get())
                && EmptyUtils.isEmpty(serviceRef.get().dataHelper.verifyCache.getBookVerify(musicInfo.courseId));
    }

    @Override
    public void handleMessage(Message msg) {
        // Code 0 is the progress loop, 1 starts playback once prepared, and 2 to 4 start the sleep
        // timer.
        switch (msg.what) {
            case 0:
                notifyProgress(false);
                // Re-posts itself every 600 ms until stopProgressUpdates removes code 0.
                messageHandler.sendEmptyMessageDelayed(0, 600L);
                break;
            case 1: {
                if (prepared) {
                    // A pause requested while loading is honoured here: progress and a pause
                    // broadcast go out, the flag is cleared and the player is not started.
                    if (EmptyUtils.isNotEmpty(serviceRef.get()) && serviceRef.get().pausePending) {
                        /*update course Progress*/
                        notifyProgress(false);
                        serviceRef.get().notifyChange("com.welrovex.jdxksuper.pause");
                        serviceRef.get().setPausePending(false);
                    } else {
                        mediaPlayer.start();
                        startProgressUpdates();
                        // A paused timer keeps its remaining time and listener and just resumes; a
                        // stopped one is set to pointsSeconds * 1000 ms, e.g. 60 seconds becomes
                        // 60000.
                        if (canTrackPoints() && !pointsTimer.isRunning()) {
                            if (!pointsTimer.isPaused()) {
                                pointsTimer.setMillisInFuture(musicInfo.pointsSeconds * 1000L);
                                pointsTimer.setListener(this);
                            }
                            pointsTimer.start();
                        }
                        // 开始播放的时候计时
                        trackPlayTime(true);
                    }
                    // The study record upload runs on the pause-pending branch as well. VIDEO
                    // albums send albumId as liveId with videoIndex, and every album type other
                    // than the two RECOMMEND types sends albumId and courseId as AUDIO.
                    if (EmptyUtils.isNotEmpty(serviceRef.get())) {
                        if ("VIDEO".equalsIgnoreCase(musicInfo.albumType)) {
                            //update play process
                            GetStudyRecordUploadData getStudyRecordUploadData = new GetStudyRecordUploadData();
                            getStudyRecordUploadData.targetType = "VIDEO";
                            getStudyRecordUploadData.liveId = musicInfo.albumId;
                            getStudyRecordUploadData.indexId = musicInfo.videoIndex;
                            serviceRef.get().dataHelper.uploadStudyRecord(getStudyRecordUploadData);
                        } else if (!"RECOMMEND".equalsIgnoreCase(musicInfo.albumType) &&
                                !"THEME_RECOMMEND".equalsIgnoreCase(musicInfo.albumType)) {
                            //update audio process
                            GetStudyRecordUploadData getStudyRecordUploadData = new GetStudyRecordUploadData();
                            getStudyRecordUploadData.targetType = "AUDIO";
                            getStudyRecordUploadData.albumId = musicInfo.albumId;
                            getStudyRecordUploadData.courseId = musicInfo.courseId;
                            serviceRef.get().dataHelper.uploadStudyRecord(getStudyRecordUploadData);
                        }
                    }
                    /*添加MP3播放开始事件*/
                    if (isPlayable() && EmptyUtils.isNotEmpty(serviceRef.get())) {
                        try {
                            HashMap<String, String> hashMap = new HashMap<String, String>();
                            if ("AUDIO".equalsIgnoreCase(musicInfo.albumType)) {
                                hashMap.put("content", "课程");
                            } else if ("BOOK".equalsIgnoreCase(musicInfo.albumType) ||
                                    "THEME_BOOK".equalsIgnoreCase(musicInfo.albumType)) {
                                hashMap.put("content", "听好书");
                            } else if ("RECOMMEND".equalsIgnoreCase(musicInfo.albumType) ||
                                    "THEME_RECOMMEND".equalsIgnoreCase(musicInfo.albumType)) {
                                hashMap.put("content", "推荐页");
                            }
                            if ("FREE".equalsIgnoreCase(musicInfo.albumType)) {
                                hashMap.put("type", "免费专栏");
                            } else {
                                hashMap.put("type", "普通课");
                            }
                            hashMap.put("album_name", musicInfo.albumTitle);
                            hashMap.put("lesson_name", musicInfo.courseTitle);

                            serviceRef.get().reportEvent("audioPlay", JsonUtils.toJson(hashMap), null);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                    // Loading ends here too, as onPrepared already did, so clients that missed the
                    // earlier metachanged broadcast still get the change.
                    if (EmptyUtils.isNotEmpty(serviceRef.get())) {
                        serviceRef.get().setLoading(false);
                        serviceRef.get().notifyChange("com.welrovex.jdxksuper.change_music");
                        serviceRef.get().notifyChange("com.welrovex.jdxksuper.metachanged");
                    }
                } else {
                    // Not prepared yet, so the start is retried every 700 ms until onPrepared runs
                    // or saveAndRelease removes code 1.
                    messageHandler.sendEmptyMessageDelayed(1, 700L);
                }
            }
            break;
            case 2:
                // Cases 2, 3 and 4 differ only in duration; each replaces the sleep timer's length
                // and listener before starting it.
                sleepTimer.setMillisInFuture(15 * DateUtils.MINUTE_IN_MILLIS);
                sleepTimer.setListener(timerListener);
                sleepTimer.start();
                break;
            case 3:
                sleepTimer.setMillisInFuture(30 * DateUtils.MINUTE_IN_MILLIS);
                sleepTimer.setListener(timerListener);
                sleepTimer.start();
                break;
            case 4:
                sleepTimer.setMillisInFuture(60 * DateUtils.MINUTE_IN_MILLIS);
                sleepTimer.setListener(timerListener);
                sleepTimer.start();
                break;
            default:
                break;
        }
    }

    @Override
    public void onTimerTick(long millisUntilFinished) {
        // 通知page
        if (EmptyUtils.isNotEmpty(musicCallbacks)) {
            final int count = musicCallbacks.beginBroadcast();
            for (int i = 0; i < count; i++) {
                final MusicServiceCallback listener = musicCallbacks.getBroadcastItem(i);
                try {
                    listener.onTick(millisUntilFinished);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            musicCallbacks.finishBroadcast();
        }
    }

    @Override
    public void onTimerFinish() {
        if (EmptyUtils.isNotEmpty(serviceRef.get()) && canTrackPoints()) {
            serviceRef.get().dataHelper.submitPoints(musicInfo);
        } // 通知page
        if (EmptyUtils.isNotEmpty(musicCallbacks)) {
            final int count = musicCallbacks.beginBroadcast();
            for (int i = 0; i < count; i++) {
                final MusicServiceCallback listener = musicCallbacks.getBroadcastItem(i);
                try {
                    listener.onFinish();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            musicCallbacks.finishBroadcast();
        }
    }

    public void stopProgressUpdates() {
        messageHandler.removeMessages(0);
    }

    /**
     * Removing code 0 first keeps a single 600 ms progress loop running even if this is called
     * repeatedly.
     */
    public void startProgressUpdates() {
        stopProgressUpdates();
        messageHandler.sendEmptyMessage(0);
    }

    /**
     * Computes whole-number percent progress and stores it in lastProgress. Example: position
     * 45000 of 180000 gives 25; a zero duration, as before preparation, gives 0.
     */
    private void notifyProgress(boolean isComplete) {
        final long position = getPosition();
        final long duration = getDuration();
        final long progress = isComplete ? 100 :
                duration == 0 ? 0 : position * 100 / duration;
        lastProgress = progress;
        if (EmptyUtils.isNotEmpty(progressCallbacks)) {
            final int count = progressCallbacks.beginBroadcast();
            for (int i = 0; i < count; i++) {
                final PlaybackListener listener = progressCallbacks.getBroadcastItem(i);
                try {
                    listener.onProgress(progress);
                } catch (RemoteException error) {
                    error.printStackTrace();
                }
            }
            progressCallbacks.finishBroadcast();
        }
    }

    /**
     * Null callbacks are ignored by all three register and unregister pairs.
     */
    public void registerMusicCallback(MusicServiceCallback callback) {
        if (EmptyUtils.isEmpty(callback)) {
            return;
        } else {
            musicCallbacks.register(callback);
        }
    }

    public void unregisterMusicCallback(MusicServiceCallback callback) {
        if (EmptyUtils.isEmpty(callback)) {
            return;
        }
        musicCallbacks.unregister(callback);
    }

    public void registerProgressCallback(PlaybackListener callback) {
        if (EmptyUtils.isEmpty(callback)) {
            return;
        } else {
            progressCallbacks.register(callback);
        }
    }

    public void unregisterProgressCallback(PlaybackListener callback) {
        if (EmptyUtils.isEmpty(callback)) {
            return;
        }
        progressCallbacks.unregister(callback);
    }

    public void registerTimeCallback(PlaybackTimeCallback callback) {
        if (EmptyUtils.isEmpty(callback)) {
            return;
        } else {
            timeCallbacks.register(callback);
        }
    }

    public void unregisterTimeCallback(PlaybackTimeCallback callback) {
        if (EmptyUtils.isEmpty(callback)) {
            return;
        }
        timeCallbacks.unregister(callback);
    }

    public long getLastProgress() {
        return lastProgress;
    }

    /**
     * After kill() the lists stop broadcasting, and later register calls on them no longer add
     * callbacks.
     */
    public void killCallbacks() {
        progressCallbacks.kill();
        musicCallbacks.kill();
        timeCallbacks.kill();
    }

    /**
     * True while the points timer is running or paused and the verify cache holds no entry for the
     * current course; musicInfo must be set before this is called.
     */
    public boolean isPointsTrackingActive() {
        return (pointsTimer.isPaused() || pointsTimer.isRunning()) && EmptyUtils.isNotEmpty(serviceRef.get()) && EmptyUtils
                .isEmpty(serviceRef.get().dataHelper.verifyCache.getBookVerify(musicInfo.courseId));
    }

    public boolean isPlayable() {
        return playable;
    }

    /**
     * Returns the points timer's remaining time.
     */
    public long getPointsElapsed() {
        return pointsTimer.getRemainingTime();
    }


    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
        if (EmptyUtils.isEmpty(serviceRef.get())) {
            return false;
        }

        if (i == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
            if (EmptyUtils.isNotEmpty(serviceRef.get()) && serviceRef.get().isPlaying()) {
                serviceRef.get().setBuffering(true);
            }
        } else if (i == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
            if (EmptyUtils.isNotEmpty(serviceRef.get())) {
                serviceRef.get().setBuffering(false);
            }
        }
        return false;
    }

    /**
     * Static and holding both objects weakly, so a running sleep timer does not keep the service
     * or player alive.
     */
    private static class ServiceTimerListener implements CountdownTimer.CountdownListener {

        private final WeakReference<JDXKMediaService> serviceRef;

        private final WeakReference<AudioPlayer> playerRef;

        public ServiceTimerListener(JDXKMediaService musicService, AudioPlayer player) {
            serviceRef = new WeakReference<>(musicService);
            playerRef = new WeakReference<>(player);
        }

        @Override
        public void onTimerTick(long millisUntilFinished) {
            if (!EmptyUtils.isNotEmpty(playerRef.get())) {
                return;
            }
            if (EmptyUtils.isNotEmpty(playerRef.get().timeCallbacks)) {
                final int count = playerRef.get().timeCallbacks.beginBroadcast();
                for (int i = 0; i < count; i++) {
                    final PlaybackTimeCallback listener = playerRef.get().timeCallbacks.getBroadcastItem(i);
                    try {
                        listener.onTick(millisUntilFinished);
                    } catch (RemoteException error) {
                        error.printStackTrace();
                    }
                }
                playerRef.get().timeCallbacks.finishBroadcast();
            }
        }

        @Override
        public void onTimerFinish() {
            // 通知service
            if (EmptyUtils.isNotEmpty(serviceRef.get())) {
                serviceRef.get().pausePlayback();
                serviceRef.get().notifyChange("com.welrovex.jdxksuper.pause");
                serviceRef.get().onSleepTimerFinished();
            }
            if (EmptyUtils.isNotEmpty(playerRef.get()) && EmptyUtils.isNotEmpty(playerRef.get().timeCallbacks)) {
                final int count = playerRef.get().timeCallbacks.beginBroadcast();
                for (int i = 0; i < count; i++) {
                    final PlaybackTimeCallback listener = playerRef.get().timeCallbacks.getBroadcastItem(i);
                    try {
                        listener.onFinish();
                    } catch (RemoteException error) {
                        error.printStackTrace();
                    }
                }
                playerRef.get().timeCallbacks.finishBroadcast();
            }
        }
    }

    public int getTimerMode() {
        return timerMode;
    }

    /**
     * Choosing the current mode again is a no-op and does not restart its countdown. Any other
     * choice cancels the running timer first; modes other than 2, 3 and 4 leave no timer running.
     */
    public void setTimerMode(int timerMode) {
        if (this.timerMode == timerMode) {
            return;
        }
        resetTimer();
        this.timerMode = timerMode;
        switch (this.timerMode) {
            case 2:
                messageHandler.sendEmptyMessage(2);
                break;
            case 3:
                messageHandler.sendEmptyMessage(3);
                break;
            case 4:
                messageHandler.sendEmptyMessage(4);
                break;
            /*no timer*/
            default:
                break;
        }
    }

    /**
     * Reads the sleep timer's remaining time, whether or not a timer mode is set.
     */
    public long getSleepTimeLeft() {
        return sleepTimer.getRemainingTime();
    }

    /**
     * Cancels the sleep timer and returns the mode to -1, so the next setTimerMode call with any
     * of 2, 3 or 4 starts a countdown.
     */
    public void resetTimer() {
        sleepTimer.cancel();
        timerMode = -1;
    }
}
