package com.welrovex.jdxksuper.widget.alivideo.listener;

/**
 * Progress of the playing video, reported with each time update.
 */
public interface AliVideoProgressListener {

    /**
     * @param percent         position as a whole percent of the duration
     * @param secProgress     buffered part as a whole percent of the duration
     * @param currentPosition position in milliseconds
     * @param duration        duration in milliseconds
     */
    void onProgress(int percent, int secProgress, int currentPosition, int duration);
}
