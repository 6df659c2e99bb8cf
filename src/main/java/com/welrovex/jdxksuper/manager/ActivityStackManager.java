package com.welrovex.jdxksuper.manager;

import android.app.Activity;
import android.content.Intent;

import com.welrovex.jdxksuper.activity.MainActivity;

import java.util.List;

/**
 * Steps back through the activity stack kept by ActivityManager2.
 */
public class ActivityStackManager {

    private static ActivityStackManager instance;

    private ActivityStackManager() {
    }

    public static synchronized ActivityStackManager getInstance() {
        if (instance == null) {
            instance = new ActivityStackManager();
        }
        return instance;
    }

    /**
     * Finishes every activity above the main screen. When no main screen is alive, one is
     * started from the top activity first.
     */
    public void finishToMain() {
        List<Activity> activities = ActivityManager2.getInstance().getActivities();
        boolean hasMain = false;
        for (Activity activity : activities) {
            if (activity instanceof MainActivity) {
                hasMain = true;
                break;
            }
        }
        if (!hasMain && !activities.isEmpty()) {
            Activity top = activities.get(activities.size() - 1);
            top.startActivity(new Intent(top, MainActivity.class));
        }
        for (Activity activity : activities) {
            if (!(activity instanceof MainActivity) && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
