package com.welrovex.jdxksuper.listener;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.global.ShareHelper;

import java.lang.ref.WeakReference;

/**
 * Receives the result of a QQ / QZone share started from an activity. A completed share sends
 * the share-success broadcast, like the other channels do.
 */
public class ShareUiListener implements IUiListener {

    private final WeakReference<BaseActivity> activityRef;

    public ShareUiListener(BaseActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onComplete(Object response) {
        BaseActivity activity = activityRef.get();
        if (activity != null) {
            // The result arrived, so onRestart must not report the share a second time.
            activity.isSharing = false;
            T.showShort(activity, "分享成功");
        }
        ShareHelper.sendShareSuccessBroadcast();
    }

    @Override
    public void onError(UiError error) {
        BaseActivity activity = activityRef.get();
        if (activity != null) {
            activity.isSharing = false;
            T.showShort(activity, "分享失败");
        }
    }

    @Override
    public void onCancel() {
        BaseActivity activity = activityRef.get();
        if (activity != null) {
            activity.isSharing = false;
            T.showShort(activity, "分享已取消");
        }
    }
}
