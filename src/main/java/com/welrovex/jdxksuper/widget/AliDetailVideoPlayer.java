/*
 * Plays one video inside a page block with Android's MediaPlayer drawing into a TextureView. A tap
 * on play runs startVideo, which makes this block the page's current player and then takes one of
 * three paths: restart a prepared player, open a url already known, or first fetch the url from
 * the server. openPlayer prepares asynchronously, and onPrepared starts playback only while
 * startWhenPrepared is set. The surface follows the TextureView and is attached to whichever
 * player exists at that moment, so either one may arrive first. Full screen moves this same view
 * into the window's content frame and later back.
 */
package com.welrovex.jdxksuper.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.RecommendActivity;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.BaseResponseData;
import com.welrovex.jdxksuper.net.data.GetVideoPlayAuthRequest;
import com.welrovex.jdxksuper.widget.alivideo.AliVideoManager;
import com.welrovex.jdxksuper.widget.audio.AudioPlayerManager;

/**
 * The video block of a recommendation page: its preview picture with a play button; playing asks
 * the server for the video's play info (getRecVideoPlay) and plays its url here. It can go full
 * screen (in landscape over the whole page; back or the button returns). The player that started
 * last is the page's current one (RecommendActivity.recCurrentPlayer), which the page pauses,
 * resumes and releases with its own life cycle. Audio that plays stops when a video starts.
 */
public class AliDetailVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private final TextureView textureView;
    private final ImageView coverImage;
    private final TextView titleText;
    private final TextView playButton;
    private final TextView fullscreenButton;
    private final ProgressBar loadingBar;

    private RecommendActivity activity;
    private String videoId;
    private String playUrl;
    /**
     * Null until openPlayer runs, and null again after releasePlayer or a playback error.
     */
    private MediaPlayer player;
    /**
     * Kept so that a player created after the texture became available can still be given it in
     * openPlayer.
     */
    private Surface surface;
    /**
     * True from onPrepared until releasePlayer; start and isPlaying are only called on the player
     * while this is set.
     */
    private boolean prepared;
    /** Playing when the page paused it, so resumeVideo continues. */
    private boolean resumeOnReturn;
    /** The video starts once the player is prepared. */
    private boolean startWhenPrepared;
    /** Still loading when the page paused it, so resumeVideo lets it start. */
    private boolean loadOnReturn;
    private boolean fullscreen;
    /**
     * Where the view sat before full screen: exitFullScreen puts it back into the same parent, at
     * the same index and with the same layout params.
     */
    private ViewGroup normalParent;
    private int normalIndex;
    private ViewGroup.LayoutParams normalParams;

    public AliDetailVideoPlayer(Context context) {
        this(context, null);
    }

    public AliDetailVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated into this view itself, so the findViewById calls below search it.
        View.inflate(context, R.layout.view_ali_detail_video_player, this);
        textureView = (TextureView) findViewById(R.id.adv_texture);
        coverImage = (ImageView) findViewById(R.id.adv_iv_cover);
        titleText = (TextView) findViewById(R.id.adv_tv_title);
        playButton = (TextView) findViewById(R.id.adv_tv_play);
        fullscreenButton = (TextView) findViewById(R.id.adv_tv_fullscreen);
        loadingBar = (ProgressBar) findViewById(R.id.adv_pb_loading);
        textureView.setSurfaceTextureListener(this);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startVideo();
            }
        });
        // A tap on the video only pauses it; playing again goes through the play button, which
        // pauseVideo(true) shows.
        textureView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isVideoPlaying()) {
                    pauseVideo(true);
                }
            }
        });
        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fullscreen) {
                    exitFullScreen();
                } else {
                    startFullScreen();
                }
            }
        });
    }

    /**
     * Prepares the block for the video videoId of the page activity: its preview and title.
     */
    public void setUpVideo(RecommendActivity activity, String videoId, String previewUrl, String title) {
        // Nothing is loaded here; the play info is fetched only on the first tap on play.
        this.activity = activity;
        this.videoId = videoId;
        titleText.setText(title);
        if (EmptyUtils.isNotEmpty(previewUrl)) {
            Glide.with(getContext()).load(previewUrl).into(coverImage);
        }
    }

    /**
     * The player that shows the video now; this one, in full screen too.
     */
    public AliDetailVideoPlayer getCurrentPlayer() {
        // Full screen moves this view rather than a copy, so the current player is this one in
        // both states.
        return this;
    }

    public boolean isVideoPlaying() {
        // Checking prepared first keeps isPlaying from being called on a player that is still
        // preparing.
        return player != null && prepared && player.isPlaying();
    }

    /**
     * Example: on the first tap playUrl is empty, so the server is asked; on a tap after
     * pauseVideo(true) the prepared player just resumes; after a playback error the stored url is
     * opened again without a request.
     */
    private void startVideo() {
        if (activity != null) {
            // The last player started is the one the page looks after.
            if (activity.recCurrentPlayer != null && activity.recCurrentPlayer != this) {
                activity.recCurrentPlayer.pauseVideo(true);
            }
            activity.recCurrentPlayer = this;
        }
        if (AudioPlayerManager.isPlaying()) {
            AudioPlayerManager.pause();
        }
        // A prepared player that was paused or finished is started again without being reloaded.
        if (player != null && prepared) {
            player.start();
            showPlaying();
            return;
        }
        // Set before loading begins so that onPrepared starts the video; pauseVideo clears it to
        // cancel that start.
        startWhenPrepared = true;
        playButton.setVisibility(GONE);
        loadingBar.setVisibility(VISIBLE);
        // A url fetched earlier is reused, so the server is asked only while no url has been found
        // yet.
        if (EmptyUtils.isNotEmpty(playUrl)) {
            openPlayer();
            return;
        }
        GetVideoPlayAuthRequest request = new GetVideoPlayAuthRequest();
        request.videoId = videoId;
        BaseRequest<BaseResponseData> baseRequest = ApiClient.getInstance().getRecVideoPlay(request,
                new BaseRequest.BaseResponseListener<GetVideoPlayAuthRequest.GetVideoPlayAuthResponse>() {
                    @Override
                    public void onResponse(BaseRequestData data, int code, String msg,
                                           BaseResponse<GetVideoPlayAuthRequest.GetVideoPlayAuthResponse> response) {
                        String url = null;
                        // Only a zero code with a non-empty playAuth counts; the "FD" entry is
                        // looked up in playAuth, and if none is found but the value itself starts
                        // with "http", it is used as the url.
                        if (code == 0 && response.data != null && EmptyUtils.isNotEmpty(response.data.playAuth)) {
                            url = AliVideoManager.findPlayUrl(response.data.playAuth, "FD");
                            if (url == null && response.data.playAuth.startsWith("http")) {
                                url = response.data.playAuth;
                            }
                        }
                        final String found = url;
                        // post runs the view changes and the player setup on this view's UI
                        // thread, whatever thread the response arrives on.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (found == null) {
                                    showStopped();
                                    T.showShort(getContext(), "视频加载失败");
                                } else {
                                    playUrl = found;
                                    openPlayer();
                                }
                            }
                        });
                    }
                });
        if (activity != null) {
            // The page is given the request it started for this block.
            activity.addRequest(baseRequest);
        }
    }

    private void openPlayer() {
        // Any earlier player is freed first, so this block holds at most one MediaPlayer.
        releasePlayer();
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            player.setDataSource(playUrl);
            // With no surface yet, onSurfaceTextureAvailable attaches it once the texture is
            // ready.
            if (surface != null) {
                player.setSurface(surface);
            }
            // prepareAsync returns at once; onPrepared or onError follows later.
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // The failed player is freed and prepared stays false, so the next tap starts over
            // from openPlayer.
            releasePlayer();
            showStopped();
            T.showShort(getContext(), "视频加载失败");
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Set even when the start was cancelled, so a later tap takes the quick path in
        // startVideo.
        prepared = true;
        if (!startWhenPrepared) {
            return;
        }
        mp.start();
        showPlaying();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // prepared stays true, so showStopped leaves the cover hidden and the last frame stays on
        // screen; the next start plays from the beginning.
        showStopped();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        releasePlayer();
        showStopped();
        T.showShort(getContext(), "视频播放出错");
        return true;
    }

    /**
     * Pauses the video; with showUi the play button shows, without it (the page going to the
     * background) the video continues when the page returns (resumeVideo).
     */
    public void pauseVideo(boolean showUi) {
        // Example: the page going to the background calls pauseVideo(false) while the video plays,
        // so resumeOnReturn becomes true and the play button stays hidden for resumeVideo.
        if (isVideoPlaying()) {
            player.pause();
            resumeOnReturn = !showUi;
            if (showUi) {
                showStopped();
            }
        } else if (startWhenPrepared && !prepared) {
            startWhenPrepared = false;
            loadOnReturn = !showUi;
            if (showUi) {
                showStopped();
            }
        }
    }

    /**
     * Continues a video that pauseVideo(false) stopped.
     */
    public void resumeVideo() {
        // Example: paused while loading, then preparation finished in the background. prepared is
        // now true, so resumeOnReturn becomes true and the block below starts the video; if it is
        // still preparing, onPrepared starts it instead.
        if (loadOnReturn) {
            loadOnReturn = false;
            startWhenPrepared = true;
            resumeOnReturn = prepared;
        }
        if (resumeOnReturn && player != null && prepared) {
            resumeOnReturn = false;
            player.start();
            showPlaying();
        }
    }

    /**
     * Stops the video and frees the player; the preview shows again.
     */
    public void releaseVideo() {
        // Full screen is left first so the view is back in the page and in portrait before the
        // player is freed.
        if (fullscreen) {
            exitFullScreen();
        }
        releasePlayer();
        showStopped();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        // Cleared so that the next play opens a new player rather than using the freed one.
        prepared = false;
        resumeOnReturn = false;
    }

    private void showPlaying() {
        loadingBar.setVisibility(GONE);
        playButton.setVisibility(GONE);
        coverImage.setVisibility(GONE);
    }

    private void showStopped() {
        loadingBar.setVisibility(GONE);
        playButton.setVisibility(VISIBLE);
        // The cover returns only when no prepared video exists, so a paused or finished video
        // keeps its frame on screen.
        if (!prepared) {
            coverImage.setVisibility(VISIBLE);
        }
    }

    /**
     * Shows the video in landscape over the whole page.
     */
    public void startFullScreen() {
        // The view's context is cast to Activity, so the player has to be created with an Activity
        // context.
        Activity host = (Activity) getContext();
        ViewGroup content = (ViewGroup) host.findViewById(android.R.id.content);
        normalParent = (ViewGroup) getParent();
        if (normalParent == null || fullscreen) {
            return;
        }
        // Index and params are taken before removeView, which detaches the view from its parent.
        normalIndex = normalParent.indexOfChild(this);
        normalParams = getLayoutParams();
        normalParent.removeView(this);
        // The id marks the full-screen view: the float players are inserted below it.
        setId(R.id.ali_full_id);
        // Added to the window's content frame at full size, so it covers the whole page.
        content.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        host.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        fullscreen = true;
        fullscreenButton.setText("退出全屏");
    }

    /**
     * Returns from full screen to the video's place in the page. Returns false when the video
     * was not in full screen.
     */
    public boolean exitFullScreen() {
        if (!fullscreen) {
            return false;
        }
        Activity host = (Activity) getContext();
        ((ViewGroup) getParent()).removeView(this);
        setId(View.NO_ID);
        // min keeps the index in range if the old parent lost children meanwhile; for example,
        // index 3 with two children left inserts at 2, the end.
        normalParent.addView(this, Math.min(normalIndex, normalParent.getChildCount()), normalParams);
        host.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        fullscreen = false;
        fullscreenButton.setText("全屏");
        return true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // The surface wraps the new texture; a player that already exists gets it now, and a later
        // one gets it in openPlayer.
        surface = new Surface(texture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // The player is detached before the surface is released so it stops drawing into it;
        // returning true lets the TextureView release the texture itself.
        if (player != null) {
            player.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
