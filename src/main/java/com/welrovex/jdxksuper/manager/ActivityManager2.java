package com.welrovex.jdxksuper.manager;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Stack of the app's live activities. BaseActivity adds itself in onCreate and removes itself in
 * onDestroy, so the top of the stack is the activity the user saw last.
 */
public class ActivityManager2 {

    private static ActivityManager2 instance;

    /** Weak references, so a leaked entry never keeps a destroyed activity alive. */
    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    private ActivityManager2() {
    }

    public static synchronized ActivityManager2 getInstance() {
        if (instance == null) {
            instance = new ActivityManager2();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        if (activity != null) {
            removeActivity(activity);
            activities.add(new WeakReference<>(activity));
        }
    }

    public synchronized void removeActivity(Activity activity) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity item = activities.get(i).get();
            if (item == null || item == activity) {
                activities.remove(i);
            }
        }
    }

    /**
     * The most recently created activity that is still alive, or null when there is none.
     */
    public synchronized Activity getCurrentActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity item = activities.get(i).get();
            if (item != null && !item.isFinishing()) {
                return item;
            }
        }
        return null;
    }

    /**
     * A copy of the stack from the oldest to the newest activity.
     */
    public synchronized List<Activity> getActivities() {
        List<Activity> list = new ArrayList<>();
        for (WeakReference<Activity> reference : activities) {
            Activity item = reference.get();
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }
}
