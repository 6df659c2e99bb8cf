package com.welrovex.jdxksuper.widget.alivideo;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.view.Surface;

/**
 * The platform MediaPlayer with the few extra reads the video views need: positions as long and
 * the buffered position. Calls made in a state the platform player refuses are ignored.
 */
public class AliMediaPlayer {

    private final MediaPlayer mediaPlayer;
    private boolean prepared;
    private int bufferPercent;
    private float speed = 1f;
    private boolean keepPitch = true;
    /** Speed last handed to the platform player, which starts at normal speed. */
    private float appliedSpeed = 1f;
    private String dataSource;

    public AliMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    void setDataSource(String path) throws java.io.IOException {
        dataSource = path;
        mediaPlayer.setDataSource(path);
    }

    public String getDataSource() {
        return dataSource;
    }

    void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public boolean isPrepared() {
        return prepared;
    }

    void setBufferPercent(int bufferPercent) {
        this.bufferPercent = bufferPercent;
    }

    void setSurface(Surface surface) {
        try {
            mediaPlayer.setSurface(surface);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getVideoWidth() {
        return prepared ? mediaPlayer.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return prepared ? mediaPlayer.getVideoHeight() : 0;
    }

    public boolean isPlaying() {
        try {
            return prepared && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public long getCurrentPosition() {
        try {
            return prepared ? mediaPlayer.getCurrentPosition() : 0;
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public long getDuration() {
        try {
            return prepared ? Math.max(0, mediaPlayer.getDuration()) : 0;
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    /**
     * Buffered position in milliseconds, from the last buffering percent the player reported.
     */
    public int getBufferingPosition() {
        return (int) (getDuration() * bufferPercent / 100);
    }

    public void start() {
        if (!prepared) {
            return;
        }
        mediaPlayer.start();
        applySpeed();
    }

    public void pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void seekTo(int position) {
        if (prepared) {
            mediaPlayer.seekTo(position);
        }
    }

    void setLooping(boolean looping) {
        mediaPlayer.setLooping(looping);
    }

    /**
     * Stored at once; handed to the platform player only while playing, since setting playback
     * parameters on a paused player starts it.
     */
    void setSpeed(float speed, boolean keepPitch) {
        this.speed = speed;
        this.keepPitch = keepPitch;
        if (isPlaying()) {
            applySpeed();
        }
    }

    private void applySpeed() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || speed == appliedSpeed) {
            return;
        }
        try {
            PlaybackParams params = new PlaybackParams();
            params.setSpeed(speed);
            if (keepPitch) {
                params.setPitch(1f);
            }
            mediaPlayer.setPlaybackParams(params);
            appliedSpeed = speed;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void release() {
        prepared = false;
        try {
            mediaPlayer.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mediaPlayer.release();
    }
}
