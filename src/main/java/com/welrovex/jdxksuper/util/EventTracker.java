package com.welrovex.jdxksuper.util;

import android.content.Context;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Analytics events sent through the Sensors Analytics SDK, in the same style as the screens' own
 * SensorsDataAPI calls: camel-case event names, snake-case properties. Where a call passes two
 * flags, the first tells whether the user's book VIP is valid and the second whether the click
 * came from the home page.
 */
public class EventTracker {

    private EventTracker() {
    }

    /**
     * Sends an event; keyValues are property name/value pairs. Null values are left out.
     */
    private static void send(String event, Object... keyValues) {
        try {
            SensorsDataAPI.sharedInstance().track(event, properties(keyValues));
        } catch (JSONException e) {
            Logger.log("EventTracker " + event + ": " + e);
        }
    }

    private static JSONObject properties(Object... keyValues) throws JSONException {
        JSONObject properties = new JSONObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                properties.put((String) keyValues[i], keyValues[i + 1]);
            }
        }
        return properties;
    }

    // ---- lessons and players ----

    /**
     * A lesson of an album starts (learnCourse; tryToLearnCourse for a trial).
     */
    public static void trackAudioPlay(long albumId, long seriesId, long packageId, long courseId, String albumTitle) {
        trackAudioPlay(albumId, seriesId, packageId, courseId, albumTitle, false);
    }

    public static void trackAudioPlay(long albumId, long seriesId, long packageId, long courseId, String albumTitle, boolean isTry) {
        send(isTry ? "tryToLearnCourse" : "learnCourse", "album_id", albumId, "series_id", seriesId,
                "package_id", packageId, "course_id", courseId, "album_name", albumTitle);
    }

    /**
     * The free-trial button of an album is tapped.
     */
    public static void trackFreeTrial(long albumId, long seriesId, long packageId, String albumTitle) {
        send("clickFreeTrial", "album_id", albumId, "series_id", seriesId, "package_id", packageId,
                "album_name", albumTitle);
    }

    /**
     * Times playback: true starts the playDuration timer, false ends it and sends the event with
     * the type ("视频", "直播"), album and lesson.
     */
    public static void trackPlayState(boolean playing, String type, String albumTitle, String lessonTitle) {
        if (playing) {
            SensorsDataAPI.sharedInstance().trackTimerBegin("playDuration");
            return;
        }
        try {
            SensorsDataAPI.sharedInstance().trackTimerEnd("playDuration",
                    properties("type", type, "album_name", albumTitle, "lesson_name", lessonTitle));
        } catch (JSONException e) {
            Logger.log("EventTracker playDuration: " + e);
        }
    }

    public static void trackPlayStart(String type, String albumTitle, String lessonTitle) {
        send("playStart", "type", type, "album_name", albumTitle, "lesson_name", lessonTitle);
    }

    public static void trackPlayComplete(String type, String albumTitle, String lessonTitle) {
        send("playComplete", "type", type, "album_name", albumTitle, "lesson_name", lessonTitle);
    }

    public static void trackPlayError(String type, String albumTitle, String lessonTitle) {
        send("playError", "type", type, "album_name", albumTitle, "lesson_name", lessonTitle);
    }

    public static void trackPlayContinue(String type, String albumTitle, String lessonTitle) {
        send("playContinue", "type", type, "album_name", albumTitle, "lesson_name", lessonTitle);
    }

    /**
     * A seek in a video or live player, like the audio player's audioFF event.
     */
    public static void trackSeek(String type, String albumTitle, String lessonTitle, int position, String direction) {
        send("videoFF", "type", type, "album_name", albumTitle, "lesson_name", lessonTitle,
                "position", String.valueOf(position), "direction", direction);
    }

    // ---- pages ----

    public static void trackPageView(String page, String albumTitle) {
        trackPageView(page, albumTitle, null);
    }

    public static void trackPageView(String page, String albumTitle, String lessonTitle) {
        send("visitPage", "page", page, "album_name", albumTitle, "lesson_name", lessonTitle);
    }

    /**
     * Ends the lessonStudyTime timer the screen started when it opened.
     */
    public static void trackPageLeave(String content, String albumTitle, String lessonTitle, String type) {
        try {
            SensorsDataAPI.sharedInstance().trackTimerEnd("lessonStudyTime",
                    properties("content", content, "album_name", albumTitle, "lesson_name", lessonTitle, "type", type));
        } catch (JSONException e) {
            Logger.log("EventTracker lessonStudyTime: " + e);
        }
    }

    /**
     * A lesson page opens; type is "普通课", "免费专栏", "免费公开课" or "免费学习".
     */
    public static void trackLessonOpen(String albumTitle, String lessonTitle, String type) {
        send("visitLesson", "album_name", albumTitle, "lesson_name", lessonTitle, "type", type);
    }

    /**
     * A book's content page opens.
     */
    public static void trackContentStart(String content, String albumTitle, String lessonTitle) {
        send("visitLesson", "content", content, "album_name", albumTitle, "lesson_name", lessonTitle, "type", "听好书");
    }

    // ---- clicks ----

    /**
     * A button of the lesson page ("收藏", "分享", "写留言" ...).
     */
    public static void trackClick(String position, String albumTitle, String lessonTitle) {
        send("clickLesson", "position", position, "album_name", albumTitle, "lesson_name", lessonTitle);
    }

    public static void trackRecommendClick(String position, String title, String lessonTitle) {
        send("clickRecommend", "position", position, "album_name", title, "lesson_name", lessonTitle);
    }

    /**
     * An ad or banner target; the event name is given by the caller.
     */
    public static void trackTargetClick(String event, String targetType, String targetName) {
        send(event, "target_type", targetType, "target_name", targetName);
    }

    /**
     * The "赠送好友" entry at a position of a page.
     */
    public static void trackGiftClick(String position, String title) {
        send("clickPresent", "position", position, "album_name", title);
    }

    public static void trackEvent(String category, String label) {
        send("clickEvent", "category", category, "label", label);
    }

    public static void trackCategoryClick(Context context, String title, boolean vip) {
        send("clickCategory", "title", title, "is_vip", vip);
    }

    public static void trackOpenClassClick(boolean vip) {
        send("clickOpenClass", "is_vip", vip);
    }

    // ---- books ----

    public static void trackBookVip(boolean vip, String source) {
        send("bookVipState", "is_vip", vip, "source", source);
    }

    public static void trackBookClick(boolean vip, boolean home) {
        send("clickBook", "is_vip", vip, "from_home", home);
    }

    public static void trackHomeBookClick(boolean vip, boolean home) {
        send("clickHomeBook", "is_vip", vip, "from_home", home);
    }

    public static void trackThemeClick(boolean vip, boolean home) {
        send("clickBookTheme", "is_vip", vip, "from_home", home);
    }

    public static void trackVipClick(boolean vip, boolean home) {
        send("clickBookVip", "is_vip", vip, "from_home", home);
    }

    public static void trackShowMore(boolean vip, boolean home) {
        send("clickBookMore", "is_vip", vip, "from_home", home);
    }

    public static void trackVipExpiredDialog(boolean vip, boolean home) {
        send("showVipExpiredDialog", "is_vip", vip, "from_home", home);
    }

    // ---- share ----

    /**
     * A share to a channel ("微信好友", "微博", "保存图片" ...).
     */
    public static void trackShare(String channel, String title, String contentType, int earnedAmount,
                                  String category, String label, int sourceId) {
        send("share", "channel", channel, "title", title, "content_type", contentType,
                "earned_amount", earnedAmount, "category", category, "label", label, "source_id", sourceId);
    }

    public static void trackShare(String title, String source) {
        send("share", "title", title, "source", source);
    }
}
