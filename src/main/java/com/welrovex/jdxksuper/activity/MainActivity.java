/*
 * Hosts the app's three bottom tabs and coordinates the startup work around them. onCreate
 * registers a broadcast receiver and binds the views. It builds or restores the tab fragments.
 * createPlayerWindow then starts the badge requests, schedules a user-session refresh, shows tab
 * 0, restores the last audio or video playback and handles the launch intent. Network callbacks
 * post what codes to handler, and handleMessage applies them, including the chain that fetches an
 * event popup, caches its image and shows it as a dialog. A static instance lets other code switch
 * tabs, and calls from the JS layout bridge are fanned out to registered MainBridgeListener
 * objects.
 */
package com.welrovex.jdxksuper.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.imageloader.ImageManager;
import com.welrovex.jdxkcompoents.utils.BitmapUtils;
import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.HttpConnectionUtil;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.base.BaseFragment;
import com.welrovex.jdxksuper.bean.AudioSerBean;
import com.welrovex.jdxksuper.bean.BookVip;
import com.welrovex.jdxksuper.bean.VideoSerBean;
import com.welrovex.jdxksuper.callback.MessageCallback;
import com.welrovex.jdxksuper.callback.JsLayoutBridge;
import com.welrovex.jdxksuper.callback.MessageCallback2;
import com.welrovex.jdxksuper.util.Logger;
import com.welrovex.jdxksuper.util.PreferenceHelper;
import com.welrovex.jdxksuper.util.EventTracker;
import com.welrovex.jdxksuper.util.DateUtils;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.fragment.BoughtRootFragment;
import com.welrovex.jdxksuper.fragment.EventDialogFragment;
import com.welrovex.jdxksuper.fragment.HomePageFragment;
import com.welrovex.jdxksuper.fragment.SettingsFragment;
import com.welrovex.jdxksuper.global.MyApplication;
import com.welrovex.jdxksuper.global.NotificationPermissionDialog;
import com.welrovex.jdxksuper.global.GlobalHandlers;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.global.BookShareDialog;
import com.welrovex.jdxksuper.global.VipDialog;
import com.welrovex.jdxksuper.jsbridge.module.JBCallback;
import com.welrovex.jdxksuper.manager.AppDataManager;
import com.welrovex.jdxksuper.manager.ThemeManager;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.data.GetBoughtBadgeData;
import com.welrovex.jdxksuper.net.data.GetEventPopupData;
import com.welrovex.jdxksuper.net.data.GetHomePageData;
import com.welrovex.jdxksuper.receiver.SupportBroadcastReceiver;
import com.welrovex.jdxksuper.widget.audio.AudioPlayerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class MainActivity extends BaseActivity implements MessageCallback, JsLayoutBridge, MessageCallback2,
        SupportBroadcastReceiver.BroadcastListener {

    /**
     * Set in onStart and cleared in onDestroy, so it is null before the first start and after
     * destruction; translateToPage and the EVENT_POP case both check for that.
     */
    private static MainActivity instance;
    /**
     * Network callbacks post what codes here instead of touching views; the codes are the
     * constants that handleMessage switches on.
     */
    private final Handler handler = new GlobalHandlers.ActivityHandler(this);

    /**
     * Kept so that a new popup fetch can cancel the one still in flight.
     */
    private BaseRequest eventPopupRequest;
    /**
     * Null until a popup with a non-empty pic arrives; its showed flag decides whether onStart
     * fetches again and whether onResume shows it again.
     */
    private GetEventPopupData.GetEventPopupResponse eventPopup;

    /**
     * Only an upper bound is checked, so positions 0 to 2 switch tabs and any position at or above
     * fragments.length is ignored; nothing happens while no instance exists.
     */
    public static void translateToPage(int position) {
        if (null != instance && null != instance.fragments && instance.fragments.length > position) {
            instance.switchTab(position);
        }
    }

    public static MainActivity getInstance() {
        return instance;
    }

    public static void startMainActivity(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    private ImageView newVersionImage, newBoughtImage;
    /**
     * Minimum finger travel in pixels before dispatchTouchEvent treats a move as a scroll; read in
     * createPlayerWindow.
     */
    private int touchSlop;
    public int patchVersion = -1, force = 0;

    private SupportBroadcastReceiver actionReceiver;
    // 底部TAB相关
    private final String[] tabTags = new String[] {"recommend_course", "my", "settings"};

    /**
     * Index into tabTags, fragments, tabImages and tabTexts; each of those arrays has three
     * entries, so the index stays between 0 and 2.
     */
    private int currentTab = 0;
    private final Fragment[] fragments = new Fragment[3];
    private final int[] tabIcons = new int[] {R.drawable.faxian, R.drawable.mycourse, R.drawable.settings};
    private final int[] tabIconsSelected = new int[] {R.drawable.faxian_hl, R.drawable.mycourse_hl, R.drawable.settings_hl};
    private final ImageView[] tabImages = new ImageView[3];
    private final TextView[] tabTexts = new TextView[3];

    private BookVip bookVip;
    /**
     * Stays -1 until setBookVipAlertDays runs, then holds 0 for no alert or the alert's day count;
     * onReceive only refetches the popup when the value is exactly 0, so network changes before
     * the home data arrives do nothing.
     */
    private int alertDays = -1;
    private LinearLayout bottomBar;
    /**
     * boughtBadge drives the live badge on the bought fragment and newBoughtBadge drives the badge
     * layout on the bottom bar; switchTab clears both when the bought tab opens.
     */
    private boolean boughtBadge = false, newBoughtBadge = false;
    private FrameLayout boughtBadgeLayout;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_main);
        registerActionReceiver();
        // initViews must run before createPlayerWindow, because the badge updates and switchTab in
        // that method use the views and fragments bound here.
        initViews();
        createPlayerWindow();
    }

    @Override
    protected void onStart() {
        // The check reads isActive before super.onStart runs; a fresh popup is fetched only when
        // none is held or the held one was already shown, so an unshown popup is kept for
        // onResume.
        if (!isActive && (null == eventPopup || eventPopup.isShowed())) {
            cancelPointCountHide();
        }
        super.onStart();
        // Published only once started, so static callers reach an activity whose views exist.
        instance = this;
    }

    private void createPlayerWindow() {
        // Runs once from onCreate; the badge requests do not block, and their results arrive later
        // through handler.
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        updateNewVersionBadge();
        updateMessageBadge();

        animatePointCountToEdge();
        animatePointCountOut();
        // The session prepare and refresh are delayed by 1500 ms on the main handler, so they run
        // after the first tab below is shown.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                UserSession.getInstance().prepare();
                UserSession.getInstance().refresh();
            }
        }, 1500);
        // Adds the home fragment on first launch; after recreation the restored fragment is shown,
        // and onRestoreInstanceState may then switch to the saved tab.
        switchTab(0);
        // Writes the flag under the last_login group on every creation, not only the first.
        PreferenceHelper.getInstance().putInt("last_login", "first_open", 1);
        // Restores the last playback only after a tab is in place.
        animatePointCountIn();
        handleIntent(getIntent());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // currentTab is saved under fragmentpre and read back in onRestoreInstanceState, which
        // defaults to tab 0.
        outState.putInt("fragmentpre", currentTab);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        switchTab(savedInstanceState.getInt("fragmentpre", 0));
    }

    private void handleIntent(Intent intent) {
        // Missing extras arrive as -1 for pushType and as null for the two strings; they are
        // logged and passed on unchanged, both for the launch intent and for later intents via
        // onNewIntent.
        final int pushType = intent.getIntExtra("pushType", -1);
        final String eventType = intent.getStringExtra("eventType");
        final String source = intent.getStringExtra("source");
        Logger.log("pushLogic=" + pushType + "=" + eventType + '=' + source);
        CommonUtils.handlePushMessage(this, pushType, eventType, source);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void schedulePointCountHide() {
        // A value of 0 means no reminder time is stored; the window is 7 * 24 * 3600 * 1000L =
        // 604,800,000 ms, computed as a long because the last factor is a long.
        long remindTime = PreferenceHelper.getInstance().getLong("last_login", "notify_permission", 0L);
        // Shows the notification permission dialog only when notifications are off and either no
        // reminder time is stored or at least seven days have passed; this method does not write
        // that time itself.
        if (!T.isNotificationEnabled(this)
                && ((DateUtils.getCurrentTime() - remindTime) >= 7 * 24 * 3600 * 1000L || 0 == remindTime)) {
            EventTracker.trackBookVip(CommonUtils.isBookVipValid(bookVip), "推送提醒");
            new NotificationPermissionDialog(this).show();
        }
    }

    private void cancelPointCountHide() {
        // With no stored token the popup request is skipped and the permission check runs at once.
        String accessToken = PreferenceHelper.getInstance().getString("last_login", "token", "");
        if (TextUtils.isEmpty(accessToken)) {
            schedulePointCountHide();
        } else {
            GetEventPopupData mGetEventPopupData = new GetEventPopupData();
            // Any earlier popup request is cancelled first, so only one response can set
            // eventPopup.
            if (null != eventPopupRequest) {
                eventPopupRequest.cancelRequest();
            }
            eventPopupRequest = ApiClient.getInstance().getEventPopup(
                    mGetEventPopupData,
                    new BaseRequest.BaseResponseListener<GetEventPopupData.GetEventPopupResponse>() {
                        @Override
                        public void onResponse(BaseRequestData request, int errorCode, String msg,
                                BaseResponse<GetEventPopupData.GetEventPopupResponse> response) {
                            // A failed call, missing data or an empty pic falls back to the
                            // permission check through MSG_NET_EVENT_ERROR; otherwise the popup is
                            // stored and PULL_PIC starts the image step on the main thread.
                            if (errorCode != 0 || null == response.data
                                    || TextUtils.isEmpty(response.data.pic)) {
                                handler.sendEmptyMessage(MSG_NET_EVENT_ERROR);
                            } else {
                                eventPopup = response.data;
                                handler.sendEmptyMessage(PULL_PIC);
                            }
                        }
                    });
            addRequest(eventPopupRequest);
        }
    }

    /**
     * True while the bars are shown; each toggle in dispatchTouchEvent flips it, so a hide happens
     * only while visible and a show only while hidden.
     */
    private boolean barsVisible = true;
    private float downX, downY, moveY, moveX;
    /**
     * 1 for an upward finger swipe and 2 for a downward one; it is not reset on ACTION_DOWN, so a
     * later move within touchSlop keeps the last direction.
     */
    private int scrollDirection;

    /**
     * 页面滚动事件监听
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Watches every touch before the children get it and always passes the event on, so
        // scrolling inside the tabs still works.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE: {
                moveY = ev.getY();
                moveX = ev.getX();
                float minusMoveX = Math.abs(moveX - downX);
                float minusMoveY = Math.abs(moveY - downY);
                // Only mostly vertical moves count. For example, a touch down at y=500 and a move
                // to y=430 with x shifted by 10 and touchSlop 24 gives 70 > 10 and 500 - 430 = 70
                // > 24, so direction 1 hides the bars.
                if (minusMoveY > minusMoveX) {
                    if (moveY - downY > touchSlop) {
                        scrollDirection = 2;
                    } else if (downY - moveY > touchSlop) {
                        scrollDirection = 1;
                    }
                    if (scrollDirection == 1) {
                        if (barsVisible) {
                            // Calls the base class directly, because this class's own onScrollUp
                            // and onScrollDown are empty.
                            super.onScrollUp();
                            hideVideoPlayerWindow(true);
                            // The home fragment's animation runs only while tab 0 is selected.
                            HomePageFragment homePageFragment = (HomePageFragment) fragments[0];
                            if (EmptyUtils.isNotEmpty(homePageFragment) && currentTab == 0) {
                                homePageFragment.reverseScrollAnimation();
                            }
                            barsVisible = !barsVisible;
                        }
                    } else if (scrollDirection == 2 && !barsVisible) {
                        super.onScrollDown();
                        showVideoPlayerWindow(true);
                        HomePageFragment homePageFragment = (HomePageFragment) fragments[0];
                        if (EmptyUtils.isNotEmpty(homePageFragment) && currentTab == 0) {
                            homePageFragment.startScrollAnimation();
                        }
                        barsVisible = !barsVisible;
                    }
                }
            }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void animatePointCountIn() {
        // The key combines the stored uid, for example 42_audio_or_video, or -1_audio_or_video
        // when no uid is stored; any value other than VIDEO or AUDIO restores nothing.
        long userId = PreferenceHelper.getInstance().getLong("last_login", "uid", -1L);
        String type = PreferenceHelper.getInstance().getString("last_login", userId + "_audio_or_video",
                "");
        if ("VIDEO".equalsIgnoreCase(type)) {
            VideoSerBean videoSerBean = AppDataManager.getInstance().data;
            if (EmptyUtils.isNotEmpty(videoSerBean) && EmptyUtils.isNotEmpty(videoSerBean.lastVideoListBean)) {
                initVideoPlayerWindow();
            }
        } else if ("AUDIO".equalsIgnoreCase(type)) {
            AudioSerBean audioSerBean = AudioPlayerManager.getSavedAudio();
            if (EmptyUtils.isNotEmpty(audioSerBean) && EmptyUtils.isNotEmpty(audioSerBean.lastPlaylists)) {
                // The restoring flag is set before the playlist is handed over with its saved
                // position.
                AudioPlayerManager.setRestoring(true);
                AudioPlayerManager.setPlaylist(audioSerBean.lastPlaylists, audioSerBean.lastPos);
            }
        }
    }

    private void animatePointCountOut() {
        // On success the live badge flag is stored and applied in handleMessage; on any error code
        // nothing changes.
        ApiClient.getInstance().getBoughtLiveBadge(new GetBoughtBadgeData(),
                new BaseRequest.BaseResponseListener<GetBoughtBadgeData.BoughtBadgeResponse>() {
                    @Override
                    public void onResponse(BaseRequestData request, int errorCode, String msg,
                            BaseResponse<GetBoughtBadgeData.BoughtBadgeResponse> response) {
                        if (errorCode == 0) {
                            boughtBadge = response.data.badge;
                            handler.sendEmptyMessage(MSG_BOUGHT_BADGE_ANIMATE_OUT);
                        }
                    }
                });
    }

    private void animatePointCountToEdge() {
        // Same pattern for the album badge, whose result shows or hides boughtBadgeLayout.
        ApiClient.getInstance().getBoughtAlbumBadge(new GetBoughtBadgeData(),
                new BaseRequest.BaseResponseListener<GetBoughtBadgeData.BoughtBadgeResponse>() {
                    @Override
                    public void onResponse(BaseRequestData request, int errorCode, String msg,
                            BaseResponse<GetBoughtBadgeData.BoughtBadgeResponse> response) {
                        if (errorCode == 0) {
                            newBoughtBadge = response.data.badge;
                            handler.sendEmptyMessage(MSG_BOUGHT_BADGE_ANIMATE_EDGE);
                        }
                    }
                });
    }

    /**
     * What codes for handler. The popup chain runs PULL_PIC and then MSG_NET_EVENT_SUCCESS or
     * MSG_NET_EVENT_ERROR, the two badge codes come from the badge requests, and EVENT_POP carries
     * a count in arg1.
     */
    private final static int MSG_BOUGHT_BADGE_ANIMATE_EDGE = 1, MSG_BOUGHT_BADGE_ANIMATE_OUT = 2, EVENT_POP = 0,
            PULL_PIC = -1, MSG_NET_EVENT_ERROR = -3, MSG_NET_EVENT_SUCCESS = -2;
    private final long startTime = 0;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_BOUGHT_BADGE_ANIMATE_OUT:
                // This case only turns the live badge on; it never hides it.
                if (boughtBadge) {
                    ((BoughtRootFragment) fragments[1]).setLiveBadgeVisible(true);
                }
                break;
            case MSG_BOUGHT_BADGE_ANIMATE_EDGE:
                if (newBoughtBadge) {
                    boughtBadgeLayout.setVisibility(View.VISIBLE);
                } else {
                    boughtBadgeLayout.setVisibility(View.GONE);
                }
                break;
            case EVENT_POP:
                // A positive count shows newBoughtImage, while zero or less makes it invisible but
                // keeps its layout space.
                int count = msg.arg1;
                if (null != instance) {
                    if (count > 0) {
                        instance.newBoughtImage.setVisibility(View.VISIBLE);
                    } else {
                        instance.newBoughtImage.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            case PULL_PIC:
                // Requests the image at the screen width minus 76dp converted by dp2px, for
                // example 1080 - 228 = 852 pixels at density 3, and looks for it in the image
                // cache.
                final String image_url = BitmapUtils.formatImageUrl(eventPopup.pic, CommonUtils.getScreenSize()[0]
                        - CommonUtils.dp2px(76.0F));
                File imageCacheFile = ImageManager.getInstance().getCacheFile(image_url);
                // A cached file that already exists skips the download and goes straight to
                // showing the dialog.
                if (null == imageCacheFile || !imageCacheFile.exists()) {
                    downloadFile(image_url, imageCacheFile);
                } else {
                    handler.sendEmptyMessage(MSG_NET_EVENT_SUCCESS);
                }
                break;
            case MSG_NET_EVENT_ERROR:
                schedulePointCountHide();
                break;
            case MSG_NET_EVENT_SUCCESS:
                // The dialog is shown only when this activity is the current one; otherwise the
                // popup is marked unshown, and onResume shows it 500 ms after the user returns.
                if (null != getCurActivity() && getClass().getName().equals(getCurActivity().getClass().getName())) {
                    showEventDialog();
                } else {
                    eventPopup.setShowed(false);
                }
                break;
        }
    }

    /**
     * An empty url returns without posting anything, so the popup chain stops there.
     */
    private void downloadFile(String url, final File url_cacheFile) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        addRequestTask(HttpConnectionUtil.getInstance().sendGetRequest(url, null,
                new HttpConnectionUtil.HttpCallbackListener() {
            @Override
            public void onFinish(byte[] buffer) {
                FileOutputStream out = null;
                try {
                    // The downloaded bytes go to the cache file that PULL_PIC looked up, so the
                    // next PULL_PIC finds them; any write failure posts MSG_NET_EVENT_ERROR
                    // instead.
                    out = new FileOutputStream(url_cacheFile);
                    out.write(buffer);
                    handler.sendEmptyMessage(MSG_NET_EVENT_SUCCESS);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_NET_EVENT_ERROR);
                } finally {
                    // The stream is closed whether or not the write succeeded.
                    if (null != out) {
                        try {
                            out.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                handler.sendEmptyMessage(MSG_NET_EVENT_ERROR);
            }

            @Override
            public void onPre() {
            }
        }));
    }

    private void initViews() {
        newVersionImage = (ImageView) findViewById(R.id.newversion);
        newBoughtImage = (ImageView) findViewById(R.id.newbought);
        bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
        boughtBadgeLayout = (FrameLayout) findViewById(R.id.bought_badge);
        // Each bottom bar child is wired to the tab with the same index, so the child order must
        // match tabTags; tapping the tab already selected does nothing.
        for (int i = 0; i < bottomBar.getChildCount(); i++) {
            final int position = i;
            bottomBar.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position != currentTab) {
                        MainActivity.this.switchTab(position);
                    }
                }
            });
        }
        tabImages[0] = (ImageView) findViewById(R.id.recommend_image);
        tabImages[1] = (ImageView) findViewById(R.id.my_image);
        tabImages[2] = (ImageView) findViewById(R.id.settings_image);
        tabTexts[0] = (TextView) this.findViewById(R.id.recommend_text);
        tabTexts[1] = (TextView) this.findViewById(R.id.my_text);
        tabTexts[2] = (TextView) this.findViewById(R.id.settings_text);

        // Fragments that the system re-added after recreation are found by their tags and reused,
        // so no tab is added twice under the same tag.
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment restoredHome = fragmentManager.findFragmentByTag(tabTags[0]);
        Fragment restoredBought = fragmentManager.findFragmentByTag(tabTags[1]);
        Fragment restoredSettings = fragmentManager.findFragmentByTag(tabTags[2]);
        fragments[0] = null != restoredHome ? restoredHome : new HomePageFragment();
        fragments[1] = null != restoredBought ? restoredBought : new BoughtRootFragment();
        fragments[2] = null != restoredSettings ? restoredSettings : new SettingsFragment();
    }

    public void setBookVipAlertDays(GetHomePageData.HomePageData.BookBean book) {
        // alertDays becomes 0 when the book, its alert or its pic is missing, or when days is not
        // positive; with days 3 and a pic it becomes 3, and the VIP dialog is shown instead of
        // fetching the event popup.
        if (null == book || null == book.alert || book.alert.days <= 0
                || android.text.TextUtils.isEmpty(book.alert.pic)) {
            alertDays = 0;
        } else {
            alertDays = book.alert.days;
        }
        // bookVip keeps the value from the last non-null book and feeds the tracking calls.
        if (EmptyUtils.isNotEmpty(book)) {
            bookVip = book.vip;
        }
        if (alertDays > 0) {
            showAlertDialog(book.alert.pic);
        } else if (null == eventPopup) {
            cancelPointCountHide();
        }
    }

    private void showAlertDialog(String url) {
        EventTracker.trackBookVip(CommonUtils.isBookVipValid(MainActivity.this.bookVip), "听好书");
        new VipDialog(this, alertDays, url).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        int position = currentTab;
        // Page tracking resumes for the tab on screen; the bounds check guards the array index.
        if (position >= 0 && position < fragments.length) {
            ((BaseFragment) fragments[position]).trackPageStart();
        }
        // After 500 ms, a popup that arrived while another activity was on top is shown.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != eventPopup && !eventPopup.isShowed()) {
                    showEventDialog();
                }
            }
        }, 500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        int position = currentTab;
        if (position >= 0 && position < fragments.length) {
            ((BaseFragment) fragments[position]).trackPageEnd();
        }
    }

    @Override
    protected void onDestroy() {
        // Playback is stopped only when the player is not in state 0 and has a current track.
        if (AudioPlayerManager.getPlayState() != 0 && EmptyUtils.isNotEmpty(AudioPlayerManager.getCurrentMusic())) {
            AudioPlayerManager.stop();
            onCloseClick();
        }
        super.onDestroy();
        // The listeners are dropped so that later bridge calls reach none of them, and the
        // receiver registered in onCreate is removed.
        bridgeListeners.clear();
        unregisterActionReceiver();
        statisticTime("stop_time");
        instance = null;
        System.exit(0);
    }

    private void registerActionReceiver() {
        // Reuses an existing receiver; onReceive handles the four actions registered below.
        if (null == actionReceiver) {
            actionReceiver = new SupportBroadcastReceiver();
        }
        actionReceiver.setListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welrovex.jdxk.changeuser");
        intentFilter.addAction("com.welrovex.jdxk.hasnewversion");
        intentFilter.addAction("com.welrovex.jdxk.meeeagecountchange");
        intentFilter.addAction(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(actionReceiver, intentFilter);
    }

    private void unregisterActionReceiver() {
        if (null != actionReceiver) {
            unregisterReceiver(actionReceiver);
        }
    }

    private void switchTab(int position) {
        // Opening the settings tab records the stored new version name as the last shown one, so
        // updateNewVersionBadge's check fails until a newer name is stored. It also hides
        // newVersionImage, which the message badge shares.
        if (position == 2) {
            String noticeVersionName = PreferenceHelper.getInstance().getString("last_login",
                    "new_version_name", "0");
            PreferenceHelper.getInstance().putString("last_login",
                    "last_show_version", noticeVersionName);
            newVersionImage.setVisibility(View.GONE);
        } else if (position == 1) {
            // Opening the bought tab clears both badge flags and hides the bottom badge.
            newBoughtBadge = false;
            boughtBadge = false;
            boughtBadgeLayout.setVisibility(View.GONE);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Fragments are looked up by tag. The old tab is hidden, and the target is shown if
        // already added, or added with its tag on its first visit, so the other tabs stay alive.
        Fragment fragment = fragmentManager.findFragmentByTag(tabTags[currentTab]);
        Fragment targetFragment = fragmentManager.findFragmentByTag(tabTags[position]);
        if (fragment != null) {
            transaction.hide(fragment);
        }
        if (targetFragment != null) {
            transaction.show(targetFragment);
        } else {
            transaction.add(R.id.layout_main, fragments[position], tabTags[position]);
        }
        // Commits while allowing state loss, so a switch made after the state is saved still
        // applies.
        transaction.commitAllowingStateLoss();
        // The old tab's icon and text are reset before currentTab changes, and then the new tab
        // gets the selected look; when position equals currentTab both steps touch the same tab
        // and the tracking calls are skipped.
        tabImages[currentTab].setImageDrawable(ContextCompat.getDrawable(MyApplication.getInstance(),
                tabIcons[currentTab]));
        tabTexts[currentTab].setTextColor(getResources().getColor(R.color.text_black));
        if (currentTab != position) {
            if (fragments[currentTab] instanceof BaseFragment) {
                ((BaseFragment) fragments[currentTab]).trackPageEnd();
            }
            if (fragments[position] instanceof BaseFragment) {
                ((BaseFragment) fragments[position]).trackPageStart();
            }
        }
        currentTab = position;
        tabImages[currentTab].setImageDrawable(ContextCompat.getDrawable(MyApplication.getInstance(),
                tabIconsSelected[position]));
        tabTexts[currentTab].setTextColor(getResources().getColor(R.color.black));
    }

    private final ArrayList<MainBridgeListener> bridgeListeners = new ArrayList<>();

    @Override
    public void onBackPressed() {
        // Listeners are asked in order, and the first one returning true consumes the press.
        if (EmptyUtils.isNotEmpty(bridgeListeners)) {
            for (int i = 0; i < bridgeListeners.size(); i++) {
                if (bridgeListeners.get(i).consumeBackPress()) {
                    return;
                }
            }
        }
        // Otherwise the home screen is started instead of finishing, so this activity stays alive
        // in the background.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }

    private void updateNewVersionBadge() {
        // Both names default to 0 when absent.
        String newVersionName = PreferenceHelper.getInstance().getString("last_login", "new_version_name", "0");
        String lastNoticeVersionName = PreferenceHelper.getInstance().getString("last_login", "last_show_version",
                "0");
        int newShowCompare = CommonUtils.compareVersion(lastNoticeVersionName, newVersionName);
        int newCompare = CommonUtils.compareVersion(CommonUtils.getVersionName(), newVersionName);
        // The badge is shown only when compareVersion returns a negative value both for the
        // installed name and for the last shown name, each against the stored new name.
        if (newCompare < 0 && newShowCompare < 0 && newVersionImage.getVisibility() != View.VISIBLE) {
            newVersionImage.setVisibility(View.VISIBLE);
        }
    }

    private void updateMessageBadge() {
        // Shares newVersionImage with the version badge; a positive stored message count shows it,
        // and nothing here hides it.
        if (PreferenceHelper.getInstance().getInt("last_login", "message_count", 0) > 0
                && newVersionImage.getVisibility() != View.VISIBLE) {
            newVersionImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void bookVerifyDialogShow(String bookId) {
        super.bookVerifyDialogShow(bookId);
        BaseActivity activity = BaseActivity.getCurActivity();
        // The dialog attaches to whichever activity is current, not necessarily this one, and only
        // when that activity is alive; any exception thrown while building or showing it is
        // caught.
        if (CommonUtils.isActivityAlive(activity)) {
            try {
                EventTracker.trackEvent("听好书", "分享弹窗");
                new BookShareDialog(activity, bookId).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void noNextAudio(String type) {
        super.noNextAudio(type);
        // For the two theme types the next item comes from ThemeManager; any other type shows a
        // toast on the current activity.
        if ("THEME_BOOK".equalsIgnoreCase(type) || "THEME_RECOMMEND".equalsIgnoreCase(type)) {
            ThemeManager.getInstance().playNext();
        } else {
            BaseActivity activity = BaseActivity.getCurActivity();
            if (CommonUtils.isActivityAlive(activity)) {
                T.showShort(activity, "已是最后一条音频");
            }
        }
    }

    @Override
    public void noPreAudio(String type) {
        super.noPreAudio(type);
        // Only the theme types move back; other types get nothing beyond the base call.
        if ("THEME_BOOK".equalsIgnoreCase(type) || "THEME_RECOMMEND".equalsIgnoreCase(type)) {
            ThemeManager.getInstance().playPrevious();
        }
    }

    @Override
    public void timeModeFinish() {
        super.timeModeFinish();
        BaseActivity currentActivity = BaseActivity.getCurActivity();
        // The toast goes to the current activity, and only if it is alive.
        if (CommonUtils.isActivityAlive(currentActivity)) {
            T.showShort(currentActivity, "倒计时结束，内容已停止播放");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.welrovex.jdxk.hasnewversion".equalsIgnoreCase(intent.getAction())) {
            updateNewVersionBadge();
        } else if ("com.welrovex.jdxk.changeuser".equals(intent.getAction())) {
            switchTab(0);
            UserSession.getInstance().refresh();
        } else if ("com.welrovex.jdxk.meeeagecountchange".equals(intent.getAction())) {
            updateMessageBadge();
        } else if (android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION.equalsIgnoreCase(intent.getAction())) {
            // A network state change retries the popup only after the home data reported no alert
            // and while no popup is held.
            if (alertDays == 0 && null == eventPopup) {
                cancelPointCountHide();
            }
        }
    }

    private void showEventDialog() {
        BaseActivity activity = BaseActivity.getCurActivity();
        // The dialog goes into the current activity's fragment manager, which is not necessarily
        // this one's.
        if (null != activity && !activity.isFinishing()) {
            if (null == eventPopup) {
                return;
            }
            // Marked shown before the transaction, so the delayed check in onResume does not add
            // it again.
            eventPopup.setShowed(true);
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            // A previous event dialog is removed in the same transaction, so at most one exists
            // under the tag.
            Fragment lastFragement = fm.findFragmentByTag("eventDialogFragment");
            if (null != lastFragement) {
                fragmentTransaction.remove(lastFragement);
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("popup", eventPopup);
            EventDialogFragment eventDialogFragment = new EventDialogFragment();
            eventDialogFragment.setArguments(bundle);
            fragmentTransaction.add(eventDialogFragment, "eventDialogFragment");
            // Committed immediately, allowing state loss.
            fragmentTransaction.commitNowAllowingStateLoss();
            EventTracker.trackBookVip(CommonUtils.isBookVipValid(bookVip), "活动");
        }
    }

    /**
     * Left empty on purpose; dispatchTouchEvent calls the base versions directly.
     */
    @Override
    public void onScrollUp() {

    }

    @Override
    public void onScrollDown() {

    }

    @Override
    public int[] getMinMargins() {
        // Returns 0 and 50dp, converted by dp2px, as the two minimum margins.
        return new int[] {0, CommonUtils.dp2px(50.0F)};
    }

    /**
     * Receives the bridge calls this activity implements; each method ending in 2 mirrors the
     * bridge method with the same base name.
     */
    public static interface MainBridgeListener {
        public void openOrder(String uri);

        public boolean consumeBackPress();

        public void openSharePage2(String json, JBCallback callback);

        public void injectShareContent2(String json);

        public void shareWXToFriend2(String json, JBCallback callback);

        public void shareWXToTimeLine2(String json, JBCallback callback);

        public void shareToPlatform2(String shareMedia, String json, JBCallback callback);

        public void injectShareInvite2(String url, String bgImageUrl, String slogan, String title, String subTitle);
    }

    /**
     * Null is ignored; the same listener can be added more than once and then receives each call
     * that many times.
     */
    public void addMainBrigeListener(MainBridgeListener listener) {
        if (null != listener) {
            bridgeListeners.add(listener);
        }
    }

    /**
     * Removes one occurrence per call.
     */
    public void removeMainBrigeListener(MainBridgeListener listener) {
        if (null != listener) {
            bridgeListeners.remove(listener);
        }
    }

    @Override
    public void openOrderPage(String uri) {
        // This method and each bridge method below forward the call to every registered listener
        // in order and collect no result; with no listeners the call does nothing.
        if (EmptyUtils.isNotEmpty(bridgeListeners)) {
            for (int i = 0; i < bridgeListeners.size(); i++) {
                bridgeListeners.get(i).openOrder(uri);
            }
        }
    }

    @Override
    public void openSharePage(String json, JBCallback callback) {
        if (EmptyUtils.isNotEmpty(bridgeListeners)) {
            for (int i = 0; i < bridgeListeners.size(); i++) {
                bridgeListeners.get(i).openSharePage2(json, callback);
            }
        }
    }

    @Override
    public void injectShareContent(String json) {
        if (EmptyUtils.isNotEmpty(bridgeListeners)) {
            for (int i = 0; i < bridgeListeners.size(); i++) {
                bridgeListeners.get(i).injectShareContent2(json);
            }
        }
    }

    @Override
    public void shareWXToFriend(String json, JBCallback callback) {
        if (EmptyUtils.isNotEmpty(bridgeListeners)) {
            for (int i = 0; i < bridgeListeners.size(); i++) {
                bridgeListeners.get(i).shareWXToFriend2(json, callback);
            }
        }
    }

    @Override
    public void shareWXToTimeLine(String json, JBCallback callback) {
        if (EmptyUtils.isNotEmpty(bridgeListeners)) {
            for (int i = 0; i < bridgeListeners.size(); i++) {
                bridgeListeners.get(i).shareWXToTimeLine2(json, callback);
            }
        }
    }

    @Override
    public void shareToPlatform(String shareMedia, String json, JBCallback callback) {
        if (EmptyUtils.isNotEmpty(bridgeListeners)) {
            for (int i = 0; i < bridgeListeners.size(); i++) {
                bridgeListeners.get(i).shareToPlatform2(shareMedia, json, callback);
            }
        }
    }

    @Override
    public void injectShareInvite(String url, String bgImageUrl, String slogan, String title, String subTitle) {
        if (EmptyUtils.isNotEmpty(bridgeListeners)) {
            for (int i = 0; i < bridgeListeners.size(); i++) {
                bridgeListeners.get(i).injectShareInvite2(url, bgImageUrl, slogan, title, subTitle);
            }
        }
    }
}
