package com.welrovex.jdxksuper.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.welrovex.jdxksuper.widget.alivideo.AliDemandVideoPlayer;

/**
 * Player of a live stream: the lesson's url plays as it comes, so there is no progress bar,
 * speed, quality or sleep timer, and no end-of-lesson overlay.
 */
public class AliLiveVideoPlayer extends AliDemandVideoPlayer {

    public AliLiveVideoPlayer(@NonNull Context context) {
        super(context);
    }

    public AliLiveVideoPlayer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AliLiveVideoPlayer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setStateAndUi(int state) {
        super.setStateAndUi(state);
        if (progressBar == null) {
            return;
        }
        progressBar.setVisibility(INVISIBLE);
        currentTimeText.setVisibility(GONE);
        totalTimeText.setVisibility(GONE);
        speedButton.setVisibility(GONE);
        qualityButton.setVisibility(GONE);
        timerButton.setVisibility(GONE);
        completeRoot.setVisibility(GONE);
        if (state == 6) {
            // A stream that ends shows the start button, to join it again.
            startButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Dragging does not seek a live stream.
     */
    @Override
    protected void finishSeek(int position) {
        if (seekProgressText != null) {
            seekProgressText.setVisibility(GONE);
        }
    }
}
