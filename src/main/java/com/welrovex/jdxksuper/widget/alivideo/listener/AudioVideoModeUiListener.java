package com.welrovex.jdxksuper.widget.alivideo.listener;

import android.widget.SeekBar;

/**
 * Controls of the audio panel a player shows in audio mode. The audio itself plays in the shared
 * audio service, so the host acts on these.
 */
public interface AudioVideoModeUiListener {

    void onAudioModeClick();

    void onVideoModeClick();

    void onPlayPauseClick();

    void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

    void onStartTrackingTouch(SeekBar seekBar);

    void onStopTrackingTouch(SeekBar seekBar);
}
