package com.welrovex.jdxksuper.widget.audio;

import android.content.Context;
import android.content.SharedPreferences;

import com.welrovex.jdxksuper.util.AudioFileUtils;

import java.io.File;

/**
 * The player's stored settings and the source of a track: a downloaded file of the lesson is
 * played instead of its URL.
 */
public class PlaybackPrefs {

    private static final String PREFS_NAME = "audio_player";
    private static final String KEY_SPEED = "speed";
    private static PlaybackPrefs instance;

    private final SharedPreferences prefs;

    private PlaybackPrefs(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * context is any Context of the app (the service passes itself).
     */
    public static synchronized PlaybackPrefs getInstance(Object context) {
        if (instance == null) {
            instance = new PlaybackPrefs((Context) context);
        }
        return instance;
    }

    public float getSpeed() {
        return prefs.getFloat(KEY_SPEED, 1.0f);
    }

    public void saveSpeed(float speed) {
        prefs.edit().putFloat(KEY_SPEED, speed).apply();
    }

    /**
     * True when the lesson's audio has been downloaded completely.
     */
    public boolean isCached(String url, long courseId) {
        File file = AudioFileUtils.getAudioFile(url, courseId);
        return file != null && file.exists() && file.length() > 0;
    }

    /**
     * The downloaded file's path when there is one, otherwise the url itself.
     */
    public String getPlayUrl(String url, long courseId) {
        if (isCached(url, courseId)) {
            return AudioFileUtils.getAudioFile(url, courseId).getAbsolutePath();
        }
        return url;
    }
}
