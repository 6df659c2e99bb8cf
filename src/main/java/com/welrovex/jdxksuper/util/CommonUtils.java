package com.welrovex.jdxksuper.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.Util;
import com.welrovex.jdxksuper.activity.BookDetailV2Activity;
import com.welrovex.jdxksuper.activity.BookIndexActivity;
import com.welrovex.jdxksuper.activity.BrowseActivity;
import com.welrovex.jdxksuper.activity.CategoryActivity;
import com.welrovex.jdxksuper.activity.CommonBrowseActivity;
import com.welrovex.jdxksuper.activity.CommonColumnDetailActivity;
import com.welrovex.jdxksuper.activity.CourseDetailActivity;
import com.welrovex.jdxksuper.activity.LiveDetailActivity;
import com.welrovex.jdxksuper.activity.LoginActivity;
import com.welrovex.jdxksuper.activity.LoginFirstActivity;
import com.welrovex.jdxksuper.activity.PunchActivity;
import com.welrovex.jdxksuper.activity.RecommendActivity;
import com.welrovex.jdxksuper.activity.SpecialColumnDetailActivity;
import com.welrovex.jdxksuper.activity.StudentReviewActivity;
import com.welrovex.jdxksuper.activity.VideoIntroduceActivity;
import com.welrovex.jdxksuper.activity.VocabularySeriesActivity;
import com.welrovex.jdxksuper.bean.BookVip;
import com.welrovex.jdxksuper.bean.MusicInfo;
import com.welrovex.jdxksuper.bean.VideoPlayerSettingBean;
import com.welrovex.jdxksuper.global.MyApplication;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.net.data.GetVideoDetailData;
import com.welrovex.jdxksuper.widget.alivideo.AliDemandVideoPlayer;
import com.welrovex.jdxksuper.widget.alivideo.AliVideoView;
import com.welrovex.jdxksuper.widget.audio.AudioPlayerManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's shared helpers: sizes, drawables, money and version strings, routing to a target's
 * screen, push handling, web view setup, and a few checks on the player and the session.
 */
public class CommonUtils {

    private CommonUtils() {
    }

    // ---- sizes and screen ----

    /**
     * dp to px, rounded to the nearest pixel.
     */
    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * {width, height} of the screen in px.
     */
    public static int[] getScreenSize() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static int getStatusBarHeight(Context context) {
        return Util.getStatusBarHeight(context);
    }

    /**
     * The share of the view's height that is on screen: 0 when hidden, 1 when fully shown.
     */
    public static float getVisibleRatio(View view) {
        if (view == null || view.getHeight() <= 0) {
            return 0;
        }
        Rect rect = new Rect();
        if (!view.getLocalVisibleRect(rect)) {
            return 0;
        }
        return (float) rect.height() / view.getHeight();
    }

    /**
     * Makes the ListView as tall as all its rows, for a list inside a ScrollView.
     */
    public static void setListViewHeightByChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(
                listView.getWidth() > 0 ? listView.getWidth() : getScreenSize()[0], View.MeasureSpec.AT_MOST);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }

    /**
     * Enlarges the view's tap area by the given px on each side, through its parent.
     */
    public static void expandTouchArea(final View view, final int left, final int top, final int right, final int bottom) {
        final ViewParent parent = view.getParent();
        if (!(parent instanceof View)) {
            return;
        }
        ((View) parent).post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                view.getHitRect(bounds);
                bounds.left -= left;
                bounds.top -= top;
                bounds.right += right;
                bounds.bottom += bottom;
                ((View) parent).setTouchDelegate(new TouchDelegate(bounds, view));
            }
        });
    }

    // ---- drawables ----

    /**
     * A solid rounded rectangle; the radius is in dp.
     */
    public static GradientDrawable createCornerDrawable(String color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor(color));
        drawable.setCornerRadius(dp2px(radius));
        return drawable;
    }

    /**
     * A solid shape with eight corner radii in px (x/y pairs from the top-left, clockwise).
     */
    public static GradientDrawable createCornerDrawable(String color, float[] radii) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor(color));
        drawable.setCornerRadii(radii);
        return drawable;
    }

    /**
     * Shows pressed while the view is pressed, normal otherwise.
     */
    public static StateListDrawable createPressedSelector(Drawable pressed, Drawable normal) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    // ---- bitmaps ----

    /**
     * The whole content of the ScrollView, including what is scrolled out of sight.
     */
    public static Bitmap captureScrollViewBitmap(ScrollView scrollView) {
        int height = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            height += scrollView.getChildAt(i).getHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        scrollView.draw(canvas);
        return bitmap;
    }

    public static Bitmap captureViewBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes the bitmap as a JPEG into the public Pictures folder and tells the media scanner, so
     * the gallery shows it.
     */
    public static void saveBitmapToGallery(Bitmap bitmap, Activity activity) throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "jdxk");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, "jdxk_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException("cannot encode the image");
            }
        } finally {
            out.close();
        }
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    // ---- numbers and strings ----

    /**
     * Cents as yuan without trailing zeros: 1990 gives "19.9", 2000 gives "20", 1999 "19.99".
     */
    public static String centsToYuan(double cents) {
        return plain(new BigDecimal(cents).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP));
    }

    /**
     * A percent discount in tenths: 85 gives "8.5" (折), 90 gives "9".
     */
    public static String tenthsToNumber(double tenths) {
        return plain(new BigDecimal(tenths).divide(new BigDecimal(10), 1, RoundingMode.HALF_UP));
    }

    /**
     * Without trailing zeros; zero gives "0" whatever its scale.
     */
    private static String plain(BigDecimal value) {
        if (value.signum() == 0) {
            return "0";
        }
        return value.stripTrailingZeros().toPlainString();
    }

    /**
     * "1.0" gives "1", "1.50" gives "1.5"; anything without a decimal point is returned as is.
     */
    public static String removeZeroDecimal(String number) {
        if (number == null || number.indexOf('.') < 0) {
            return number;
        }
        String result = number.replaceAll("0+$", "");
        return result.endsWith(".") ? result.substring(0, result.length() - 1) : result;
    }

    /**
     * Compares dotted version strings part by part as numbers: negative when v1 is older, 0 when
     * equal, positive when newer. Missing or non-numeric parts count as 0, so "2.1" equals
     * "2.1.0" and "1.10" is newer than "1.9".
     */
    public static int compareVersion(String v1, String v2) {
        String[] a = v1 == null ? new String[0] : v1.split("\\.");
        String[] b = v2 == null ? new String[0] : v2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parseVersionPart(a[i]) : 0;
            int y = i < b.length ? parseVersionPart(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parseVersionPart(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String md5(String text) {
        return Util.getMD5(text);
    }

    /**
     * The first URL of the list whose path ends in ".mp3", or null.
     */
    public static String findMp3Url(List<String> urls) {
        if (EmptyUtils.isEmpty(urls)) {
            return null;
        }
        for (String url : urls) {
            if (url == null) {
                continue;
            }
            int query = url.indexOf('?');
            String path = query >= 0 ? url.substring(0, query) : url;
            if (path.toLowerCase().endsWith(".mp3")) {
                return url;
            }
        }
        return null;
    }

    public static void copyToClipboard(CharSequence text) {
        ClipboardManager clipboard = (ClipboardManager) MyApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    // ---- app, device and session ----

    public static String getVersionName() {
        Context context = MyApplication.getInstance();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Whether this app's process is in the foreground.
     */
    public static boolean isAppOnForeground() {
        Context context = MyApplication.getInstance();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (context.getPackageName().equals(process.processName)) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * Not null, not finishing and not destroyed.
     */
    public static boolean isActivityAlive(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed();
    }

    /**
     * The input method manager keeps the last focused views; they are let go of when the activity
     * that owns them is destroyed, so it can be collected.
     */
    public static void fixInputMethodLeak(Activity activity) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager == null) {
            return;
        }
        for (String name : new String[]{"mCurRootView", "mServedView", "mNextServedView"}) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(manager);
                if (value instanceof View && ((View) value).getContext() == activity) {
                    field.set(manager, null);
                }
            } catch (Exception ignored) {
                // The field is not there on this Android version.
            }
        }
    }

    /**
     * A book VIP is valid when present and known not to have expired.
     */
    public static boolean isBookVipValid(BookVip vip) {
        return vip != null && vip.hasExpired != null && !vip.hasExpired;
    }

    /**
     * Logs the user out: the stored login is cleared, analytics forget the user, and every page
     * hears the user change. The screen closes.
     */
    public static void logout(Activity activity) {
        UserSession.getInstance().clearLoginData();
        SensorsDataAPI.sharedInstance().logout();
        LoginActivity.sendBroadcast(activity);
        activity.finish();
    }

    /**
     * Reports a free order or purchase of an item (type "ALBUM", "VIDEO", "LIVE", "BOOKVIP_" ...).
     */
    public static void trackBuyCourse(String type, String title) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("type", type);
            properties.put("album_name", title);
            SensorsDataAPI.sharedInstance().track("buyCourse", properties);
        } catch (JSONException e) {
            Logger.log("trackBuyCourse: " + e);
        }
    }

    // ---- players ----

    /**
     * Whether this audio (url and course) is the one loaded in the audio player, playing or
     * paused.
     */
    public static boolean isCurrentAudioPlaying(String url, long courseId) {
        MusicInfo music = AudioPlayerManager.getCurrentMusic();
        return AudioPlayerManager.getPlayState() != 0 && music != null && url != null
                && url.equalsIgnoreCase(music.url) && music.courseId == courseId;
    }

    /**
     * Whether the video player holds this video of this course (the pages put the course id in
     * the player's bean as audioCourseId).
     */
    public static boolean isSameVideo(AliVideoView player, String videoId, long courseId) {
        if (player == null) {
            return false;
        }
        GetVideoDetailData.VideoDetail.ListBean bean = player.getListBean();
        return bean != null && bean.audioCourseId == courseId && videoId != null && videoId.equals(bean.videoId);
    }

    /**
     * Applies a page's player options (cover, gestures, audio mode, share) before a lesson is
     * given to the player.
     */
    public static void setupVideoPlayer(AliDemandVideoPlayer player, VideoPlayerSettingBean settings) {
        if (player != null && settings != null) {
            player.setVideoPlayerSetting(settings);
        }
    }

    // ---- web views ----

    /**
     * The settings every app page needs: JavaScript, DOM storage, and pages fitted to the width.
     */
    public static WebSettings initWebSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");
        return settings;
    }

    /**
     * Detaches the web view and frees it. It must not be used afterwards.
     */
    public static void destroyWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        ViewParent parent = webView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(webView);
        }
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
    }

    // ---- routing ----

    /**
     * Opens the screen of a target, as search does for its results: an album ("ALBUM", "TEXT",
     * "AUDIO") its course page, "BOOK" the book (after login), "LIVE", "VIDEO" and "REC" their
     * detail pages, "PACKAGE" the special column, "SERIES" the series, "CATEGORY" the category
     * list, "COLUMN" the column page of the type in extras "targetName" (titled "title"), "URL"
     * the web page in extras "targetName" (titled "title"), and "BOOK_CONTENT" /
     * "COURSE_CONTENT" the free lesson extras "courseId", "albumName", "lessonName",
     * "sensorsContent" and "type" describe. Other types open nothing. extras may be null.
     */
    public static void openTargetPage(Context context, long targetId, String targetType, Map<String, Object> extras) {
        if (context == null || targetType == null) {
            return;
        }
        String type = targetType.toUpperCase();
        if ("ALBUM".equals(type) || "TEXT".equals(type) || "AUDIO".equals(type)) {
            CourseDetailActivity.startCourseDetailActivity(context, targetId);
        } else if ("BOOK".equals(type)) {
            if (UserSession.isLoggedIn()) {
                BookDetailV2Activity.actionToBookDetailActivity(context, targetId);
            } else {
                LoginFirstActivity.startLoginFirstActivity(context, false, 1);
            }
        } else if ("LIVE".equals(type)) {
            LiveDetailActivity.startLiveDetailActivity(context, targetId);
        } else if ("VIDEO".equals(type)) {
            VideoIntroduceActivity.startVideoIntroduceActivity(context, targetId);
        } else if ("REC".equals(type)) {
            RecommendActivity.actionToRecommendActivity(context, targetId);
        } else if ("PACKAGE".equals(type)) {
            SpecialColumnDetailActivity.startSpecialColumnDetailActivity(context, targetId);
        } else if ("SERIES".equals(type)) {
            VocabularySeriesActivity.startVocabularySeriesAcitivity(context, targetId);
        } else if ("CATEGORY".equals(type)) {
            CategoryActivity.startCategoryActivity(context, targetId, extra(extras, "title"), extra(extras, "targetName"), null);
        } else if ("COLUMN".equals(type)) {
            CommonColumnDetailActivity.actionToCommonCoumnDetailActivity(context, extra(extras, "targetName"), extra(extras, "title"));
        } else if ("URL".equals(type)) {
            String url = extra(extras, "targetName");
            if (EmptyUtils.isNotEmpty(url)) {
                CommonBrowseActivity.startCommonBrowseActivity(context, url, extra(extras, "title"));
            }
        } else if ("BOOK_CONTENT".equals(type) || "COURSE_CONTENT".equals(type)) {
            boolean book = "BOOK_CONTENT".equals(type);
            Object courseId = extras == null ? null : extras.get("courseId");
            BrowseActivity.startBrowseActivityByType(context,
                    courseId instanceof Number ? ((Number) courseId).longValue() : targetId, 0L,
                    extra(extras, "albumName"), extra(extras, "lessonName"), extra(extras, "sensorsContent"),
                    book ? "freeBook" : "openClass", extra(extras, "type"), book ? "BOOK" : "AUDIO");
        }
    }

    private static String extra(Map<String, Object> extras, String key) {
        Object value = extras == null ? null : extras.get(key);
        return value == null ? null : String.valueOf(value);
    }

    /**
     * Opens what a push or a message points at. pushType -1 means there is none. eventType tells
     * the kind: a comment ("COURSE_COMMENT", "AUDIO_COMMENT", "REC_COMMENT") opens the comment
     * wall, a homework ("COURSE_HOMEWORK", "AUDIO_HOMEWORK") the classmates' answers, "BOOK" the
     * book home (targetId 0) or a book (after login), any other a target type for
     * openTargetPage. source carries the ids as JSON ("targetId", "courseId", "albumId", "index",
     * "questionId", "url", "title"), or just the target id, or for "URL" the address.
     */
    public static void handlePushMessage(Activity activity, int pushType, String eventType, String source) {
        if (pushType == -1 || activity == null || EmptyUtils.isEmpty(eventType)) {
            return;
        }
        JSONObject data = parseSource(source);
        long targetId = data.optLong("targetId", -1L);
        long courseId = data.optLong("courseId", -1L);
        long albumId = data.optLong("albumId", -1L);
        int index = data.optInt("index", 0);
        String type = eventType.toUpperCase();
        if ("COURSE_COMMENT".equals(type) || "AUDIO_COMMENT".equals(type) || "REC_COMMENT".equals(type)) {
            PunchActivity.startPunchActivityPushUse(activity, courseId, albumId, index, pushType, eventType);
        } else if ("COURSE_HOMEWORK".equals(type) || "AUDIO_HOMEWORK".equals(type)) {
            StudentReviewActivity.startStudentReviewActivity(activity, pushType, data.optLong("questionId", -1L),
                    albumId, index, eventType);
        } else if ("BOOK".equals(type)) {
            if (!UserSession.isLoggedIn()) {
                LoginFirstActivity.startLoginFirstActivity(activity, false, 1, pushType, eventType, targetId);
            } else if (targetId == 0) {
                BookIndexActivity.startBookIndexActivity(activity);
            } else if (targetId > 0) {
                BookDetailV2Activity.actionToBookDetailActivity(activity, targetId);
            }
        } else {
            HashMap<String, Object> extras = new HashMap<>();
            extras.put("targetName", data.optString("url", null));
            extras.put("title", data.optString("title", ""));
            openTargetPage(activity, targetId, eventType, extras);
        }
    }

    private static JSONObject parseSource(String source) {
        JSONObject data = new JSONObject();
        if (EmptyUtils.isEmpty(source)) {
            return data;
        }
        try {
            return new JSONObject(source);
        } catch (JSONException notJson) {
            try {
                data.put("targetId", Long.parseLong(source.trim()));
            } catch (NumberFormatException notNumber) {
                // A plain string: the address of a URL message.
                try {
                    data.put("url", source);
                } catch (JSONException ignored) {
                }
            } catch (JSONException ignored) {
            }
            return data;
        }
    }
}
