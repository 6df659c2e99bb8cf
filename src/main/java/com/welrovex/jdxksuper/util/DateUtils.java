package com.welrovex.jdxksuper.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Clock and date/duration formatting. All times are epoch milliseconds in the device time zone.
 */
public class DateUtils {

    private static final long SECOND = 1000L;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private DateUtils() {
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * The time in the given SimpleDateFormat pattern, e.g. "MM月dd日" gives "03月08日".
     */
    public static String formatDate(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /**
     * When something was posted, relative to now: "刚刚" under a minute, "N分钟前" under an hour,
     * "N小时前" under a day, then "MM-dd" within this year and "yyyy-MM-dd" before it.
     */
    public static String formatTime(long time) {
        long diff = getCurrentTime() - time;
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        }
        if (diff < DAY) {
            return diff / HOUR + "小时前";
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            return formatDate(time, "MM-dd");
        }
        return formatDate(time, "yyyy-MM-dd");
    }

    /**
     * A length of time as "mm:ss", or "HH:mm:ss" from one hour on. 185000 gives "03:05".
     */
    public static String formatDuration(long millis) {
        long totalSeconds = Math.max(millis, 0) / SECOND;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds / 60) % 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * Time left until a start, to the minute: "N天N小时", "N小时N分" or "N分钟" (at least 1).
     */
    public static String formatCountDown(long millis) {
        long left = Math.max(millis, 0);
        long days = left / DAY;
        long hours = (left % DAY) / HOUR;
        long minutes = (left % HOUR) / MINUTE;
        if (days > 0) {
            return days + "天" + hours + "小时";
        }
        if (hours > 0) {
            return hours + "小时" + minutes + "分";
        }
        return Math.max(minutes, 1) + "分钟";
    }

    /**
     * Whether the time falls on today's calendar date.
     */
    public static boolean isToday(long time) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }
}
