package com.welrovex.jdxksuper.widget.audio;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.welrovex.jdxksuper.MusicServiceCallback;
import com.welrovex.jdxksuper.PlaybackListener;
import com.welrovex.jdxksuper.PlaybackTimeCallback;
import com.welrovex.jdxksuper.bean.AudioNoSerBean;
import com.welrovex.jdxksuper.bean.AudioSerBean;
import com.welrovex.jdxksuper.bean.MusicInfo;
import com.welrovex.jdxksuper.global.MyApplication;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.WeakHashMap;

/**
 * The screens' handle on the audio service ({@link JDXKMediaService}). Every activity binds to the
 * service through {@link #bindToService}; the static methods then act on the bound service. Until
 * it is bound they answer "nothing is playing", commands are dropped (a queue to restore is kept
 * and applied on binding), and listeners are kept and registered on binding. Commands may come from
 * any thread; they run on the main thread.
 */
public class AudioPlayerManager {

    private static JDXKMediaService service;
    private static final WeakHashMap<Context, ServiceBinder> connectionMap = new WeakHashMap<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final LinkedHashSet<MusicServiceCallback> musicCallbacks = new LinkedHashSet<>();
    private static final LinkedHashSet<PlaybackListener> progressListeners = new LinkedHashSet<>();
    private static final LinkedHashSet<PlaybackTimeCallback> timeListeners = new LinkedHashSet<>();

    private static ArrayList<MusicInfo> pendingPlaylist;
    private static int pendingPos;
    /**
     * The next queue given to setPlaylist is the last session's: it must not replace a track
     * that is already loaded.
     */
    private static boolean restoring;

    /**
     * Identifies one binding made by {@link #bindToService}.
     */
    public static final class PlayerServiceToken {
        final ContextWrapper wrappedContext;

        PlayerServiceToken(ContextWrapper context) {
            wrappedContext = context;
        }
    }

    private static final class ServiceBinder implements ServiceConnection {
        private final ServiceConnection callback;

        ServiceBinder(ServiceConnection callback) {
            this.callback = callback;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            if (binder instanceof JDXKMediaService.LocalBinder) {
                attach(((JDXKMediaService.LocalBinder) binder).getService());
            }
            if (callback != null) {
                callback.onServiceConnected(className, binder);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            if (callback != null) {
                callback.onServiceDisconnected(className);
            }
            service = null;
        }
    }

    /**
     * Starts the service if needed and binds context to it; callback hears the connection too.
     * Returns null when the binding failed.
     */
    public static PlayerServiceToken bindToService(Context context, ServiceConnection callback) {
        ContextWrapper contextWrapper = new ContextWrapper(context);
        Intent intent = new Intent(contextWrapper, JDXKMediaService.class);
        contextWrapper.startService(intent);
        ServiceBinder binder = new ServiceBinder(callback);
        if (contextWrapper.bindService(new Intent(contextWrapper, JDXKMediaService.class), binder, Context.BIND_AUTO_CREATE)) {
            connectionMap.put(contextWrapper, binder);
            return new PlayerServiceToken(contextWrapper);
        }
        return null;
    }

    public static void unbindFromService(PlayerServiceToken token) {
        if (token == null) {
            return;
        }
        ContextWrapper contextWrapper = token.wrappedContext;
        ServiceBinder binder = connectionMap.remove(contextWrapper);
        if (binder == null) {
            return;
        }
        contextWrapper.unbindService(binder);
    }

    /**
     * Takes the bound service and hands it what was kept while it was not bound.
     */
    private static void attach(JDXKMediaService boundService) {
        service = boundService;
        for (MusicServiceCallback callback : musicCallbacks) {
            service.registerMusicCallback(callback);
        }
        for (PlaybackListener listener : progressListeners) {
            service.registerProgressCallback(listener);
        }
        for (PlaybackTimeCallback listener : timeListeners) {
            service.registerTimeCallback(listener);
        }
        if (pendingPlaylist != null) {
            applyPlaylist(pendingPlaylist, pendingPos);
            pendingPlaylist = null;
        }
    }

    private static void runOnMain(Runnable command) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            command.run();
        } else {
            mainHandler.post(command);
        }
    }

    // ---- commands ----

    /**
     * Plays list from index pos.
     */
    public static void playList(final ArrayList<MusicInfo> list, final int pos) {
        if (list == null) {
            return;
        }
        final ArrayList<MusicInfo> copy = new ArrayList<>(list);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (service != null) {
                    service.open(copy, pos);
                }
            }
        });
    }

    /**
     * Puts list in the queue without playing it (the queue of the last session).
     */
    public static void setPlaylist(final ArrayList<MusicInfo> list, final int pos) {
        if (list == null) {
            return;
        }
        final ArrayList<MusicInfo> copy = new ArrayList<>(list);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (service != null) {
                    applyPlaylist(copy, pos);
                } else {
                    pendingPlaylist = copy;
                    pendingPos = pos;
                }
            }
        });
    }

    /**
     * A restored queue is only shown, never started, and only when nothing is loaded yet.
     */
    private static void applyPlaylist(ArrayList<MusicInfo> list, int pos) {
        if (!restoring || service.getPlayState() == JDXKMediaService.STATE_IDLE) {
            service.setPlaylist(list, pos);
        }
        restoring = false;
    }

    /**
     * Marks the next queue given to {@link #setPlaylist} as the one saved by the last session.
     */
    public static void setRestoring(boolean restoring) {
        AudioPlayerManager.restoring = restoring;
    }

    /**
     * The next track given to {@link #playList} is loaded but not started.
     */
    public static void setStartPaused(final boolean startPaused) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (service != null) {
                    service.setStartPaused(startPaused);
                }
            }
        });
    }

    /**
     * Pauses while playing; otherwise plays (a stopped track starts again).
     */
    public static void togglePlay() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (service != null) {
                    service.togglePlay();
                }
            }
        });
    }

    public static void pause() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (service != null) {
                    service.pause();
                }
            }
        });
    }

    public static void resume() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (service != null) {
                    service.resume();
                }
            }
        });
    }

    /**
     * Stops playback; the queue stays.
     */
    public static void stop() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (service != null) {
                    service.stop();
                }
            }
        });
    }

    /**
     * Stops playback and empties the queue.
     */
    public static void release() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (service != null) {
                    service.release();
                }
            }
        });
    }

    public static void playNext() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (service != null) {
                    service.playNext();
                }
            }
        });
    }

    public static void playPrevious() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (service != null) {
                    service.playPrevious();
                }
            }
        });
    }

    /**
     * position in ms, kept within the track.
     */
    public static void seekTo(final long position) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (service != null) {
                    service.seekTo(position);
                }
            }
        });
    }

    /**
     * Moves by delta ms (negative goes back).
     */
    public static void seekBy(final long delta) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (service != null) {
                    service.seekBy(delta);
                }
            }
        });
    }

    /**
     * A drag of the progress bar starts: progress stops until {@link #endSeek}.
     */
    public static void beginSeek() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (service != null) {
                    service.beginSeek();
                }
            }
        });
    }

    public static void endSeek() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (service != null) {
                    service.endSeek();
                }
            }
        });
    }

    public static void setPlaybackSpeed(final float speed) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (service != null) {
                    service.setSpeed(speed);
                } else {
                    PlaybackPrefs.getInstance(MyApplication.getInstance()).saveSpeed(speed);
                }
            }
        });
    }

    /**
     * Sleep timer: -1 off, 1 after this track, 2, 3 and 4 after 15, 30 and 60 minutes.
     */
    public static void setTimeMode(final int mode) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (service != null) {
                    service.setTimeMode(mode);
                }
            }
        });
    }

    /**
     * The app went to the background.
     */
    public static void setInBackground(boolean inBackground) {
        if (service != null) {
            service.setInBackground(inBackground);
        }
    }

    // ---- state ----

    /**
     * 0 nothing loaded, 1 playing, 2 paused, 3 stopped.
     */
    public static int getPlayState() {
        return service == null ? JDXKMediaService.STATE_IDLE : service.getPlayState();
    }

    public static boolean isPlaying() {
        return service != null && service.isPlaying();
    }

    public static boolean isStopped() {
        return service != null && service.getPlayState() == JDXKMediaService.STATE_STOPPED;
    }

    /**
     * True while the track loads or the stream buffers.
     */
    public static boolean isBuffering() {
        return service != null && service.isBuffering();
    }

    /**
     * True for a track that has not been paused since it was loaded.
     */
    public static boolean isPlayable() {
        return service != null && service.isPlayable();
    }

    public static MusicInfo getCurrentMusic() {
        return service == null ? null : service.getCurrentMusic();
    }

    /**
     * The album of the current track, 0 when there is none.
     */
    public static long getCurrentAlbumId() {
        MusicInfo music = getCurrentMusic();
        return music == null ? 0 : music.albumId;
    }

    /**
     * The queue, empty when nothing is loaded.
     */
    public static ArrayList<MusicInfo> getPlaylist() {
        return service == null ? new ArrayList<MusicInfo>() : service.getPlaylist();
    }

    /**
     * Position of the current track in ms.
     */
    public static long getPosition() {
        return service == null ? 0 : service.getPosition();
    }

    /**
     * Duration of the current track in ms, 0 until it is prepared.
     */
    public static long getDuration() {
        return service == null ? 0 : service.getDuration();
    }

    /**
     * How far the stream is buffered, in percent of the track.
     */
    public static int getBufferedPosition() {
        return service == null ? 0 : service.getBufferPercent();
    }

    /**
     * Percent played of the current track, as last pushed to the progress listeners.
     */
    public static long getProgressPercent() {
        return service == null ? 0 : service.getProgressPercent();
    }

    /**
     * Resume positions and album caches of the running service, null when it is not bound.
     */
    public static AudioSerBean getAudioSerBean() {
        return service == null ? null : service.dataHelper.positionCache;
    }

    /**
     * Book points earned in this session, null when the service is not bound.
     */
    public static AudioNoSerBean getAudioNoSerBean() {
        return service == null ? null : service.dataHelper.verifyCache;
    }

    /**
     * What the player kept: the running service's data, or what the last session saved.
     */
    public static AudioSerBean getSavedAudio() {
        if (service != null) {
            return service.dataHelper.positionCache;
        }
        return JDXKMediaService.DataHelper.read(MyApplication.getInstance());
    }

    public static float getPlaybackSpeed() {
        if (service != null) {
            return service.getSpeed();
        }
        return PlaybackPrefs.getInstance(MyApplication.getInstance()).getSpeed();
    }

    public static int getTimeMode() {
        return service == null ? -1 : service.getTimeMode();
    }

    /**
     * Time left on the sleep timer in ms.
     */
    public static long getTimeModeValue() {
        return service == null ? 0 : service.getTimeModeValue();
    }

    /**
     * True while the current book track counts down to its listening points.
     */
    public static boolean hasPointCount() {
        return service != null && service.hasPointCount();
    }

    /**
     * Time left until the listening points, in ms.
     */
    public static long getPointCountdownTime() {
        return service == null ? 0 : service.getPointCountdownTime();
    }

    public static boolean needExpandPointCount() {
        return service != null && service.needExpandPointCount();
    }

    // ---- listeners ----

    public static void addCallback(MusicServiceCallback callback) {
        if (callback == null) {
            return;
        }
        musicCallbacks.add(callback);
        if (service != null) {
            service.registerMusicCallback(callback);
        }
    }

    public static void removeCallback(MusicServiceCallback callback) {
        musicCallbacks.remove(callback);
        if (service != null && callback != null) {
            service.unregisterMusicCallback(callback);
        }
    }

    public static void addProgressListener(PlaybackListener listener) {
        if (listener == null) {
            return;
        }
        progressListeners.add(listener);
        if (service != null) {
            service.registerProgressCallback(listener);
        }
    }

    public static void removeProgressListener(PlaybackListener listener) {
        progressListeners.remove(listener);
        if (service != null && listener != null) {
            service.unregisterProgressCallback(listener);
        }
    }

    public static void addTimeModeListener(PlaybackTimeCallback listener) {
        if (listener == null) {
            return;
        }
        timeListeners.add(listener);
        if (service != null) {
            service.registerTimeCallback(listener);
        }
    }

    public static void removeTimeModeListener(PlaybackTimeCallback listener) {
        timeListeners.remove(listener);
        if (service != null && listener != null) {
            service.unregisterTimeCallback(listener);
        }
    }
}
