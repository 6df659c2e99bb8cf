/*
 * Gives subclasses shared lifecycle bookkeeping, audio player wiring and a few UI rules. During
 * onCreate it installs a layout inflater factory, registers with ActivityManager2 and
 * AppStateManager, binds the audio player service and registers PlayStatusReceiver for the
 * player's broadcast actions. The receiver forwards each action to a method here, which passes it
 * on to the registered MusicStateListener objects and to player window methods inherited from
 * PlayerWindowActivity. The static isActive flag is shared by all instances and drives the
 * app-level start and stop statistics. Requests and async tasks handed to the add methods are kept
 * until onDestroy, which unregisters, unbinds and cancels them in one pass.
 */
package com.welrovex.jdxksuper.base;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v4.view.LayoutInflaterFactory;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.bean.AudioNoSerBean;
import com.welrovex.jdxksuper.bean.BookVerifyBean;
import com.welrovex.jdxksuper.global.LoadingDialog;
import com.welrovex.jdxksuper.global.ShareHelper;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.listener.ShareUiListener;
import com.welrovex.jdxksuper.manager.ActivityManager2;
import com.welrovex.jdxksuper.manager.AppDataManager;
import com.welrovex.jdxksuper.manager.AppStateManager;
import com.welrovex.jdxksuper.manager.SearchHistoryManager;
import com.welrovex.jdxksuper.net.BaseJsonRequest;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.Logger;
import com.welrovex.jdxksuper.util.PreferenceHelper;
import com.welrovex.jdxksuper.util.StatusBarUtils;
import com.welrovex.jdxksuper.widget.audio.AudioPlayerManager;
import com.welrovex.jdxksuper.widget.audio.MusicStateListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.Permission;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements ServiceConnection so it can pass itself to AudioPlayerManager.bindToService; both
 * callbacks are empty here, so a subclass that needs the binder must override them.
 */
public class BaseActivity extends PlayerWindowActivity implements ServiceConnection {
    public IWXAPI api;
    /**
     * Filled by addRequest, addJsonRequest and addRequestTask. Each list is created in onCreate,
     * so adding before onCreate throws NullPointerException. In onDestroy each entry is destroyed
     * or cancelled and the list is cleared.
     */
    private ArrayList<BaseRequest> requests;
    private ArrayList<BaseJsonRequest> jsonRequests;
    private ArrayList<AsyncTask> requestTasks;
    private AudioPlayerManager.PlayerServiceToken playerConnection;
    private PlayStatusReceiver statusReceiver;
    /**
     * Notified by the broadcast handlers below. Filled through setMusicStateListenerListener, for
     * example from BaseFragment.onActivityCreated, and cleared in onDestroy.
     */
    private ArrayList<MusicStateListener> musicStateListeners;
    public LoadingDialog commonPopUp;
    public ShareUiListener baseUiListener;
    /**
     * Set true in onStart and false at the end of onDestroy. Every broadcast handler returns early
     * while it is false, so an activity that is created but not yet started ignores player events.
     */
    public boolean isCreated;
    public boolean isResume;
    /**
     * Passed to the permission settings screen in requestSettingPermission; onActivityResult
     * matches it to call permissionSettingAction.
     */
    private final int requestCode = 8008;
    /**
     * Checked and cleared in onRestart to decide whether to report a finished share; onResume also
     * clears it.
     */
    public boolean isSharing;
    /**
     * Static, so it is shared by every BaseActivity instance. It is true from the first onStart
     * after the app came to the foreground until an onStop finds the app no longer in the
     * foreground.
     */
    public static boolean isActive;

    /**
     * While true, a tap outside the focused EditText hides the soft keyboard; a subclass can set
     * it false to keep the keyboard up.
     */
    public boolean touchHideKeyboard = true;

    /**
     * Casts whatever ActivityManager2 reports as current, so it throws ClassCastException if that
     * activity does not extend BaseActivity.
     */
    public static BaseActivity getCurActivity() {
        return (BaseActivity) ActivityManager2.getInstance().getCurrentActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate. A LayoutInflater accepts a factory only once, and
        // AppCompat installs its own during super.onCreate, so a later call would throw
        // IllegalStateException.
        createPlayerWindow();
        super.onCreate(savedInstanceState);
        // Undone by removeActivity at the end of onDestroy; getCurActivity depends on this
        // registration.
        ActivityManager2.getInstance().addActivity(this);
        requests = new ArrayList<>();
        jsonRequests = new ArrayList<>();
        requestTasks = new ArrayList<>();

        commonPopUp = new LoadingDialog(this);
        baseUiListener = new ShareUiListener(this);

        // Binds the audio player service and registers PlayStatusReceiver; schedulePointCountHide
        // in onDestroy is the matching teardown.
        animatePointCountIn();
        // Turns off debug logging and automatic activity duration tracking, because onResume and
        // onPause report pages by class name themselves.
        MobclickAgent.setDebugMode(false);
        MobclickAgent.openActivityDurationTrack(false);

        // A subclass overrides initStatusBar to replace the default white status bar.
        initStatusBar();
    }

    public void initStatusBar() {
        StatusBarUtils.setStatusBarColor(this, "#FFFFFF");
    }


    private void createPlayerWindow() {
        // draws bold TextViews with a stroke instead of the bold typeface
        LayoutInflaterCompat.setFactory(LayoutInflater.from(this), new LayoutInflaterFactory() {
            @Override
            public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                // Delegating to the AppCompat delegate first keeps its widget substitution, such
                // as TextView becoming AppCompatTextView, before the bold handling below.
                View view = getDelegate().createView(parent, name, context, attrs);

                if (view != null && view instanceof TextView) {
                    TextView tv = (TextView) view;
                    TextPaint tp = tv.getPaint();
                    Typeface typeface = tv.getTypeface();
                    // A TextView with no typeface set gets null here and is left unchanged, as is
                    // any typeface that does not report bold.
                    if (EmptyUtils.isNotEmpty(tp) && EmptyUtils.isNotEmpty(typeface) && typeface.isBold()) {
                        // The typeface goes back to normal so the stroke replaces the bold weight
                        // rather than adding to it; the stroke width is 1 pixel.
                        tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        tp.setStyle(Paint.Style.FILL_AND_STROKE);
                        tp.setStrokeWidth(1);
                    }
                }
                return view;
            }
        });
    }

    private void animatePointCountIn() {
        // AppStateManager gets only a weak reference, so it cannot keep this activity alive;
        // onDestroy releases it.
        AppStateManager.getInstance().setActivity(new WeakReference<AppCompatActivity>(this));

        this.musicStateListeners = new ArrayList<>();
        // The returned token is kept so that unbindService can undo exactly this binding.
        this.playerConnection = AudioPlayerManager.bindToService(this, this);
        this.statusReceiver = new PlayStatusReceiver(this);
        IntentFilter f = new IntentFilter();
        f.addAction("com.welrovex.jdxksuper.playstatechanged");
        f.addAction("com.welrovex.jdxksuper.metachanged");
        f.addAction("com.welrovex.jdxksuper.opencurrentmusic");
        f.addAction("com.welrovex.jdxksuper.queuechanged");
        f.addAction("com.welrovex.jdxksuper.bufferup");
        f.addAction("com.welrovex.jdxksuper.change_music");
        f.addAction("com.welrovex.jdxksuper.loading");
        f.addAction("com.welrovex.jdxksuper.prepareding");
        f.addAction("com.welrovex.jdxksuper.audiocomplete");
        f.addAction("com.welrovex.jdxksuper.nonextaudio");
        f.addAction("com.welrovex.jdxksuper.nopreaudio");
        f.addAction("com.welrovex.jdxksuper.timemodeaudiofinish");
        f.addAction("com.welrovex.jdxk.playerwindowshowtype");
        f.addAction("com.welrovex.jdxksuper.startplay");
        f.addAction("com.welrovex.jdxk.bookverifygetsuccessaction");
        f.addAction("com.welrovex.jdxk.bookverifydialogshowaction");
        // The filter is copied when registered. An action missing here never reaches
        // PlayStatusReceiver, so a new player broadcast needs both an addAction line here and a
        // branch in onReceive.
        registerReceiver(statusReceiver, new IntentFilter(f));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These three codes go to the Tencent SDK together with baseUiListener so that its
        // callbacks fire. The field requestCode is shadowed by the parameter, hence
        // this.requestCode for the settings screen result; any other code is handled only by
        // super.
        if (requestCode == 10103 || requestCode == 10104 || requestCode == 11103) {
            Tencent.onActivityResultData(requestCode, resultCode, data, baseUiListener);
        } else if (requestCode == this.requestCode) {
            permissionSettingAction();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (isSharing) {
            // Cleared at once so that a second restart does not report the same share again.
            isSharing = false;
            Handler handler3 = new Handler(Looper.getMainLooper());
            // Runs 500 ms later on the main thread. If the activity has reached onResume by then,
            // isResume is true and nothing is reported; the broadcast and the message go out only
            // when the activity is still not resumed after that delay.
            handler3.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isResume) return;
                    ShareHelper.sendShareSuccessBroadcast();
                    T.showShort(BaseActivity.this, "分享成功");
                }
            }, 500);
        }
    }

    @Override
    public Resources getResources() {
        // Pins fontScale to 1 on every call so that text sized in sp ignores the system font size
        // setting. For example, a scale of 1.3 is reset to 1.0 and the shared configuration is
        // updated in place.
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        if (config.fontScale != 1f) {//非默认值
            config.fontScale = 1f;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name is the runtime class name, so each subclass reports as its own page;
        // onPause ends the same name.
        MobclickAgent.onPageStart(getClass().getName());
        MobclickAgent.onResume(this);
        isSharing = false;
        // Read by the delayed runnable posted in onRestart.
        isResume = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
        isResume = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the first start after the app was in the background gets past this check, because
        // isActive is static and only onStop clears it, once the app has left the foreground.
        if (!isActive) {
            isActive = true;
            statisticTime("start_time");
            UserSession.getInstance().onAppStart();

            try {
                JSONObject properties = new JSONObject();
                // Sends an event named activate with no properties; exceptions from the analytics
                // call are caught so they cannot abort onStart.
                SensorsDataAPI.sharedInstance().track("activate", properties);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // From here on the broadcast handlers act instead of returning early.
        isCreated = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When one activity stops while another of the app is in front, nothing happens. Only when
        // the app as a whole is no longer in the foreground is the stop time recorded, the player
        // flagged as in background and the search history saved.
        if (!CommonUtils.isAppOnForeground()) {
            isActive = false;
            statisticTime("stop_time");
            AudioPlayerManager.setInBackground(true);
            AppDataManager.getInstance().setForeground(false);
            SearchHistoryManager.getInstance().save();
        }
    }

    /**
     * Stores the current time under key in the last_login preferences, and only for a logged-in
     * user. On stop_time it also adds the session length: a start of 1,000,000 ms and a stop of
     * 1,060,000 ms give 60,000 ms, and total_time is written as that plus
     * UserSession.getTotalTime(). A missing start (0) or a stop not later than the start adds
     * nothing.
     */
    public void statisticTime(String key) {
        if (UserSession.getInstance().isLoggedIn()) {
            PreferenceHelper.getInstance().putLong("last_login", key, Calendar.getInstance().getTimeInMillis());
            if ("stop_time".equalsIgnoreCase(key)) {
                long endtime = PreferenceHelper.getInstance().getLong("last_login", "stop_time", 0);
                long starttime = PreferenceHelper.getInstance().getLong("last_login", "start_time", 0);
                long time = endtime - starttime;
                if (time > 0 && endtime > 0 && starttime > 0) {
                    PreferenceHelper.getInstance().putLong("last_login", "total_time", time + UserSession.getInstance().getTotalTime());
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Player events are stopped first (AppStateManager released, service unbound, receiver
        // unregistered, listeners cleared) so no handler runs during the rest of teardown. Then
        // the dialogs close, pending requests and tasks are destroyed,
        // CommonUtils.fixInputMethodLeak runs, and finally the activity leaves ActivityManager2.
        schedulePointCountHide();
        commonPopUp.dismiss();

        ShareHelper.dismissDialog();

        cancelPointCountHide();

        animatePointCountOut();
        animatePointCountToEdge();

        CommonUtils.fixInputMethodLeak(this);
        ActivityManager2.getInstance().removeActivity(this);
        // Cleared last; the receiver is already unregistered by this point.
        isCreated = false;
    }

    private void schedulePointCountHide() {
        AppStateManager.getInstance().release();
        unbindService();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so it must run once for the registration made in onCreate.
        if (EmptyUtils.isNotEmpty(statusReceiver))
            unregisterReceiver(statusReceiver);
        musicStateListeners.clear();
    }

    /**
     * Public and idempotent. playerConnection is set to null after unbinding, so a second call,
     * including the one from onDestroy, does nothing.
     */
    public void unbindService() {
        if (playerConnection != null) {
            AudioPlayerManager.unbindFromService(playerConnection);
            playerConnection = null;
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    /**
     * Called from onActivityResult when the user comes back from the permission settings screen
     * opened through showSettingDialog. It is empty here; a subclass overrides it to react.
     */
    public void permissionSettingAction() {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is examined, so a drag that starts inside the field and moves out keeps
        // the keyboard. The event is always passed on to super, so the tap still reaches its
        // target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && touchHideKeyboard) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Compares the touch point with the focused view's bounds in window coordinates; a point on an
     * edge counts as outside because the tests are strict. Example: an EditText at (100, 200)
     * sized 300 by 80 contains points with 100 < x < 400 and 200 < y < 280, so a tap at (50, 250)
     * is outside and hides the keyboard. A null or non-EditText focus returns false.
     */
    private boolean isTouchOutsideEditText(View v, MotionEvent ev) {
        if (v != null && v instanceof EditText) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom);
        }
        return false;
    }

    /**
     * There is no removal method, so a finished request stays in the list until onDestroy destroys
     * it.
     */
    public void addRequest(BaseRequest request) {
        this.requests.add(request);
    }

    public void addJsonRequest(BaseJsonRequest request) {
        this.jsonRequests.add(request);
    }

    public void addRequestTask(AsyncTask task) {
        requestTasks.add(task);
    }


    /**
     * Null entries are skipped. Clearing afterwards makes a repeated call a no-op.
     */
    private void cancelPointCountHide() {
        for (BaseRequest request : requests) {
            if (request != null) {
                request.destory();
            }
        }
        requests.clear();
    }

    /**
     * cancel(true) may interrupt a running background step; tasks that have already finished are
     * unaffected.
     */
    private void animatePointCountToEdge() {
        for (AsyncTask task : requestTasks) {
            if (task != null) {
                task.cancel(true);
            }
        }
        requestTasks.clear();
    }

    private void animatePointCountOut() {
        for (BaseJsonRequest request : jsonRequests) {
            if (request != null) {
                request.destory();
            }
        }
        jsonRequests.clear();
    }


    /**
     * Static, with only a weak reference, so the registered receiver cannot keep a destroyed
     * activity reachable. Once the activity has been collected, broadcasts are only logged.
     */
    public static final class PlayStatusReceiver extends BroadcastReceiver {
        private final WeakReference<BaseActivity> weakReference;

        public PlayStatusReceiver(final BaseActivity activity) {
            this.weakReference = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.log("onReceive", "BaseActivity Receive = " + action);
            BaseActivity baseActivity = weakReference.get();
            if (baseActivity != null) {
                if (action.equals("com.welrovex.jdxksuper.metachanged")) {
                    baseActivity.updatMetaChange();
                } else if (action.equals("com.welrovex.jdxksuper.playstatechanged")) {
                    baseActivity.updatePlayState();
                } else if (action.equals("com.welrovex.jdxksuper.bufferup")) {
                    // Missing extras fall back to defaults: progress 0, isPreparedIng false and
                    // courseId 0.
                    int progress = intent.getIntExtra("progress", 0);
                    baseActivity.updateBuffer(progress);
                } else if (action.equals("com.welrovex.jdxksuper.prepareding")) {
                    boolean isPreparing = intent.getBooleanExtra("isPreparedIng", false);
                    baseActivity.preparedIng(isPreparing);
                } else if (action.equals("com.welrovex.jdxksuper.loading")) {
                    baseActivity.loading();
                } else if (action.equals("com.welrovex.jdxksuper.queuechanged")) {
                    baseActivity.updateQueue();
                } else if (action.equals("com.welrovex.jdxksuper.change_music")) {
                } else if (action.equals("com.welrovex.jdxksuper.audiocomplete")) {
                    baseActivity.audioCompletion();
                } else if (action.equals("com.welrovex.jdxk.playerwindowshowtype")) {
                    baseActivity.playWindowShowType();
                } else if (action.equals("com.welrovex.jdxksuper.startplay")) {
                    // This branch changes static UserSession fields directly, without the
                    // isCreated check the other handlers apply. Play modes 3 and 4 fall back to 0,
                    // and the play count is reset.
                    if (UserSession.playMode == 3
                            || UserSession.playMode == 4) {
                        UserSession.playMode = 0;
                    }
                    UserSession.playCount = 0;
                } else if (action.equals("com.welrovex.jdxksuper.opencurrentmusic")) {
                    baseActivity.openCurrentMusic();
                } else if (action.equals("com.welrovex.jdxk.bookverifygetsuccessaction")) {
                    baseActivity.bookVerifySuccess(intent.getLongExtra("courseId", 0L));
                } else if (action.equals("com.welrovex.jdxk.bookverifydialogshowaction")) {
                    baseActivity.bookVerifyDialogShow(intent.getStringExtra("pic"));
                } else if (action.equals("com.welrovex.jdxksuper.nonextaudio")) {
                    baseActivity.noNextAudio(intent.getStringExtra("musicAlbumType"));
                } else if (action.equals("com.welrovex.jdxksuper.nopreaudio")) {
                    baseActivity.noPreAudio(intent.getStringExtra("musicAlbumType"));
                } else if (action.equals("com.welrovex.jdxksuper.timemodeaudiofinish")) {
                    baseActivity.timeModeFinish();
                }
            }
        }
    }

    /**
     * Unlike the other handlers, this one is synchronized on the activity. After the listeners are
     * told, the player window is refreshed. If pointCountNeedShow allows it, the point count view
     * is then shown or hidden according to AudioPlayerManager.hasPointCount().
     */
    public void updatMetaChange() {
        synchronized (this) {
            if (!isCreated) {
                return;
            }
            for (MusicStateListener listener : musicStateListeners) {
                if (listener != null)
                    listener.onMetaChanged();
            }
            showPlayerWindow(false);
            updatePlayerWindow();
            if (pointCountNeedShow()) {
                if (AudioPlayerManager.hasPointCount()) {
                    showPointCountView();
                } else {
                    hidePointCountView();
                }
            }
        }

    }

    public void updatePlayState() {
        if (!isCreated) {
            return;
        }
        for (MusicStateListener listener : musicStateListeners) {
            if (listener != null) {
                listener.onPlayStateChanged();
            }
        }
    }

    /**
     * The base version only checks isCreated; a subclass overrides it to use the progress value.
     */
    public void updateBuffer(int progress) {
        if (!isCreated) {
            return;
        }
    }

    public void preparedIng(boolean isPreparing) {
        if (!isCreated) {
            return;
        }
        for (MusicStateListener listener : musicStateListeners) {
            if (listener != null) {
                listener.onPreparing(isPreparing);
            }
        }

        preparedIngPlayerWindow(isPreparing);
    }

    public void loading() {
        if (!isCreated) {
            return;
        }
        for (MusicStateListener listener : musicStateListeners) {
            if (listener != null) {
                listener.onLoading();
            }
        }

        loadingPlayerWindow();
    }

    public void audioCompletion() {
        if (!isCreated) {
            return;
        }
        for (MusicStateListener listener : musicStateListeners) {
            if (listener != null) {
                listener.onAudioCompletion();
            }
        }
        audioCompletionPlayerWindow();
    }

    public void openCurrentMusic() {
        if (!isCreated) {
            return;
        }
        for (MusicStateListener listener : musicStateListeners) {
            if (listener != null) {
                listener.onOpenCurrentMusic();
            }
        }
    }

    /**
     * After the listeners, pointCountSuccess is called only when pointCountNeedShow is true and
     * the current audio has a BookVerifyBean for courseId. A missing audio or bean stops the
     * method without notice.
     */
    public void bookVerifySuccess(long courseId) {
        if (!isCreated) {
            return;
        }
        for (MusicStateListener listener : musicStateListeners) {
            if (listener != null) {
                listener.onBookVerifySuccess(courseId);
            }
        }
        if (pointCountNeedShow()) {
            AudioNoSerBean tempAudio = AudioPlayerManager.getAudioNoSerBean();
            if (EmptyUtils.isNotEmpty(tempAudio)) {
                BookVerifyBean bookVerifyBean = tempAudio.getBookVerify(courseId);
                if (EmptyUtils.isNotEmpty(bookVerifyBean)) {
                    pointCountSuccess(bookVerifyBean);
                }
            }
        }
    }

    /**
     * Like the next three methods, the base version only checks isCreated, and a subclass supplies
     * the behaviour.
     */
    public void bookVerifyDialogShow(String pic) {
        if (!isCreated) {
            return;
        }
    }

    public void noNextAudio(String musicAlbumType) {
        if (!isCreated) {
            return;
        }
    }

    public void noPreAudio(String musicAlbumType) {
        if (!isCreated) {
            return;
        }
    }

    public void timeModeFinish() {
        if (!isCreated) {
            return;
        }
    }

    public void playWindowShowType() {
        if (!isCreated) {
            return;
        }
        updatePlayerShowType();
    }

    public void updateQueue() {
        if (!isCreated) {
            return;
        }
        for (MusicStateListener listener : musicStateListeners) {
            if (listener != null)
                listener.onQueueChanged();
        }
    }

    /**
     * Null is ignored and duplicates are not checked, so adding the same listener twice notifies
     * it twice; remove drops one occurrence.
     */
    public void setMusicStateListenerListener(MusicStateListener listener) {
        if (listener != null) {
            musicStateListeners.add(listener);
        }
    }

    public void removeMusicStateListenerListener(MusicStateListener listener) {
        if (listener != null) {
            musicStateListeners.remove(listener);
        }
    }

    /**
     * The message is the readable names of the refused permissions, one per line, after a fixed
     * lead-in. The dialog cannot be dismissed by the back key or by taps outside it. The settings
     * button opens the system permission screen, whose result comes back through onActivityResult
     * with code 8008.
     */
    public void showSettingDialog(List<String> refusedPermissions) {
        String message = TextUtils.join("\n", Permission.transformText(this, refusedPermissions));
        String message2 = getString(R.string.permission_message_permission_failed) + message;
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.permission_title_permission_failed)
                .setMessage(message2)
                .setPositiveButton(R.string.permission_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestSettingPermission();
                    }
                })
                .setNegativeButton(R.string.permission_cancel, null)
                .show();
    }

    private void requestSettingPermission() {
        com.yanzhenjie.permission.AndPermission.with(this)
                .runtime()
                .setting()
                .start(requestCode);
    }
}
