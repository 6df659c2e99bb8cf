package com.welrovex.jdxksuper.widget.alivideo.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.welrovex.jdxkcompoents.utils.Util;
import com.welrovex.jdxksuper.widget.alivideo.AliVideoManagers;
import com.welrovex.jdxksuper.widget.alivideo.AliVideoView;

/**
 * Adds full screen to the video view. Full screen is a second instance of the same class, put
 * over the page's content with id getFullId() and linked to the normal player it came from; it
 * takes over the shared player while it shows, and hands it back when it is closed.
 */
public abstract class AliBaseVideoPlayer extends AliVideoView {

    /** On a full screen player: the normal player it was made from. */
    protected AliBaseVideoPlayer smallPlayer;

    private int savedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    private boolean hidStatusBar;
    private boolean hidActionBar;

    public AliBaseVideoPlayer(@NonNull Context context) {
        super(context);
    }

    public AliBaseVideoPlayer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AliBaseVideoPlayer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Id given to the full screen instance. */
    protected abstract int getFullId();

    /** Id of a small floating instance (not used by these players). */
    protected abstract int getSmallId();

    /**
     * The full screen player made from this one while it shows, else this player.
     */
    public AliBaseVideoPlayer getCurrentPlayer() {
        AliBaseVideoPlayer full = getFullWindowPlayer();
        return full != null ? full : this;
    }

    /**
     * The full screen player made from this one, this player when it is itself the full screen
     * one, else null.
     */
    public AliBaseVideoPlayer getFullWindowPlayer() {
        if (fullscreen) {
            return this;
        }
        AliBaseVideoPlayer full = AliVideoManagers.findFullWindowPlayer(getContext());
        return full != null && full.smallPlayer == this ? full : null;
    }

    /**
     * Shows this player's lesson full screen, in landscape, over the page's content.
     *
     * @param actionBar hide the page's action bar meanwhile
     * @param statusBar hide the status bar meanwhile
     * @return the full screen player, or null when it could not be made
     */
    public AliBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        if (fullscreen) {
            return this;
        }
        Activity activity = Util.getActivity(context);
        if (activity == null) {
            return null;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        AliBaseVideoPlayer old = AliVideoManagers.findFullWindowPlayer(activity);
        if (old != null) {
            content.removeView(old);
        }
        AliBaseVideoPlayer full;
        try {
            full = getClass().getConstructor(Context.class).newInstance(activity);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        full.setId(getFullId());
        full.fullscreen = true;
        full.smallPlayer = this;
        full.setBackgroundColor(Color.BLACK);
        cloneParams(this, full);

        boolean owned = isCurrentPlayer();
        // This view's texture goes first, so its surface is gone before the new one arrives.
        if (textureViewContainer != null && textureViewContainer.getChildCount() > 0) {
            textureViewContainer.removeAllViews();
        }
        content.addView(full, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        full.savedOrientation = activity.getRequestedOrientation();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (statusBar) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            full.hidStatusBar = true;
        }
        if (actionBar && activity instanceof AppCompatActivity) {
            ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
            if (bar != null && bar.isShowing()) {
                bar.hide();
                full.hidActionBar = true;
            }
        }
        if (owned) {
            getAliVideoManager().setLastListener(this);
            getAliVideoManager().setListener(full);
            full.addTextureView();
        }
        full.setStateAndUi(currentState);
        full.onFullscreenChanged(true);
        return full;
    }

    /**
     * Closes the full screen player of this page (this one, or the one made from this one) and
     * gives its lesson back to the normal player. A normal player that is not on screen cannot
     * show the video, so its playback then ends.
     */
    public void exitFullscreen() {
        AliBaseVideoPlayer full = getFullWindowPlayer();
        if (full == null) {
            return;
        }
        Activity activity = Util.getActivity(full.getContext());
        AliBaseVideoPlayer small = full.smallPlayer;
        boolean owned = full.isCurrentPlayer();
        int state = full.currentState;
        full.onFullscreenChanged(false);
        if (full.getParent() instanceof ViewGroup) {
            ((ViewGroup) full.getParent()).removeView(full);
        }
        if (activity != null) {
            activity.setRequestedOrientation(full.savedOrientation);
            if (full.hidStatusBar) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            if (full.hidActionBar && activity instanceof AppCompatActivity) {
                ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
                if (bar != null) {
                    bar.show();
                }
            }
        }
        if (small == null) {
            return;
        }
        cloneParams(full, small);
        if (owned) {
            getAliVideoManager().setListener(small);
            getAliVideoManager().setLastListener(null);
        }
        small.setStateAndUi(state);
        if (small.videoAllCallBack != null) {
            small.videoAllCallBack.onQuitFullscreen(small.listBean, small);
        }
        if (owned) {
            if (small.getWindowToken() != null) {
                small.addTextureView();
            } else {
                small.releaseResources();
            }
        }
    }

    /**
     * Hook for subclasses, called on the full screen player when it opens (true) and just before
     * it closes (false).
     */
    protected void onFullscreenChanged(boolean entered) {
    }

    /**
     * Copies what the lesson needs from one instance to the other when full screen opens or
     * closes. Subclasses add their own listeners and settings.
     */
    protected void cloneParams(AliBaseVideoPlayer from, AliBaseVideoPlayer to) {
        to.listBean = from.listBean;
        to.previousListBean = from.previousListBean;
        to.currentState = from.currentState;
        to.speed = from.speed;
        to.looping = from.looping;
        to.autoPlay = from.autoPlay;
        to.prepared = from.prepared;
        to.playbackStarted = from.playbackStarted;
        to.startAfterPrepared = from.startAfterPrepared;
        to.pauseWhenPrepared = from.pauseWhenPrepared;
        to.seekOnStart = from.seekOnStart;
        to.savedPosition = from.savedPosition;
        to.playTag = from.playTag;
        to.playPosition = from.playPosition;
        to.showPauseCover = from.showPauseCover;
        to.releaseWhenLossAudio = from.releaseWhenLossAudio;
        to.videoAllCallBack = from.videoAllCallBack;
    }

    /**
     * Ends playback when this player owns the shared player.
     */
    public void release() {
        if (isCurrentPlayer()) {
            releaseResources();
        }
    }
}
