package com.welrovex.jdxksuper.widget.alivideo;

import android.app.Activity;
import android.view.View;

import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.widget.AliDetailVideoPlayer;

/**
 * Helps pages with video blocks handle the back key.
 */
public class VideoPlayerHelper {

    private VideoPlayerHelper() {
    }

    /**
     * Takes a video block of activity out of full screen. Returns true when one was in full
     * screen, so the back press is used up.
     */
    public static boolean backFromFull(Activity activity) {
        View full = activity.findViewById(R.id.ali_full_id);
        return full instanceof AliDetailVideoPlayer && ((AliDetailVideoPlayer) full).exitFullScreen();
    }
}
