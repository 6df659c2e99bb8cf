/*
 * Builds a fresh AliMediaPlayer on each prepare, picks its source with resolveSource and
 * findPlayUrl, and registers itself for every platform player callback, passing each one to the
 * weakly held listener. Surface, speed, keepPitch, definition and audioOnly live here, so they
 * carry over from one player to the next. While a player exists, a task on the main handler
 * reports the position every half second. A separate broadcast receiver tells the listener when
 * the network type changes, but only after createNetworkState and then listenNetworkState have
 * been called.
 */
package com.welrovex.jdxksuper.widget.alivideo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Surface;
import android.view.View;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.manager.AccountManager;
import com.welrovex.jdxksuper.net.data.GetVideoDetailData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Owns the one media player all video views share and forwards its events to the view that
 * currently owns it (the listener). A lesson is played from, in this order: its url in url mode
 * (live streams, or audio only), a finished download of its video, the play info carried by its
 * playAuth, and finally its url.
 * <p>
 * playAuth is the play token the backend hands out with a lesson: JSON, or Base64 of JSON, of
 * the form {"VideoId":"..","PlayInfoList":[{"Definition":"FD","PlayURL":".."},..]}; the entry of
 * the chosen definition (FD, LD or SD) is played, else the first.
 */
public class AliVideoManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnVideoSizeChangedListener {

    /** Error reported when a lesson has nothing that can be played. */
    public static final int ERROR_NO_SOURCE = -10001;
    /** Error reported when the source cannot be opened. */
    public static final int ERROR_OPEN_SOURCE = -10002;

    /**
     * In milliseconds, so the listener gets onTimeUpdate about twice a second.
     */
    private static final long TIME_UPDATE_INTERVAL = 500;

    /**
     * Errors and time ticks are posted here, so listeners get them on the main thread.
     */
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected AliMediaPlayer player;

    /**
     * Held weakly, so a view that owns playback is not kept alive by the manager.
     */
    private WeakReference<PlaybackListener> listener;
    private WeakReference<PlaybackListener> lastListener;

    /**
     * Kept so that prepare can hand it to a player created later.
     */
    private Surface surface;
    private int currentVideoWidth;
    private int currentVideoHeight;
    private String playTag = "";
    private int playPosition = -22;
    /**
     * Stored apart from the player and applied again in onPrepared, so each new player starts at
     * the chosen speed.
     */
    private float speed = 1f;
    private boolean keepPitch = true;
    /** Definition chosen for play-auth sources: FD, LD or SD. */
    private String definition = "FD";
    /** Plays the lesson's audio url instead of its video. */
    private boolean audioOnly;
    private boolean autoPlay;

    /**
     * Taken from the listener in setListener; while it is null, listenNetworkState does nothing.
     */
    private Context appContext;
    private BroadcastReceiver networkReceiver;
    private boolean networkRegistered;
    /**
     * MIN_VALUE means no reading yet, so the first broadcast only records the network type; -1
     * means not connected.
     */
    private int lastNetType = Integer.MIN_VALUE;

    /**
     * Reposts itself after each run, and stops only when the callback is removed or player is null
     * at run time.
     */
    private final Runnable timeUpdateTask = new Runnable() {
        @Override
        public void run() {
            if (player == null) {
                return;
            }
            PlaybackListener current = getListener();
            // Before onPrepared, no position is sent.
            if (current != null && player.isPrepared()) {
                current.onTimeUpdate(player.getCurrentPosition());
            }
            mainHandler.postDelayed(this, TIME_UPDATE_INTERVAL);
        }
    };

    public AliMediaPlayer getPlayer() {
        return player;
    }

    public PlaybackListener getListener() {
        return listener == null ? null : listener.get();
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener == null ? null : new WeakReference<>(listener);
        // Only a View listener replaces appContext; any other listener leaves the earlier context
        // in place.
        if (listener instanceof View) {
            appContext = ((View) listener).getContext().getApplicationContext();
        }
    }

    public PlaybackListener getLastListener() {
        return lastListener == null ? null : lastListener.get();
    }

    public void setLastListener(PlaybackListener lastListener) {
        this.lastListener = lastListener == null ? null : new WeakReference<>(lastListener);
    }

    public String getPlayTag() {
        return playTag;
    }

    public void setPlayTag(String playTag) {
        this.playTag = playTag;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    public int getCurrentVideoWidth() {
        return currentVideoWidth;
    }

    public void setCurrentVideoWidth(int currentVideoWidth) {
        this.currentVideoWidth = currentVideoWidth;
    }

    public int getCurrentVideoHeight() {
        return currentVideoHeight;
    }

    public void setCurrentVideoHeight(int currentVideoHeight) {
        this.currentVideoHeight = currentVideoHeight;
    }

    public String getDefinition() {
        return definition;
    }

    /**
     * Takes effect with the next prepare.
     */
    public void setDefinition(String definition) {
        // Values EmptyUtils counts as empty keep the current definition.
        if (EmptyUtils.isNotEmpty(definition)) {
            this.definition = definition;
        }
    }

    public boolean isAudioOnly() {
        return audioOnly;
    }

    /**
     * Takes effect with the next prepare.
     */
    public void setAudioOnly(boolean audioOnly) {
        this.audioOnly = audioOnly;
    }

    /**
     * Whether the view that asked for the last prepare wants it played at once; the view starts
     * playback itself once prepared.
     */
    public boolean isAutoPlay() {
        return autoPlay;
    }

    /**
     * Releases any player and prepares a new one for the lesson. Errors come back through the
     * listener's onError, on the main thread.
     */
    public void prepare(final GetVideoDetailData.VideoDetail.ListBean listBean, boolean looping, boolean autoPlay) {
        // Set first, so isAutoPlay reflects this request even when it fails.
        this.autoPlay = autoPlay;
        // Releasing first makes callbacks from the old player fail the identity checks below.
        releaseMediaPlayer();
        final String source = resolveSource(listBean);
        // Posted instead of called, so onError reaches the listener on the main thread after
        // prepare has returned.
        if (TextUtils.isEmpty(source)) {
            postError(ERROR_NO_SOURCE, 0);
            return;
        }
        player = new AliMediaPlayer();
        MediaPlayer mediaPlayer = player.getMediaPlayer();
        // The manager takes every callback itself; the handlers compare mp with the current player
        // to drop stale events.
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        try {
            player.setLooping(looping);
            player.setDataSource(source);
            // An invalid surface is not handed over; setSurface gives the player a valid one
            // later.
            if (surface != null && surface.isValid()) {
                player.setSurface(surface);
            }
            // Returns at once; onPrepared follows later, and starting playback is left to the
            // view.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A failed setDataSource or prepareAsync frees the half-built player, so player is
            // null afterwards.
            e.printStackTrace();
            releaseMediaPlayer();
            postError(ERROR_OPEN_SOURCE, 0);
            return;
        }
        // Removing before posting stops repeated prepares from running two time loops.
        mainHandler.removeCallbacks(timeUpdateTask);
        mainHandler.postDelayed(timeUpdateTask, TIME_UPDATE_INTERVAL);
    }

    /**
     * The address to open for a lesson, or null when it has none.
     */
    protected String resolveSource(GetVideoDetailData.VideoDetail.ListBean listBean) {
        if (listBean == null) {
            return null;
        }
        // In url mode or audio-only mode, a non-empty targetUrl wins; without one, the lookup
        // falls through to the other sources.
        if ((listBean.isPlayUrlMode || audioOnly) && EmptyUtils.isNotEmpty(listBean.targetUrl)) {
            return listBean.targetUrl;
        }
        if (EmptyUtils.isNotEmpty(listBean.videoId)) {
            // The download is used only if its file still exists; otherwise the lesson is
            // streamed.
            String file = AccountManager.getInstance().getDownloadedFile(listBean.videoId);
            if (EmptyUtils.isNotEmpty(file) && new File(file).exists()) {
                return file;
            }
        }
        // Reads definition at this moment, which is why setDefinition only takes effect on the
        // next prepare.
        String url = findPlayUrl(listBean.playAuth, definition);
        if (EmptyUtils.isNotEmpty(url)) {
            return url;
        }
        return EmptyUtils.isNotEmpty(listBean.targetUrl) ? listBean.targetUrl : null;
    }

    /**
     * The play url of the given definition inside a playAuth, else its first play url, else null.
     */
    public static String findPlayUrl(String playAuth, String definition) {
        JSONArray list = readPlayInfoList(playAuth);
        if (list == null || list.length() == 0) {
            return null;
        }
        String first = null;
        // One pass remembers the first usable URL and returns at the first entry whose definition
        // matches. For example, with [LD→a, FD→b], "fd" gives b because the match ignores case,
        // and "HD" gives a.
        for (int i = 0; i < list.length(); i++) {
            JSONObject info = list.optJSONObject(i);
            if (info == null) {
                continue;
            }
            String url = info.optString("PlayURL", null);
            if (TextUtils.isEmpty(url)) {
                // An entry without a PlayURL is never chosen, even when its definition matches.
                continue;
            }
            if (first == null) {
                first = url;
            }
            // With a null definition, the first usable URL is returned.
            if (definition != null && definition.equalsIgnoreCase(info.optString("Definition"))) {
                return url;
            }
        }
        return first;
    }

    private static JSONArray readPlayInfoList(String playAuth) {
        if (TextUtils.isEmpty(playAuth)) {
            return null;
        }
        // Text that starts with { is parsed directly; anything else is Base64-decoded as UTF-8
        // first.
        String json = playAuth.trim();
        try {
            if (!json.startsWith("{")) {
                json = new String(Base64.decode(json, Base64.DEFAULT), "UTF-8");
            }
            JSONObject object = new JSONObject(json);
            return object.optJSONArray("PlayInfoList");
        } catch (Exception e) {
            return null;
        }
    }

    private void postError(final int what, final int extra) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the task runs, so the error goes to whichever view
                // owns playback at that moment.
                PlaybackListener current = getListener();
                if (current != null) {
                    current.onError(what, extra);
                }
            }
        });
    }

    public void releaseMediaPlayer() {
        mainHandler.removeCallbacks(timeUpdateTask);
        if (player != null) {
            player.release();
            player = null;
        }
        // Cleared so that render views measure with no video size until the next player reports
        // one.
        currentVideoWidth = 0;
        currentVideoHeight = 0;
    }

    /**
     * Applies the speed to the player, keeping the pitch when keepPitch is set. The speed is kept
     * for later players too.
     */
    public void setSpeed(float speed, boolean keepPitch) {
        // Stored even without a player; AliMediaPlayer applies it only while playing, and
        // otherwise on start.
        this.speed = speed;
        this.keepPitch = keepPitch;
        if (player != null) {
            player.setSpeed(speed, keepPitch);
        }
    }

    public void setDisplay(Surface surface) {
        setSurface(surface);
    }

    public void setDisplayChange(Surface surface) {
        // A null surface or the one already set is ignored here; removing the surface goes through
        // setDisplay.
        if (surface != null && surface != this.surface) {
            setSurface(surface);
        }
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        // A null surface detaches the current player's output.
        if (player != null) {
            player.setSurface(surface);
        }
    }

    /**
     * Builds the receiver that reports network changes to the listener, once.
     */
    public void createNetworkState() {
        // Only one receiver is ever built, so repeated calls keep the same instance.
        if (networkReceiver != null) {
            return;
        }
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int type = currentNetType(context);
                // Repeated broadcasts for an unchanged network are dropped.
                if (type == lastNetType) {
                    return;
                }
                boolean first = lastNetType == Integer.MIN_VALUE;
                lastNetType = type;
                PlaybackListener current = getListener();
                // The first reading is silent; later changes report wifi, none (no connection,
                // type -1) or mobile for any other type.
                if (!first && current != null) {
                    if (type == ConnectivityManager.TYPE_WIFI) {
                        current.onInfoMessage("wifi");
                    } else if (type < 0) {
                        current.onInfoMessage("none");
                    } else {
                        current.onInfoMessage("mobile");
                    }
                }
            }
        };
    }

    /**
     * Registers the network receiver with the application, once.
     */
    public void listenNetworkState() {
        // Needs createNetworkState and a View listener first; a second call does not register the
        // receiver again.
        if (networkReceiver == null || networkRegistered || appContext == null) {
            return;
        }
        appContext.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        networkRegistered = true;
    }

    private static int currentNetType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Both a missing and a disconnected network count as -1.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Ignores callbacks from a player that has since been replaced or released.
        if (player == null || player.getMediaPlayer() != mp) {
            return;
        }
        player.setPrepared(true);
        // Stored speed is reapplied here; since AliMediaPlayer applies it only while playing, it
        // usually takes hold at start.
        player.setSpeed(speed, keepPitch);
        currentVideoWidth = mp.getVideoWidth();
        currentVideoHeight = mp.getVideoHeight();
        PlaybackListener current = getListener();
        if (current != null) {
            current.onPrepared();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (player == null || player.getMediaPlayer() != mp) {
            return;
        }
        PlaybackListener current = getListener();
        if (current != null) {
            current.onCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (player == null || player.getMediaPlayer() != mp) {
            return true;
        }
        PlaybackListener current = getListener();
        if (current != null) {
            current.onError(what, extra);
        }
        // Returning true keeps the platform from also calling onCompletion after the error.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Unlike the other handlers, this one does not check which player sent the event.
        PlaybackListener current = getListener();
        if (current == null) {
            return false;
        }
        // Buffering start and end are passed on as codes 101 and 102; rendering start becomes
        // onRenderStart, and any other code passes through unchanged.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            current.onInfo(101, extra);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            current.onInfo(102, extra);
        } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            current.onRenderStart();
        } else {
            current.onInfo(what, extra);
        }
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        PlaybackListener current = getListener();
        if (current != null) {
            current.onSeekComplete();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (player != null && player.getMediaPlayer() == mp) {
            // Feeds getBufferingPosition: with a duration of 60000 ms and 25 percent buffered, it
            // returns 15000.
            player.setBufferPercent(percent);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Overrides the size taken at onPrepared; render views read it through
        // getCurrentVideoWidth and getCurrentVideoHeight.
        currentVideoWidth = width;
        currentVideoHeight = height;
        PlaybackListener current = getListener();
        if (current != null) {
            current.onVideoSizeChanged();
        }
    }
}
