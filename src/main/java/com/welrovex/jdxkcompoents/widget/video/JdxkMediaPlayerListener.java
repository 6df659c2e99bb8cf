package com.welrovex.jdxkcompoents.widget.video;

/**
 * A video view registered with {@link com.welrovex.jdxkcompoents.JdxkMediaManager}.
 */
public interface JdxkMediaPlayerListener {

    /** {@link JdxkVideoView#SCREEN_NORMAL} or {@link JdxkVideoView#SCREEN_FULLSCREEN}. */
    int getScreenType();

    String getUrl();

    /** The shared player was released: return to the idle state. */
    void onRelease();
}
