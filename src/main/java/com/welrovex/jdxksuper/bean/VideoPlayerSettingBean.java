package com.welrovex.jdxksuper.bean;

/**
 * Options a page applies to a video player before giving it a lesson.
 */
public class VideoPlayerSettingBean {
    /** Image shown in the player before playback starts. */
    public String url;
    /** Cover shown while only the audio plays. */
    public String cover;
    /** The lesson also has an audio file, so the audio mode button is offered. */
    public boolean haveAudioFile;
    /** Drag gestures (seek, volume, brightness) on the normal player. */
    public boolean isTouchWiget;
    /** Drag gestures on the full screen player. */
    public boolean isTouchWigetFull;
    /** The end-of-lesson overlay offers sharing. */
    public boolean showShare = true;
}
