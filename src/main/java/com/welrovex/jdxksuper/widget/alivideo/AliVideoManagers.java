package com.welrovex.jdxksuper.widget.alivideo;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.welrovex.jdxkcompoents.utils.Util;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.BaseResponseData;
import com.welrovex.jdxksuper.net.data.GetLiveMarkData;
import com.welrovex.jdxksuper.net.data.GetVideoMarkData;
import com.welrovex.jdxksuper.widget.alivideo.base.AliBaseVideoPlayer;

import org.json.JSONObject;

/**
 * The single AliVideoManager of the app, and the static actions pages take on whatever video
 * currently plays.
 */
public class AliVideoManagers extends AliVideoManager {

    private static AliVideoManagers instance;

    private AliVideoManagers() {
    }

    public static synchronized AliVideoManagers instance() {
        if (instance == null) {
            instance = new AliVideoManagers();
        }
        return instance;
    }

    /**
     * The platform player is always there.
     */
    public static boolean checkPlatformSupport(Context context) {
        return true;
    }

    /**
     * Pauses the video that is playing, if any.
     */
    public static void onPause() {
        PlaybackListener listener = instance().getListener();
        if (listener != null) {
            listener.pausePlayback(false);
        }
    }

    /**
     * Ends whatever video plays, whichever view shows it.
     */
    public static void releaseAllVideos() {
        PlaybackListener listener = instance().getListener();
        if (listener != null) {
            listener.reset();
        }
        instance().releaseMediaPlayer();
    }

    /**
     * Leaves full screen in this page, then ends whatever video plays.
     */
    public static void releaseAllVideos(Context context) {
        AliBaseVideoPlayer full = findFullWindowPlayer(context);
        if (full != null) {
            full.exitFullscreen();
        }
        releaseAllVideos();
    }

    /**
     * Drops the player and its owner without any callback.
     */
    public static void clearCurrent() {
        instance().releaseMediaPlayer();
        instance().setListener(null);
        instance().setLastListener(null);
    }

    /**
     * True when the view owning the player belongs to this page.
     */
    public static boolean isPlayerActive(Context context) {
        PlaybackListener listener = instance().getListener();
        if (!(listener instanceof View)) {
            return false;
        }
        Activity owner = Util.getActivity(((View) listener).getContext());
        return owner != null && owner == Util.getActivity(context);
    }

    /**
     * Back press: a full screen player in this page returns to its normal size and the press is
     * consumed (true). Otherwise nothing happens and the page handles the press.
     */
    public static boolean handleBackPressed(Context context) {
        AliBaseVideoPlayer full = findFullWindowPlayer(context);
        if (full != null) {
            full.exitFullscreen();
            return true;
        }
        return false;
    }

    /**
     * The full screen player shown in this page, or null.
     */
    public static AliBaseVideoPlayer findFullWindowPlayer(Context context) {
        Activity activity = Util.getActivity(context);
        if (activity == null) {
            return null;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) {
            return null;
        }
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            View child = content.getChildAt(i);
            if (child instanceof AliBaseVideoPlayer && ((AliBaseVideoPlayer) child).isFullscreen()) {
                return (AliBaseVideoPlayer) child;
            }
        }
        return null;
    }

    /**
     * Tells the backend a video lesson was studied. state "START" marks it, anything else unmarks
     * it.
     */
    public static void reportProgress(long videoId, int index, String state) {
        GetVideoMarkData data = new GetVideoMarkData();
        try {
            JSONObject body = new JSONObject();
            body.put("videoId", videoId);
            body.put("index", index);
            body.put("type", "START".equalsIgnoreCase(state) ? "add" : "del");
            data.jsonObject = body;
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().markVideo(data, new BaseRequest.BaseResponseListener<BaseResponseData>() {
            @Override
            public void onResponse(BaseRequestData requestData, int state, String msg, BaseResponse<BaseResponseData> response) {
            }
        });
    }

    /**
     * Tells the backend a live lesson was studied. state "START" marks it, anything else unmarks
     * it.
     */
    public static void reportLiveState(long liveId, int index, String state) {
        GetLiveMarkData data = new GetLiveMarkData();
        data.liveId = liveId;
        data.index = index;
        data.type = "START".equalsIgnoreCase(state) ? "add" : "del";
        try {
            JSONObject body = new JSONObject();
            body.put("liveId", liveId);
            body.put("index", index);
            body.put("type", data.type);
            data.jsonObject = body;
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().markLive(data, new BaseRequest.BaseResponseListener<BaseResponseData>() {
            @Override
            public void onResponse(BaseRequestData requestData, int code, String msg, BaseResponse<BaseResponseData> response) {
            }
        });
    }
}
