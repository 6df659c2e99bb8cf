package com.welrovex.jdxksuper.global;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Base64;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxksuper.util.CommonUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Saves a long-pressed web image to the gallery after the user confirms. The image is either
 * at a URL or given as base64 data (from a data: URL).
 */
public class ImageSaver {

    /**
     * The confirm dialog on screen, so release can close it when its page goes away.
     */
    private static AlertDialog dialog;

    private final Activity activity;
    private final String url;
    private String base64Data;

    /**
     * url may be null when the image comes from setBase64Data.
     */
    public ImageSaver(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    public void setBase64Data(String base64Data) {
        this.base64Data = base64Data;
    }

    /**
     * Asks "保存图片到相册?"; on yes the image is fetched or decoded off the main thread and saved.
     * A toast tells the outcome.
     */
    public void save() {
        if (!CommonUtils.isActivityAlive(activity)) {
            return;
        }
        release();
        dialog = new AlertDialog.Builder(activity)
                .setMessage("保存图片到相册?")
                .setNegativeButton("取消", null)
                .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        saveInBackground();
                    }
                })
                .create();
        dialog.show();
    }

    private void saveInBackground() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean saved;
                try {
                    Bitmap bitmap = EmptyUtils.isNotEmpty(base64Data) ? decode(base64Data) : download(url);
                    if (bitmap == null) {
                        saved = false;
                    } else {
                        CommonUtils.saveBitmapToGallery(bitmap, activity);
                        saved = true;
                    }
                } catch (Exception e) {
                    saved = false;
                }
                final boolean result = saved;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        T.showShort(activity, result ? "保存成功,请在手机相册查看" : "保存失败");
                    }
                });
            }
        }).start();
    }

    private static Bitmap decode(String data) {
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static Bitmap download(String address) throws Exception {
        if (EmptyUtils.isEmpty(address)) {
            return null;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Closes the confirm dialog if it is open.
     */
    public static void release() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
