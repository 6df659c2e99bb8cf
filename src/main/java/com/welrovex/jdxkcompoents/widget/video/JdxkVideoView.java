/*
 * Plays one video inside a page: the constructor stacks a texture container, preview picture,
 * loading spinner, start button and a bottom bar (time, seek bar, total time, full-screen toggle),
 * and setState decides which of them show. All instances share one static MediaPlayer, Surface and
 * surfaceOwner, so starting a video first runs releaseAllVideos, and player callbacks act only
 * while the player that fired is still the current one. Going full screen adds a second view to
 * the activity's content, moves the texture to it and pushes it on the JdxkMediaManager listener
 * stack; backPress pops it and reattaches the view below. While a video plays, its progress is
 * polled every 300 ms.
 */
package com.welrovex.jdxkcompoents.widget.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.CompoentMediaManager;
import com.welrovex.jdxkcompoents.JdxkMediaManager;
import com.welrovex.jdxkcompoents.JdxkVideoCacheManager;
import com.welrovex.jdxkcompoents.R;
import com.welrovex.jdxkcompoents.imageloader.ImageManager;
import com.welrovex.jdxkcompoents.utils.FileUtils;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxkcompoents.utils.Util;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.List;

/**
 * A video in a page: its preview picture with a start button, then the video itself with a
 * pause button, a seek bar, the times and a full-screen button. One video plays at a time: all
 * video views share one {@link MediaPlayer}, and starting one releases whichever video held it
 * (and stops component audio). The views holding the player are registered with
 * {@link JdxkMediaManager}, the full-screen copy on top of the view it came from.
 */
public class JdxkVideoView extends FrameLayout implements JdxkMediaPlayerListener, TextureView.SurfaceTextureListener {

    /**
     * getScreenType returns one of these. backPress looks for a full-screen view (the copy made by
     * enterFullscreen) on top of the listener stack.
     */
    public static final int SCREEN_NORMAL = 0;
    public static final int SCREEN_FULLSCREEN = 1;

    /**
     * States are changed only through setState, which shows and hides the overlays for each one.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_COMPLETE = 4;

    /**
     * Static, so every instance shares it; it is null when nothing is loaded. Callbacks compare
     * their MediaPlayer with it so that events from a player already replaced are ignored.
     */
    private static MediaPlayer player;
    /** The view the shared player draws on. */
    private static JdxkVideoView surfaceOwner;
    /**
     * Wraps the owner's SurfaceTexture. It is released and replaced each time a new texture
     * becomes available, and it is released by releaseAllVideos.
     */
    private static Surface surface;
    /** Whether the preparing video stays paused when it is ready. */
    private static boolean pauseWhenPrepared;

    /**
     * Each view keeps its own state, but only the surfaceOwner's state follows the real player.
     */
    private int state = STATE_IDLE;
    private int screenType = SCREEN_NORMAL;
    private String url;
    /**
     * The path actually handed to the player: either url, or the absolute path of the downloaded
     * file when assembleVideo finds one.
     */
    private String playPath;
    private String previewUrl;
    /**
     * -1 means no course; only values above 0 trigger the offline lookup.
     */
    private long courseId = -1;

    private final FrameLayout textureContainer;
    private JdxkTextureView textureView;
    private final ImageView previewImage;
    private final ImageView startButton;
    private final ProgressBar loading;
    private final LinearLayout bottomBar;
    private final SeekBar seekBar;
    private final TextView currentText;
    private final TextView totalText;
    private final TextView fullscreenButton;
    /**
     * Set only on full-screen copies, from the orientation the activity had before the switch to
     * landscape, and restored by backPress.
     */
    private int orientationBeforeFullscreen = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    /**
     * Reschedules itself every 300 ms, but only while this view owns the player and is playing.
     * setState removes it on every change, so at most one chain runs.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (player != null && surfaceOwner == JdxkVideoView.this && state == STATE_PLAYING) {
                updateProgress();
                postDelayed(this, 300);
            }
        }
    };

    public JdxkVideoView(Context context) {
        this(context, null);
    }

    public JdxkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);

        // Children are added in drawing order: the texture at the bottom, then the preview,
        // spinner, start button, and the bar on top.
        textureContainer = new FrameLayout(context);
        addView(textureContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        previewImage = new ImageView(context);
        previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(previewImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        loading = new ProgressBar(context);
        LayoutParams loadingParams = new LayoutParams(Util.dip2px(40), Util.dip2px(40));
        loadingParams.gravity = Gravity.CENTER;
        addView(loading, loadingParams);
        loading.setVisibility(GONE);

        startButton = new ImageView(context);
        startButton.setImageResource(R.drawable.ali_video_play);
        LayoutParams startParams = new LayoutParams(Util.dip2px(50), Util.dip2px(50));
        startParams.gravity = Gravity.CENTER;
        addView(startButton, startParams);

        bottomBar = new LinearLayout(context);
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        bottomBar.setBackgroundColor(Color.parseColor("#66000000"));
        int padding = Util.dip2px(8);
        bottomBar.setPadding(padding, 0, padding, 0);
        currentText = timeText(context);
        bottomBar.addView(currentText);
        seekBar = new SeekBar(context);
        // Progress is kept in thousandths of the duration; both updateProgress and the seek
        // handler scale by 1000.
        seekBar.setMax(1000);
        bottomBar.addView(seekBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        totalText = timeText(context);
        bottomBar.addView(totalText);
        // Uses the same white 12sp text style as the times; its label switches between the enter
        // and leave texts.
        fullscreenButton = timeText(context);
        fullscreenButton.setText("全屏");
        fullscreenButton.setPadding(padding, padding, 0, padding);
        bottomBar.addView(fullscreenButton);
        LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, Util.dip2px(40));
        barParams.gravity = Gravity.BOTTOM;
        addView(bottomBar, barParams);
        bottomBar.setVisibility(GONE);

        startButton.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                onStartClick();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // In the full-screen copy the same button leaves full screen through backPress.
                if (screenType == SCREEN_FULLSCREEN) {
                    backPress();
                } else {
                    enterFullscreen();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // Polling stops while the user drags, so updates don't move the thumb under the
                // finger.
                removeCallbacks(progressUpdater);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Seeks only when this view owns the player and it is playing or paused; a drag
                // while idle or preparing is dropped. Example: a duration of 200000 ms at progress
                // 250 gives seekTo(50000). The long cast keeps duration times progress from
                // overflowing int on videos longer than about 35 minutes.
                if (player != null && surfaceOwner == JdxkVideoView.this && (state == STATE_PLAYING || state == STATE_PAUSED)) {
                    player.seekTo((int) ((long) player.getDuration() * bar.getProgress() / 1000));
                    // The drag removed the poll chain, so it is restarted here, and only for a
                    // playing video.
                    if (state == STATE_PLAYING) {
                        post(progressUpdater);
                    }
                }
            }
        });
    }

    private static TextView timeText(Context context) {
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        text.setText("00:00");
        return text;
    }

    /**
     * Overload without a course, so no offline copy is looked up.
     */
    public void assembleVideo(String url, int screenType, String previewUrl) {
        assembleVideo(url, screenType, previewUrl, -1);
    }

    /**
     * Sets the video: its url, SCREEN_NORMAL or SCREEN_FULLSCREEN, the preview picture, and the
     * course whose offline copy is played when it has been downloaded (-1 for none).
     */
    public void assembleVideo(String url, int screenType, String previewUrl, long courseId) {
        this.url = url;
        this.screenType = screenType;
        this.previewUrl = previewUrl;
        this.courseId = courseId;
        // Starts as the network url and is replaced below only when the downloaded file exists.
        playPath = url;
        if (courseId > 0 && url != null && url.length() > 0) {
            File local = FileUtils.getCourseVideoPath(courseId, url);
            if (local.exists()) {
                playPath = local.getAbsolutePath();
            }
        }
        // Resets this view to idle, which shows the preview and start button. It does not touch
        // the shared player.
        fullscreenButton.setText(screenType == SCREEN_FULLSCREEN ? "退出全屏" : "全屏");
        setState(STATE_IDLE);
        if (previewUrl != null && previewUrl.length() > 0) {
            // The preview is fetched at the screen width.
            ImageManager.getInstance().fetchImage(previewImage, previewUrl, Util.getScreenWidthAndSizeInPx()[0], 0, false);
        }
    }

    @Override
    public int getScreenType() {
        return screenType;
    }

    @Override
    public String getUrl() {
        return url;
    }

    /** Whether this video is one of urls (the videos of a page). */
    public boolean isInAlbum(List<String> urls) {
        // Matches the exact url string.
        return urls != null && url != null && urls.contains(url);
    }

    /** Whether this video belongs to the course or album id. */
    public boolean isInAlbum(long id) {
        // Compares the course id only, so a view assembled without a course (-1) matches an id of
        // -1.
        return courseId == id;
    }

    /** Whether this video holds the player (loading, playing, paused), so releasing it does something. */
    public boolean isCanReleaseState() {
        return state == STATE_PREPARING || state == STATE_PLAYING || state == STATE_PAUSED;
    }

    private void onStartClick() {
        if (url == null || url.length() == 0) {
            T.showShort(getContext(), "视频地址无效");
            return;
        }
        // A tap while playing pauses; a tap while paused resumes, but only if a player still
        // exists. A tap while preparing is ignored. Idle and complete both start afresh, which
        // builds a new player.
        if (state == STATE_PLAYING) {
            player.pause();
            setState(STATE_PAUSED);
        } else if (state == STATE_PAUSED && player != null) {
            player.start();
            setState(STATE_PLAYING);
        } else if (state != STATE_PREPARING) {
            startVideo();
        }
    }

    private void startVideo() {
        // Order matters: releasing first returns the other views to idle and clears surfaceOwner
        // before this view registers itself and builds the new player.
        releaseAllVideos();
        // Component audio is stopped so that only one medium plays.
        CompoentMediaManager.getInstance().stop();
        JdxkMediaManager.getInstance().pushListener(this);
        JdxkVideoCacheManager.currentVideoView = this;
        // Clears any pause request left over from an earlier preparing video.
        pauseWhenPrepared = false;
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        final MediaPlayer thisPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Ignores a prepare from a player that has since been replaced, or one that comes
                // after releaseAllVideos cleared the owner. State changes go to surfaceOwner
                // rather than to this view, because after going full screen the copy owns the
                // player.
                if (mp != player || surfaceOwner == null) {
                    return;
                }
                // autoPause set this flag while the video was preparing, so it ends up paused
                // instead of starting. The flag is used only once.
                if (pauseWhenPrepared) {
                    pauseWhenPrepared = false;
                    surfaceOwner.setState(STATE_PAUSED);
                    return;
                }
                mp.start();
                surfaceOwner.setState(STATE_PLAYING);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == player && surfaceOwner != null) {
                    surfaceOwner.setState(STATE_COMPLETE);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Errors from an old player are swallowed. Returning true tells MediaPlayer the
                // error was handled, so the completion listener is not called as well.
                if (mp == player) {
                    T.showShort(getContext(), Util.isNetworkConnected(getContext()) ? "播放出错了" : "网络不可用,请检查网络后重试");
                    releaseAllVideos();
                }
                return true;
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                // Sends the size to the current owner's texture view, which may be a full-screen
                // copy rather than this view.
                if (mp == player && surfaceOwner != null && surfaceOwner.textureView != null) {
                    surfaceOwner.textureView.onSetVideoSize(new Point(width, height));
                }
            }
        });
        try {
            // attachSurface runs before prepareAsync so the texture exists; the player gets its
            // Surface later, when onSurfaceTextureAvailable fires. If any step throws, everything
            // is released through releaseAllVideos.
            thisPlayer.setDataSource(playPath);
            attachSurface();
            thisPlayer.prepareAsync();
            setState(STATE_PREPARING);
        } catch (Exception e) {
            e.printStackTrace();
            T.showShort(getContext(), "播放出错了");
            releaseAllVideos();
        }
    }

    /** Makes this view the one the shared player draws on, with a new texture. */
    private void attachSurface() {
        // Takes the texture away from the previous owner, so that only one view shows a texture
        // for the player.
        if (surfaceOwner != null && surfaceOwner != this) {
            surfaceOwner.removeTexture();
        }
        surfaceOwner = this;
        // A fresh TextureView is built every time; its surface arrives asynchronously through the
        // listener methods below.
        removeTexture();
        textureView = new JdxkTextureView(getContext());
        textureView.setSurfaceTextureListener(this);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        textureContainer.addView(textureView, params);
        // When the player already knows the video size, as when moving to or from full screen, the
        // new texture is sized at once, because the size callback won't fire again for it.
        if (player != null && player.getVideoWidth() > 0) {
            textureView.onSetVideoSize(new Point(player.getVideoWidth(), player.getVideoHeight()));
        }
    }

    private void removeTexture() {
        textureContainer.removeAllViews();
        textureView = null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Only the owner binds the player; a texture that becomes available on a view which lost
        // ownership is ignored. The previous Surface is released before the new one replaces it.
        if (surfaceOwner == this && player != null) {
            if (surface != null) {
                surface.release();
            }
            surface = new Surface(surfaceTexture);
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Detaches the player from the texture being destroyed. Returning true lets the
        // TextureView release the SurfaceTexture itself.
        if (surfaceOwner == this && player != null) {
            player.setSurface(null);
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        if (textureView != null) {
            textureView.onSetHaveUpdated();
        }
    }

    /**
     * Every state change goes through here. It first removes the poll, so each change starts at
     * most one chain. Example: PREPARING shows the spinner and preview and hides the start button
     * and bar; PAUSED shows the start button with the play icon, plus the bar; COMPLETE shows only
     * the start button and resets the bar to 0.
     */
    private void setState(int newState) {
        state = newState;
        removeCallbacks(progressUpdater);
        loading.setVisibility(newState == STATE_PREPARING ? VISIBLE : GONE);
        previewImage.setVisibility(newState == STATE_IDLE || newState == STATE_PREPARING ? VISIBLE : GONE);
        startButton.setVisibility(newState == STATE_PREPARING ? GONE : VISIBLE);
        startButton.setImageResource(newState == STATE_PLAYING ? R.drawable.ali_video_pause : R.drawable.ali_video_play);
        bottomBar.setVisibility(newState == STATE_PLAYING || newState == STATE_PAUSED ? VISIBLE : GONE);
        if (newState == STATE_PLAYING) {
            post(progressUpdater);
        } else if (newState == STATE_COMPLETE) {
            seekBar.setProgress(0);
        }
    }

    private void updateProgress() {
        // Called only from progressUpdater, which has checked that player is non-null. Example:
        // position 30000 of 120000 ms gives progress 250. A duration of 0 or less leaves the bar
        // unchanged but still writes both times.
        int duration = player.getDuration();
        int position = player.getCurrentPosition();
        if (duration > 0) {
            seekBar.setProgress((int) ((long) position * 1000 / duration));
        }
        currentText.setText(Util.stringForTime(position));
        totalText.setText(Util.stringForTime(duration));
    }

    /** Moves the playing video onto a copy of this view that fills the activity's screen. */
    private void enterFullscreen() {
        Activity activity = Util.getActivity(getContext());
        // Only the view holding the player can go full screen; other views ignore the tap.
        if (activity == null || surfaceOwner != this) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        JdxkVideoView fullscreen = new JdxkVideoView(activity);
        // The copy records the orientation before it is switched to landscape below, so backPress
        // can restore it.
        fullscreen.orientationBeforeFullscreen = activity.getRequestedOrientation();
        content.addView(fullscreen, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Fields are copied directly; assembleVideo is not used because it would set the state to
        // idle and fetch the preview again.
        fullscreen.url = url;
        fullscreen.playPath = playPath;
        fullscreen.previewUrl = previewUrl;
        fullscreen.courseId = courseId;
        fullscreen.screenType = SCREEN_FULLSCREEN;
        fullscreen.fullscreenButton.setText("退出全屏");
        // attachSurface takes the texture from this view and gives the copy a new one; the copy
        // then takes on the current state.
        fullscreen.attachSurface();
        fullscreen.setState(state);
        removeTexture();
        // The copy is pushed on top of the original, so getFirst returns it to backPress;
        // currentVideoView follows the copy.
        JdxkMediaManager.getInstance().pushListener(fullscreen);
        JdxkVideoCacheManager.currentVideoView = fullscreen;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * Leaves full screen when a video is shown full screen: the video goes back to the view it
     * came from. Returns whether the back press was used for that.
     */
    public static boolean backPress() {
        // Acts only when the top listener is a full-screen video view; otherwise it returns false
        // and the caller handles the back press itself.
        JdxkMediaPlayerListener top = JdxkMediaManager.getInstance().getFirst();
        if (!(top instanceof JdxkVideoView) || top.getScreenType() != SCREEN_FULLSCREEN) {
            return false;
        }
        JdxkVideoView fullscreen = (JdxkVideoView) top;
        // The top entry is popped before the next one is read; that next entry is the view full
        // screen was entered from.
        JdxkMediaManager.getInstance().popListener();
        JdxkMediaPlayerListener below = JdxkMediaManager.getInstance().getFirst();
        Activity activity = Util.getActivity(fullscreen.getContext());
        if (activity != null) {
            activity.setRequestedOrientation(fullscreen.orientationBeforeFullscreen);
        }
        if (fullscreen.getParent() instanceof ViewGroup) {
            ((ViewGroup) fullscreen.getParent()).removeView(fullscreen);
        }
        if (below instanceof JdxkVideoView) {
            JdxkVideoView normal = (JdxkVideoView) below;
            normal.attachSurface();
            // The original gets a new texture and the copy's state, since the video may have been
            // paused or completed while it was full screen.
            normal.setState(fullscreen.state);
            JdxkVideoCacheManager.currentVideoView = normal;
        }
        return true;
    }

    /** Pauses the playing video, if any; a preparing video stays paused once it is ready. */
    public static void autoPause() {
        // There are two separate checks: a preparing video gets the deferred-pause flag, and a
        // playing one is paused now. Other states are left alone.
        if (player != null && surfaceOwner != null && surfaceOwner.state == STATE_PREPARING) {
            pauseWhenPrepared = true;
        }
        if (player != null && surfaceOwner != null && surfaceOwner.state == STATE_PLAYING) {
            player.pause();
            surfaceOwner.setState(STATE_PAUSED);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // The page is in front again: a video still preparing starts when ready after all.
        if (hasWindowFocus && surfaceOwner == this) {
            // The flag is shared by all views, but only the view owning the player clears it.
            pauseWhenPrepared = false;
        }
    }

    /** Stops and releases the shared player; every video view returns to its preview. */
    public static void releaseAllVideos() {
        // Each call pops one full-screen copy and returns true. The loop ends when the top is no
        // longer full screen, so all full-screen copies are removed before the player is released.
        while (backPress()) {
            // leave full screen first
        }
        // Tells every registered listener to complete before the player is released. A failing
        // release is only logged, so the references below are still cleared.
        JdxkMediaManager.getInstance().completeAll();
        if (player != null) {
            try {
                player.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            player = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceOwner != null) {
            surfaceOwner.removeTexture();
            surfaceOwner = null;
        }
        JdxkVideoCacheManager.currentVideoView = null;
    }

    @Override
    public void onRelease() {
        // Called when the shared player has been released: the texture is dropped and the preview
        // shows again.
        removeTexture();
        setState(STATE_IDLE);
    }
}
