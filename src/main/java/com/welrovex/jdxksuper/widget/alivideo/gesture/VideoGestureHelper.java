package com.welrovex.jdxksuper.widget.alivideo.gesture;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.OrientationEventListener;

import com.welrovex.jdxksuper.widget.AliLaoYuVideoPlayer;

/**
 * Turns the page with the device while a video plays: holding the device sideways opens
 * landscape (the page then passes the change to the player, which goes full screen), holding it
 * upright again returns to portrait. It acts only while enabled, and only when the system's
 * auto-rotate is on and the callback allows rotation.
 */
public class VideoGestureHelper {

    public interface Callback {
        boolean isRotateEnabled();
    }

    private final Activity activity;
    private final AliLaoYuVideoPlayer player;
    private OrientationEventListener orientationListener;
    private Callback callback;
    private boolean enabled;
    /** 0 portrait, 1 landscape. */
    private int screenType;

    public VideoGestureHelper(Activity activity, AliLaoYuVideoPlayer player) {
        this.activity = activity;
        this.player = player;
        orientationListener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int orientation) {
                onDeviceOrientation(orientation);
            }
        };
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setEnable(boolean enable) {
        this.enabled = enable;
        if (orientationListener == null) {
            return;
        }
        if (enable && orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        } else {
            orientationListener.disable();
        }
    }

    public void setScreenType(int screenType) {
        this.screenType = screenType;
    }

    /**
     * Back press: a page turned to landscape by this helper returns to portrait.
     */
    public void dismiss() {
        if (screenType == 1) {
            screenType = 0;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public void release() {
        enabled = false;
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }
    }

    private boolean systemRotateOn() {
        try {
            return Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1;
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }
    }

    private void onDeviceOrientation(int orientation) {
        if (!enabled || orientation == OrientationEventListener.ORIENTATION_UNKNOWN || !systemRotateOn()) {
            return;
        }
        if (callback != null && !callback.isRotateEnabled()) {
            return;
        }
        boolean upright = orientation < 30 || orientation > 330;
        boolean sideways = (orientation > 60 && orientation < 120) || (orientation > 240 && orientation < 300);
        if (sideways && screenType == 0) {
            screenType = 1;
            activity.setRequestedOrientation(orientation < 180
                    ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (upright && screenType == 1 && player.isFullscreen()) {
            screenType = 0;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
