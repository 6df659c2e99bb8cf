/*
 * Binds the abstract base player to the shared AliVideoManagers instance: the manager it drives,
 * the full and small ids, the platform support check and resource release all delegate there, so
 * subclasses share one playback manager and only add layout and UI states.
 */
package com.welrovex.jdxksuper.widget.alivideo;

import android.content.Context;
import android.util.AttributeSet;

import com.welrovex.jdxksuper.widget.alivideo.AliVideoManager;
import com.welrovex.jdxksuper.widget.alivideo.base.AliBaseVideoPlayer;

public abstract class AliVideoPlayer extends AliBaseVideoPlayer {


    public AliVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AliVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AliVideoPlayer(Context context) {
        super(context);
    }

    @Override
    public AliVideoManager getAliVideoManager() {
        return AliVideoManagers.instance();
    }

    @Override
    protected int getFullId() {
        return com.welrovex.jdxksuper.R.id.ali_full_id;
    }

    @Override
    protected int getSmallId() {
        return com.welrovex.jdxksuper.R.id.ali_small_id;
    }

    @Override
    protected boolean checkPlatformSupport(Context context) {
        return AliVideoManagers.checkPlatformSupport(context);
    }

    @Override
    protected void releaseResources() {
        // Releases all videos through the manager, not only this view; AliVideoView's audio focus
        // listener calls this on a permanent focus loss.
        AliVideoManagers.releaseAllVideos();
    }
}
