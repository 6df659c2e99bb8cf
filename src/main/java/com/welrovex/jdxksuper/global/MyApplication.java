package com.welrovex.jdxksuper.global;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.QbSdk;
import com.welrovex.jdxkcompoents.CompoentsConfig;
import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.bean.MusicInfo;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.data.GetBookContentData;
import com.welrovex.jdxksuper.net.data.GetHomePageData;
import com.welrovex.jdxksuper.util.PreferenceHelper;
import com.welrovex.jdxksuper.widget.audio.AudioPlayerManager;

import java.util.ArrayList;

/**
 * The app's Application. It sets up, once per process, what the rest of the code takes for
 * granted: the preference store, the component library's context, analytics, and the WeChat and
 * web-view SDKs.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Every PreferenceHelper.getInstance() call relies on this.
        PreferenceHelper.init(this);
        // The course-component library reads its context from here.
        CompoentsConfig.getInstance(this);
        initAnalytics();
        // The app's WeChat id is registered once, so login, binding and sharing can start at once.
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true).registerApp("YOUR_WECHAT_APP_ID");
        // X5 pages use the system web view: the X5 core would have to be downloaded first.
        QbSdk.forceSysWebView();
    }

    /**
     * No server URL is set, so Sensors Data records events without sending them. Umeng gets no app
     * key, so its page and event calls record nothing and send nothing.
     */
    private void initAnalytics() {
        SensorsDataAPI.startWithConfigOptions(this, new SAConfigOptions(""));
    }

    /**
     * Reloads the playlist of the book albumId that is playing now, after the user's book VIP
     * changed: the playlist becomes every track of the book, and the current track stays current.
     * Nothing changes when another album plays by the time the content arrives.
     */
    public void refresAudioPlayerList(final long albumId) {
        GetBookContentData data = new GetBookContentData();
        data.albumId = albumId;
        ApiClient.getInstance().getBookContent(data, new BaseRequest.BaseResponseListener<GetBookContentData.GetBookContentResponse>() {
            @Override
            public void onResponse(BaseRequestData request, int errCode, String errMessage,
                                   final BaseResponse<GetBookContentData.GetBookContentResponse> response) {
                if (errCode != 0 || response.data == null || EmptyUtils.isEmpty(response.data.list)) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MusicInfo current = AudioPlayerManager.getCurrentMusic();
                        if (current == null || current.albumId != albumId) {
                            return;
                        }
                        ArrayList<MusicInfo> tracks = new ArrayList<>();
                        int position = 0;
                        for (GetHomePageData.HomePageData.BookBean.BookBeanItem group : response.data.list) {
                            if (EmptyUtils.isEmpty(group.courses)) {
                                continue;
                            }
                            for (GetHomePageData.HomePageData.BookBean.BookBeanItem.CourseBean course : group.courses) {
                                if (course.audio != null) {
                                    if (course.audio.id == current.id) {
                                        position = tracks.size();
                                    }
                                    tracks.add(course.audio);
                                }
                            }
                        }
                        if (EmptyUtils.isNotEmpty(tracks)) {
                            AudioPlayerManager.setPlaylist(tracks, position);
                        }
                    }
                });
            }
        });
    }
}
