package com.welrovex.jdxksuper.widget.audio;

/**
 * Receives the audio service's state changes. BaseActivity forwards each broadcast of the player
 * service to every registered listener (its fragments register themselves when they are created).
 */
public interface MusicStateListener {

    /** The current track changed. */
    void onMetaChanged();

    /** The playlist changed. */
    void onQueueChanged();

    /** Playback started, paused or stopped. */
    void onPlayStateChanged();

    /** The book's points were granted for the course with this id. */
    void onBookVerifySuccess(long courseId);

    /** The player starts or stops preparing the current track. */
    void onPreparing(boolean isPreparing);

    /** The player is buffering. */
    void onLoading();

    /** The current track played to its end. */
    void onAudioCompletion();

    /** The service asks the pages to open the current track. */
    void onOpenCurrentMusic();
}
