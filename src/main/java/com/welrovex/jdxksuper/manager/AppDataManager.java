package com.welrovex.jdxksuper.manager;

import com.welrovex.jdxksuper.bean.VideoSerBean;
import com.welrovex.jdxksuper.util.CacheUtils;

/**
 * Player data that outlives the process: the last video played. It is read at launch (init) and
 * written whenever the app goes to the background.
 */
public class AppDataManager {

    private static final String CACHE_KEY = "videoSerBean";

    private static AppDataManager instance;

    /** Never null; the video players write lastVideoListBean here. */
    public VideoSerBean data = new VideoSerBean();

    private AppDataManager() {
    }

    public static synchronized AppDataManager getInstance() {
        if (instance == null) {
            instance = new AppDataManager();
        }
        return instance;
    }

    /**
     * Loads the data saved by the last run. Without a saved copy the current data stays.
     */
    public void init() {
        Object saved = CacheUtils.load(CACHE_KEY);
        if (saved instanceof VideoSerBean) {
            data = (VideoSerBean) saved;
        }
    }

    /**
     * Going to the background saves the data, so it survives when the process is killed there.
     */
    public void setForeground(boolean foreground) {
        if (!foreground) {
            CacheUtils.save(data, CACHE_KEY);
        }
    }
}
