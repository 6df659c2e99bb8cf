/*
 * Gates app startup on privacy consent and storage permission, then forwards to the next screen.
 * The intent extras pushType, eventType and source are read in onCreate and used later in
 * createPlayerWindow, so they must be captured before anything else. Consent leads to
 * animatePointCountIn. A grant, or a return from the settings screen via permissionSettingAction,
 * leads to schedulePointCountHide. That method queues message 1 on messageHandler, which
 * handleMessage turns into the navigation step.
 */
package com.welrovex.jdxksuper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.callback.DataCallback;
import com.welrovex.jdxksuper.callback.MessageCallback;
import com.welrovex.jdxksuper.permission.PermissionRationale;
import com.welrovex.jdxksuper.global.GlobalHandlers;
import com.welrovex.jdxksuper.global.PrivacyDialog;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.manager.AppDataManager;
import com.welrovex.jdxksuper.util.AudioFileUtils;
import com.welrovex.jdxksuper.util.Logger;
import com.welrovex.jdxksuper.util.PreferenceHelper;
import com.welrovex.jdxksuper.util.StatusBarUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import java.io.File;
import java.util.List;

/**
 * Launch screen. It shows the privacy prompt once, then asks for Permission.Group.STORAGE, prepares
 * storage, and after 1 s hands off to the guide or the main screen.
 */
public class IndexActivity extends BaseActivity implements MessageCallback {

    /**
     * Built with this activity as its MessageCallback. The delayed message 1 from
     * schedulePointCountHide is acted on in handleMessage.
     */
    private final GlobalHandlers.ActivityHandler messageHandler = new GlobalHandlers.ActivityHandler(this);

    /**
     * Stays -1 when the launching intent has no pushType extra. createPlayerWindow treats -1 as a
     * normal launch and 1 as a push launch whose extras are passed on.
     */
    private int pushType;
    private String eventType;
    private String source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 已有任务栈被带到前台时直接关闭启动页
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_index);
        // Clears any DataCallback held by the UserSession singleton before startup continues.
        UserSession.getInstance().setCallback((DataCallback) null);
        Intent intent = getIntent();
        pushType = intent.getIntExtra("pushType", -1);
        eventType = intent.getStringExtra("eventType");
        source = intent.getStringExtra("source");
        // Reads agreed_privacy from the "last_login" store with a default of 0. Only 0 shows the
        // dialog; any other stored value skips straight to the permission step.
        int agree = PreferenceHelper.getInstance().getInt("last_login", "agreed_privacy", 0);
        if (agree == 0) {

            PrivacyDialog dialog = new PrivacyDialog(this);
            dialog.setOnPrivacyResultListener(new PrivacyDialog.OnPrivacyResultListener() {
                @Override
                public void onResult(boolean agree) {
                    // Declining finishes the activity without requesting any permission.
                    if (agree) {
                        animatePointCountIn();
                    } else {
                        finish();
                    }
                }
            });
            dialog.show();
        } else {
            animatePointCountIn();
        }
    }

    /**
     * Runs only after privacy consent. If the first callback fires, startup continues. In the
     * second, the settings dialog opens when AndPermission.hasAlwaysDeniedPermission(this, permissions)
     * is true; otherwise the activity closes.
     */
    private void animatePointCountIn() {
        // Runs before the permission request, so it happens whether or not storage is later
        // granted.
        AppDataManager.getInstance().init();
        AndPermission.with(this).runtime()
                .permission(Permission.Group.STORAGE)
                .rationale(new PermissionRationale())
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        schedulePointCountHide();
                    }
                }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                if (AndPermission.hasAlwaysDeniedPermission(IndexActivity.this, permissions)) {
                    showSettingDialog(permissions);
                } else {
                    finish();
                }
            }
        }).start();

    }

    @Override
    public void initStatusBar() {
        StatusBarUtils.setTranslucentStatus(this);
    }

    /**
     * Called on return from the permission settings screen. schedulePointCountHide re-checks the
     * grant, so the screen just stays open if storage is still denied.
     */
    @Override
    public void permissionSettingAction() {
        super.permissionSettingAction();
        schedulePointCountHide();
    }

    private void schedulePointCountHide() {
        // The guard makes this method a no-op without storage access, so callers may invoke it
        // unconditionally.
        if (AndPermission.hasPermissions(this, Permission.Group.STORAGE)) {
            cancelPointCountHide();
            animatePointCountOut();
            // Navigation waits a fixed 1000 ms and does not wait for the asset copy thread to
            // finish.
            messageHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    private void cancelPointCountHide() {

        // If no storage directory is available, neither the base directory nor its "Unhandled"
        // subdirectory is created.
        File file = AudioFileUtils.getStorageDir();
        if (EmptyUtils.isEmpty(file)) {
            return;
        }
        Logger.createDir(file.getAbsolutePath());
        Logger.createDir(file.getAbsolutePath() + File.separator + "Unhandled");
    }

    private void animatePointCountOut() {
        // 后台线程拷贝assets资源
        new Thread(new Runnable() {
            @Override
            public void run() {
                AudioFileUtils.copyAssets(getAssets());
            }
        }).start();
    }


    @Override
    public void handleMessage(Message message) {
        // Only what == 1 is handled; any other message is ignored.
        switch (message.what) {
            case 1:
                createPlayerWindow();
                break;
        }
    }

    private void createPlayerWindow() {
        Intent intent = new Intent();
        // Example: with no push extra and first_open still 0, the guide opens; once first_open is
        // nonzero, MainActivity opens. pushType 1 always goes to MainActivity with the three push
        // extras copied over.
        if (pushType == -1) {
            if (PreferenceHelper.getInstance().getInt("last_login", "first_open", 0) == 0) {
                intent.setClass(this, GuideActivity.class);
            } else {
                intent.setClass(this, MainActivity.class);
            }
        } else if (pushType == 1) {
            intent.setClass(this, MainActivity.class);
            intent.putExtra("pushType", pushType);
            intent.putExtra("eventType", eventType);
            intent.putExtra("source", source);
        }
        startActivity(intent);
        // Finishing here keeps this screen out of the back stack of the next one.
        finish();
    }
}
