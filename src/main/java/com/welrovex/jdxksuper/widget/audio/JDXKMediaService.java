package com.welrovex.jdxksuper.widget.audio;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.MusicServiceCallback;
import com.welrovex.jdxksuper.PlaybackListener;
import com.welrovex.jdxksuper.PlaybackTimeCallback;
import com.welrovex.jdxksuper.bean.AlbumCacheBean;
import com.welrovex.jdxksuper.bean.AudioNoSerBean;
import com.welrovex.jdxksuper.bean.AudioSerBean;
import com.welrovex.jdxksuper.bean.BookVerifyBean;
import com.welrovex.jdxksuper.bean.MusicInfo;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.data.GetBookVerifyData;
import com.welrovex.jdxksuper.net.data.GetStudyRecordUploadData;
import com.welrovex.jdxksuper.util.Logger;
import com.welrovex.jdxksuper.util.PreferenceHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * The audio service: keeps the play queue and the play state, drives one {@link AudioPlayer} and
 * tells the screens about every change by broadcast (the actions BaseActivity listens to). It runs
 * in the app's process; {@link AudioPlayerManager} binds to it and calls it directly through
 * {@link LocalBinder}.
 */
public class JDXKMediaService extends Service {

    public static final String META_CHANGED = "com.welrovex.jdxksuper.metachanged";
    public static final String PLAYSTATE_CHANGED = "com.welrovex.jdxksuper.playstatechanged";
    public static final String QUEUE_CHANGED = "com.welrovex.jdxksuper.queuechanged";
    public static final String BUFFER_UP = "com.welrovex.jdxksuper.bufferup";
    public static final String LOADING = "com.welrovex.jdxksuper.loading";
    public static final String PREPAREDING = "com.welrovex.jdxksuper.prepareding";
    public static final String AUDIO_COMPLETE = "com.welrovex.jdxksuper.audiocomplete";
    public static final String NO_NEXT_AUDIO = "com.welrovex.jdxksuper.nonextaudio";
    public static final String NO_PRE_AUDIO = "com.welrovex.jdxksuper.nopreaudio";
    public static final String TIME_MODE_FINISH = "com.welrovex.jdxksuper.timemodeaudiofinish";
    public static final String START_PLAY = "com.welrovex.jdxksuper.startplay";
    public static final String BOOK_VERIFY_SUCCESS = "com.welrovex.jdxk.bookverifygetsuccessaction";
    public static final String START_STUDY = "com.welrovex.jdxk.startstudy";

    /**
     * Play states as {@link AudioPlayerManager#getPlayState()} reports them.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_STOPPED = 3;

    /**
     * Sleep timer mode that stops playback when the current track ends.
     */
    public static final int TIME_MODE_AFTER_THIS = 1;

    public final DataHelper dataHelper = new DataHelper(this);
    public PowerManager.WakeLock wakeLock;
    /**
     * Set when the current track played to its end; cleared when the player is released.
     */
    public boolean completionFlag;
    /**
     * A pause asked for while the track is still loading; the player leaves it unstarted.
     */
    public boolean pausePending;

    private final IBinder binder = new LocalBinder();
    private final ArrayList<MusicInfo> playlist = new ArrayList<>();
    private int playPos = -1;
    private int playState = STATE_IDLE;
    private boolean loading;
    private boolean buffering;
    private int bufferPercent;
    private boolean startPaused;
    private boolean expandPointCount;
    private AudioPlayer player;

    /**
     * Messages of the player: 1 a track completed, 3 move on after completion, 4 a playback
     * error.
     */
    private final Handler playerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    notifyChange(AUDIO_COMPLETE);
                    break;
                case 3:
                    onTrackFinished();
                    break;
                case 4:
                    // The player is already released; the track can be started again by a tap.
                    loading = false;
                    buffering = false;
                    playState = STATE_STOPPED;
                    notifyChange(PLAYSTATE_CHANGED);
                    notifyChange(META_CHANGED);
                    break;
                default:
                    break;
            }
        }
    };

    public class LocalBinder extends Binder {
        public JDXKMediaService getService() {
            return JDXKMediaService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        wakeLock.setReferenceCounted(false);
        dataHelper.load();
        player = new AudioPlayer(this);
        player.setHandler(playerHandler);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        playerHandler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.resetTimer();
            player.stopPlayback();
            player.killCallbacks();
        }
        dataHelper.save();
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    // ---- queue and play commands ----

    /**
     * Starts the list at pos. The list is copied, so later changes by the caller do not reach
     * the queue.
     */
    public void open(ArrayList<MusicInfo> list, int pos) {
        if (EmptyUtils.isEmpty(list) || pos < 0 || pos >= list.size()) {
            return;
        }
        playlist.clear();
        playlist.addAll(list);
        playPos = pos;
        notifyChange(QUEUE_CHANGED);
        playCurrent();
    }

    /**
     * Replaces the queue without starting anything. When the track at pos is the one loaded now,
     * it goes on as it is; otherwise (e.g. the queue of the last session) the track at pos is
     * shown paused until it is played.
     */
    public void setPlaylist(ArrayList<MusicInfo> list, int pos) {
        if (EmptyUtils.isEmpty(list)) {
            return;
        }
        int newPos = pos < 0 || pos >= list.size() ? 0 : pos;
        MusicInfo current = getCurrentMusic();
        MusicInfo next = list.get(newPos);
        boolean sameTrack = current != null && playState != STATE_IDLE && current.courseId == next.courseId
                && current.url != null && current.url.equals(next.url);
        playlist.clear();
        playlist.addAll(list);
        playPos = newPos;
        if (!sameTrack) {
            player.stopPlayback();
            playState = STATE_PAUSED;
        }
        notifyChange(QUEUE_CHANGED);
        notifyChange(META_CHANGED);
    }

    /**
     * Loads the current track (the player saves and releases the previous one first) and starts
     * it once prepared, or leaves it paused when a paused start was asked for.
     */
    private void playCurrent() {
        MusicInfo music = getCurrentMusic();
        if (music == null) {
            return;
        }
        pausePending = startPaused;
        startPaused = false;
        playState = pausePending ? STATE_PAUSED : STATE_PLAYING;
        bufferPercent = 0;
        notifyPrepared(true);
        player.playMusic(music.url, music);
        player.schedulePlay();
        expandPointCount = EmptyUtils.isNotEmpty(music.pointsToken);
        rememberTrack(music);
        notifyChange(START_PLAY);
        notifyChange(META_CHANGED);
        announceStudy(music);
    }

    /**
     * Keeps the album's last track and the queue for the album pages and the next start.
     */
    private void rememberTrack(MusicInfo music) {
        AlbumCacheBean albumCache = new AlbumCacheBean();
        albumCache.courseId = music.courseId;
        albumCache.courseTitle = music.courseTitle;
        dataHelper.positionCache.addAlbumCache(music.albumId, albumCache);
        dataHelper.positionCache.updateLastLists(playPos, playlist);
        dataHelper.save();
        long uid = PreferenceHelper.getInstance().getLong("last_login", "uid", -1L);
        PreferenceHelper.getInstance().putString("last_login", uid + "_audio_or_video", "AUDIO");
    }

    /**
     * Tells the album pages which lesson is being studied, and marks it studied on the server.
     */
    private void announceStudy(MusicInfo music) {
        Intent intent = new Intent(START_STUDY);
        intent.putExtra("type", music.albumType);
        intent.putExtra("albumId", music.albumId);
        intent.putExtra("courseId", music.courseId);
        intent.putExtra("url", music.url);
        sendBroadcast(intent);
        if ("BOOK".equalsIgnoreCase(music.albumType) || "THEME_BOOK".equalsIgnoreCase(music.albumType)) {
            UserSession.getInstance().markBook(music.courseId, "START");
        } else if ("AUDIO".equalsIgnoreCase(music.albumType) || "FREE".equalsIgnoreCase(music.albumType)) {
            UserSession.getInstance().markTextAudio(music.courseId, "START");
        }
    }

    public void togglePlay() {
        if (playState == STATE_PLAYING) {
            pause();
        } else if (playState == STATE_PAUSED && player.isLoaded()) {
            resume();
        } else if (getCurrentMusic() != null) {
            // Stopped, restored or failed: the track is loaded again.
            playCurrent();
        }
    }

    public void pause() {
        if (playState != STATE_PLAYING) {
            return;
        }
        if (player.isPrepared()) {
            player.pause();
        } else {
            pausePending = true;
        }
        playState = STATE_PAUSED;
        notifyChange(PLAYSTATE_CHANGED);
        notifyChange(META_CHANGED);
    }

    /**
     * Called by the sleep timer when it runs out.
     */
    public void pausePlayback() {
        pause();
    }

    public void resume() {
        if (playState == STATE_PLAYING) {
            return;
        }
        if (!player.isLoaded()) {
            playCurrent();
            return;
        }
        pausePending = false;
        playState = STATE_PLAYING;
        player.schedulePlay();
        notifyChange(PLAYSTATE_CHANGED);
        notifyChange(META_CHANGED);
    }

    /**
     * Stops playback and keeps the queue; the float window shows the track as stopped.
     */
    public void stop() {
        player.stopPlayback();
        loading = false;
        buffering = false;
        playState = STATE_STOPPED;
        notifyChange(PLAYSTATE_CHANGED);
        notifyChange(META_CHANGED);
    }

    /**
     * Stops playback, forgets the queue and the sleep timer; the player is idle afterwards.
     */
    public void release() {
        player.resetTimer();
        player.stopPlayback();
        playlist.clear();
        playPos = -1;
        loading = false;
        buffering = false;
        playState = STATE_IDLE;
        notifyChange(QUEUE_CHANGED);
        notifyChange(META_CHANGED);
    }

    public void playNext() {
        if (playPos + 1 < playlist.size()) {
            playPos++;
            playCurrent();
        } else {
            Intent intent = new Intent(NO_NEXT_AUDIO);
            MusicInfo music = getCurrentMusic();
            intent.putExtra("musicAlbumType", music == null ? "" : music.albumType);
            sendBroadcast(intent);
        }
    }

    public void playPrevious() {
        if (playPos > 0 && playPos - 1 < playlist.size()) {
            playPos--;
            playCurrent();
        } else {
            Intent intent = new Intent(NO_PRE_AUDIO);
            MusicInfo music = getCurrentMusic();
            intent.putExtra("musicAlbumType", music == null ? "" : music.albumType);
            sendBroadcast(intent);
        }
    }

    /**
     * After a track ends: "after this episode" stops here, repeat mode 1 plays it again, otherwise
     * the next track plays, and the end of the queue stops.
     */
    private void onTrackFinished() {
        if (player.getTimerMode() == TIME_MODE_AFTER_THIS) {
            player.resetTimer();
            player.stopPlayback();
            playState = STATE_STOPPED;
            notifyChange(TIME_MODE_FINISH);
            notifyChange(META_CHANGED);
        } else if (getRepeatMode() == 1) {
            playCurrent();
        } else if (playPos + 1 < playlist.size()) {
            playNext();
        } else {
            player.stopPlayback();
            playState = STATE_STOPPED;
            Intent intent = new Intent(NO_NEXT_AUDIO);
            MusicInfo music = getCurrentMusic();
            intent.putExtra("musicAlbumType", music == null ? "" : music.albumType);
            sendBroadcast(intent);
            notifyChange(META_CHANGED);
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public void seekTo(long position) {
        if (player.isPrepared()) {
            player.seekTo(Math.max(0, Math.min(position, player.getDuration())));
        }
    }

    public void seekBy(long delta) {
        seekTo(player.getPosition() + delta);
    }

    /**
     * While the user drags the bar no progress is pushed, so it does not jump back.
     */
    public void beginSeek() {
        player.stopProgressUpdates();
    }

    public void endSeek() {
        if (playState == STATE_PLAYING && player.isPrepared()) {
            player.startProgressUpdates();
        }
    }

    // ---- what the player calls back ----

    public void onPlayCompleted() {
        completionFlag = true;
        playState = STATE_STOPPED;
    }

    public void onSleepTimerFinished() {
        player.resetTimer();
        notifyChange(TIME_MODE_FINISH);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        if (!loading) {
            notifyPrepared(false);
        }
        notifyChange(LOADING);
    }

    public void setBuffering(boolean buffering) {
        this.buffering = buffering;
        notifyChange(LOADING);
    }

    public void setPausePending(boolean pausePending) {
        this.pausePending = pausePending;
    }

    public void updateBufferPercent(int percent) {
        bufferPercent = percent;
        Intent intent = new Intent(BUFFER_UP);
        intent.putExtra("progress", percent);
        sendBroadcast(intent);
    }

    public int getRepeatMode() {
        return UserSession.playMode;
    }

    /**
     * Tracks an analytics event: action "start" and "end" time the event, null tracks it once.
     */
    public void reportEvent(String event, String json, String action) {
        try {
            JSONObject properties = EmptyUtils.isEmpty(json) ? new JSONObject() : new JSONObject(json);
            if ("start".equals(action)) {
                SensorsDataAPI.sharedInstance().trackTimerStart(event);
            } else if ("end".equals(action)) {
                SensorsDataAPI.sharedInstance().trackTimerEnd(event, properties);
            } else {
                SensorsDataAPI.sharedInstance().track(event, properties);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void notifyChange(String action) {
        sendBroadcast(new Intent(action));
    }

    private void notifyPrepared(boolean preparing) {
        Intent intent = new Intent(PREPAREDING);
        intent.putExtra("isPreparedIng", preparing);
        sendBroadcast(intent);
    }

    // ---- state ----

    public MusicInfo getCurrentMusic() {
        if (playPos >= 0 && playPos < playlist.size()) {
            return playlist.get(playPos);
        }
        return null;
    }

    public ArrayList<MusicInfo> getPlaylist() {
        return playlist;
    }

    public int getPlayState() {
        return playState;
    }

    public boolean isPlaying() {
        return playState == STATE_PLAYING;
    }

    public boolean isBuffering() {
        return loading || buffering;
    }

    public boolean isPlayable() {
        return player.isPlayable();
    }

    public long getPosition() {
        return player.getPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public int getBufferPercent() {
        return bufferPercent;
    }

    public long getProgressPercent() {
        return player.getLastProgress();
    }

    public float getSpeed() {
        return player.getSpeed();
    }

    public void setSpeed(float speed) {
        player.setSpeed(speed);
    }

    public int getTimeMode() {
        return player.getTimerMode();
    }

    public void setTimeMode(int mode) {
        player.setTimerMode(mode);
    }

    public long getTimeModeValue() {
        return player.getSleepTimeLeft();
    }

    public boolean hasPointCount() {
        return player.isPointsTrackingActive();
    }

    public long getPointCountdownTime() {
        return player.getPointsElapsed();
    }

    /**
     * True once for each new track that earns points, so the points badge opens for it.
     */
    public boolean needExpandPointCount() {
        boolean expand = expandPointCount;
        expandPointCount = false;
        return expand;
    }

    public void setStartPaused(boolean startPaused) {
        this.startPaused = startPaused;
    }

    /**
     * The app went to the background: the caches are written out.
     */
    public void setInBackground(boolean inBackground) {
        if (inBackground) {
            dataHelper.save();
        }
    }

    public void registerMusicCallback(MusicServiceCallback callback) {
        player.registerMusicCallback(callback);
    }

    public void unregisterMusicCallback(MusicServiceCallback callback) {
        player.unregisterMusicCallback(callback);
    }

    public void registerProgressCallback(PlaybackListener callback) {
        player.registerProgressCallback(callback);
    }

    public void unregisterProgressCallback(PlaybackListener callback) {
        player.unregisterProgressCallback(callback);
    }

    public void registerTimeCallback(PlaybackTimeCallback callback) {
        player.registerTimeCallback(callback);
    }

    public void unregisterTimeCallback(PlaybackTimeCallback callback) {
        player.unregisterTimeCallback(callback);
    }

    /**
     * The service's data: resume positions, album caches and the last queue ({@link AudioSerBean},
     * kept in a file), book points already earned in this session ({@link AudioNoSerBean}), and
     * the study reports to the server.
     */
    public static class DataHelper {
        private static final String FILE_NAME = "audio_ser_bean";

        private final Context context;
        public final AudioSerBean positionCache = new AudioSerBean();
        public final AudioNoSerBean verifyCache = new AudioNoSerBean();

        DataHelper(Context context) {
            this.context = context;
        }

        void load() {
            positionCache.cloneParams(read(context));
        }

        /**
         * Writes the resume positions, album caches and last queue to the app's files.
         */
        public synchronized void save() {
            File file = new File(context.getFilesDir(), FILE_NAME);
            ObjectOutputStream out = null;
            try {
                out = new ObjectOutputStream(new FileOutputStream(file));
                out.writeObject(positionCache);
            } catch (Exception e) {
                Logger.log("JDXKMediaService", "save failed: " + e);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        /**
         * The data saved by the last session, or null when there is none.
         */
        public static AudioSerBean read(Context context) {
            File file = new File(context.getFilesDir(), FILE_NAME);
            if (!file.exists()) {
                return null;
            }
            ObjectInputStream in = null;
            FileInputStream fileIn = null;
            try {
                fileIn = new FileInputStream(file);
                in = new ObjectInputStream(fileIn);
                return (AudioSerBean) in.readObject();
            } catch (Exception e) {
                Logger.log("JDXKMediaService", "read failed: " + e);
                return null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ignored) {
                    }
                } else if (fileIn != null) {
                    try {
                        fileIn.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        public void updateBookStatus(long courseId, String status) {
            UserSession.getInstance().markBook(courseId, status);
        }

        public void uploadStudyRecord(GetStudyRecordUploadData data) {
            UserSession.getInstance().uploadStudyRecord(data);
        }

        /**
         * Asks the server for the listening points of a book track. Granted points are kept for
         * the course and announced, so the points badge shows them.
         */
        public void submitPoints(final MusicInfo musicInfo) {
            if (!UserSession.isLoggedIn() || EmptyUtils.isEmpty(musicInfo)) {
                return;
            }
            GetBookVerifyData data = new GetBookVerifyData();
            data.courseId = musicInfo.courseId;
            data.token = musicInfo.pointsToken;
            ApiClient.getInstance().verifyBookPoints(data, new BaseRequest.BaseResponseListener<GetBookVerifyData.BookVerifyData>() {
                @Override
                public void onResponse(BaseRequestData request, int statusCode, String errorMsg, BaseResponse<GetBookVerifyData.BookVerifyData> response) {
                    if (statusCode == 0 && response != null && response.data != null) {
                        BookVerifyBean bean = new BookVerifyBean();
                        bean.pointsGot = response.data.pointsGot;
                        verifyCache.addBookVerify(musicInfo.courseId, bean);
                        Intent intent = new Intent(BOOK_VERIFY_SUCCESS);
                        intent.putExtra("courseId", musicInfo.courseId);
                        context.sendBroadcast(intent);
                    }
                }
            });
        }
    }
}
