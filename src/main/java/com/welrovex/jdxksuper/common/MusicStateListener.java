package com.welrovex.jdxksuper.common;

/**
 * A player-state listener for views that only need to know "something about playback changed":
 * every callback of the player's listener ends in {@link #onStateChanged()}. Register it with
 * BaseActivity.setMusicStateListenerListener.
 */
public abstract class MusicStateListener implements com.welrovex.jdxksuper.widget.audio.MusicStateListener {

    /**
     * Called for every change of the track, the play state, the queue or the loading state.
     */
    public void onStateChanged() {
    }

    @Override
    public void onAudioCompletion() {
        onStateChanged();
    }

    @Override
    public void onBookVerifySuccess(long courseId) {
        onStateChanged();
    }

    @Override
    public void onLoading() {
        onStateChanged();
    }

    @Override
    public void onMetaChanged() {
        onStateChanged();
    }

    @Override
    public void onOpenCurrentMusic() {
        onStateChanged();
    }

    @Override
    public void onPlayStateChanged() {
        onStateChanged();
    }

    @Override
    public void onPreparing(boolean isPreparing) {
        onStateChanged();
    }

    @Override
    public void onQueueChanged() {
        onStateChanged();
    }
}
