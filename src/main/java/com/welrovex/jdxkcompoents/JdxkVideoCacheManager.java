package com.welrovex.jdxkcompoents;

import com.welrovex.jdxkcompoents.widget.video.JdxkVideoView;

/**
 * Where the video view that currently holds the shared player is kept, so a screen can tell
 * whether the playing video is one of its own before releasing or pausing it.
 */
public class JdxkVideoCacheManager {

    /** The video view playing or paused now; null when no video holds the player. */
    public static JdxkVideoView currentVideoView;

    private JdxkVideoCacheManager() {
    }
}
