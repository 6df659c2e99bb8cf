// Stand-in for ijkplayer (tv.danmaku.ijk.media.player): IjkMediaPlayer over android.media.MediaPlayer,
// with its options start-on-prepared and playback speed.
package tv.danmaku.ijk.media.player;

import android.media.PlaybackParams;
import android.os.Build;

public class IjkMediaPlayer extends AndroidMediaPlayer {

    public static final int OPT_CATEGORY_PLAYER = 4;

    /** Like ijkplayer, playback begins by itself once prepared unless this option is 0. */
    private boolean startOnPrepared = true;
    private float speed = 1.0f;

    /**
     * Player options: "start-on-prepared" is honoured; others (such as "soundtouch", which
     * keeps the pitch at other speeds, as the platform player does anyway) change nothing.
     */
    public void setOption(int category, String name, long value) {
        if (category == OPT_CATEGORY_PLAYER && "start-on-prepared".equals(name)) {
            startOnPrepared = value != 0;
        }
    }

    /** Playback speed; applied while playing, and again on each start. */
    public void setSpeed(float speed) {
        this.speed = speed;
        if (player.isPlaying()) {
            applySpeed();
        }
    }

    @Override
    public void start() {
        super.start();
        if (speed != 1.0f) {
            applySpeed();
        }
    }

    @Override
    protected void onPlayerPrepared() {
        if (startOnPrepared) {
            start();
        }
    }

    private void applySpeed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }
}
