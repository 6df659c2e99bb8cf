/*
 * Checks, with worked values, the utility rules the screens rely on: duration, countdown and
 * relative-time text from DateUtils, money and version handling in CommonUtils, how
 * PreferenceHelper groups map onto SharedPreferences, where CommonUtils.openTargetPage sends each
 * target type, and which parts of EmptyView each state shows. setUp initialises PreferenceHelper
 * with the Robolectric application before every test, because the login and routing tests read and
 * write through PreferenceHelper.getInstance(). Login state is driven only by the "uid" and
 * "token" keys of the "last_login" group.
 */
package com.welrovex.jdxksuper.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welrovex.jdxksuper.R;

import com.welrovex.jdxksuper.activity.BookDetailV2Activity;
import com.welrovex.jdxksuper.activity.CommonBrowseActivity;
import com.welrovex.jdxksuper.activity.CourseDetailActivity;
import com.welrovex.jdxksuper.activity.LiveDetailActivity;
import com.welrovex.jdxksuper.activity.LoginFirstActivity;
import com.welrovex.jdxksuper.activity.RecommendActivity;
import com.welrovex.jdxksuper.activity.SpecialColumnDetailActivity;
import com.welrovex.jdxksuper.activity.VideoIntroduceActivity;
import com.welrovex.jdxksuper.activity.VocabularySeriesActivity;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.widget.EmptyView;

import org.junit.Before;
import com.welrovex.jdxksuper.TestBackend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.HashMap;

/**
 * The shared rules the jobs rest on: date and money formatting, version comparison, the login
 * keys in the "last_login" preference group, where each target type leads, and the empty view's
 * states.
 */
@RunWith(RobolectricTestRunner.class)
public class FoundationRulesTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // This must run before any getInstance() call in the tests below.
        PreferenceHelper.init(app);
    }

    @Test
    public void durationsAndCountdowns() {
        // 185000 ms is 185 s, that is 3 min 5 s; under an hour only minutes and seconds are shown.
        assertEquals("03:05", DateUtils.formatDuration(185000L));
        // 3723 s reaches an hour, so an hours field is added in front.
        assertEquals("01:02:03", DateUtils.formatDuration((3600 + 120 + 3) * 1000L));
        // 51 hours plus 59 s: the days and hours are shown and the leftover seconds are dropped.
        assertEquals("2天3小时", DateUtils.formatCountDown((2 * 24 + 3) * 3600 * 1000L + 59000L));
        assertEquals("1小时30分", DateUtils.formatCountDown(90 * 60 * 1000L));
        // Thirty seconds still displays as one minute, so a short remainder never shows as zero.
        assertEquals("1分钟", DateUtils.formatCountDown(30 * 1000L));
    }

    @Test
    public void postTimesAreRelative() {
        long now = DateUtils.getCurrentTime();
        // Less than a minute ago is shown as "刚刚".
        assertEquals("刚刚", DateUtils.formatTime(now - 30 * 1000L));
        // The extra second keeps the value clear of the exact 5-minute boundary; the same margin
        // is used for hours below.
        assertEquals("5分钟前", DateUtils.formatTime(now - 5 * 60 * 1000L - 1000L));
        assertEquals("3小时前", DateUtils.formatTime(now - 3 * 3600 * 1000L - 1000L));
        assertTrue(DateUtils.isToday(now));
        // Two days back can never fall on today, whatever the current time of day.
        assertFalse(DateUtils.isToday(now - 2 * 24 * 3600 * 1000L));
    }

    @Test
    public void datesUseThePattern() {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field, including seconds and milliseconds, before the date is set
        // in the default time zone.
        calendar.clear();
        // Calendar months are zero-based; MARCH is the third month, so it formats as "03".
        calendar.set(2021, Calendar.MARCH, 8, 9, 5);
        assertEquals("2021-03-08", DateUtils.formatDate(calendar.getTimeInMillis(), "yyyy-MM-dd"));
        assertEquals("03月08日", DateUtils.formatDate(calendar.getTimeInMillis(), "MM月dd日"));
    }

    @Test
    public void moneyAndNumbers() {
        // 1990 cents is 19.90 yuan with the trailing zero dropped; 2000 drops the whole fraction,
        // and 1999 keeps both digits.
        assertEquals("19.9", CommonUtils.centsToYuan(1990));
        assertEquals("20", CommonUtils.centsToYuan(2000));
        assertEquals("19.99", CommonUtils.centsToYuan(1999));
        // The argument is in tenths: 85 gives 8.5, and 90 gives 9 with no ".0".
        assertEquals("8.5", CommonUtils.tenthsToNumber(85));
        assertEquals("9", CommonUtils.tenthsToNumber(90));
        // Trailing zeros are stripped, and so is the point once nothing is left after it.
        assertEquals("1", CommonUtils.removeZeroDecimal("1.0"));
        assertEquals("1.25", CommonUtils.removeZeroDecimal("1.25"));
        assertEquals("1.5", CommonUtils.removeZeroDecimal("1.50"));
    }

    @Test
    public void versionsCompareByNumber() {
        // Segments compare as numbers: 9 < 10, so "1.9" sorts before "1.10", the reverse of a
        // plain string comparison.
        assertTrue(CommonUtils.compareVersion("1.9", "1.10") < 0);
        // A missing trailing segment counts as 0, so "2.1" equals "2.1.0".
        assertEquals(0, CommonUtils.compareVersion("2.1", "2.1.0"));
        assertTrue(CommonUtils.compareVersion("2.0", "1.9.9") > 0);
        assertTrue(CommonUtils.compareVersion("0", "1.0") < 0);
    }

    @Test
    public void loginLivesInTheLastLoginGroup() {
        // Mode 0 is MODE_PRIVATE; reading the raw file shows that a PreferenceHelper group is the
        // SharedPreferences file of the same name.
        SharedPreferences group = app.getSharedPreferences("last_login", 0);
        PreferenceHelper.getInstance().putLong("last_login", "uid", 42L);
        PreferenceHelper.getInstance().putString("last_login", "token", "t0k");
        assertEquals(42L, group.getLong("uid", -1L));
        assertEquals("t0k", group.getString("token", ""));
        // Setting a uid and a token is enough for UserSession to report a login.
        assertTrue(UserSession.isLoggedIn());
        assertEquals(42L, UserSession.getInstance().getUserId());

        UserSession.getInstance().clearLoginData();
        assertFalse(UserSession.isLoggedIn());
        // After clearLoginData the uid reads as -1, the value used in routing to mean logged out.
        assertEquals(-1L, UserSession.getInstance().getUserId());
    }

    @Test
    public void targetsOpenTheirScreens() {
        // A uid of -1 makes the user logged out, which is why BOOK is routed to the login screen
        // first.
        PreferenceHelper.getInstance().putLong("last_login", "uid", -1L);
        assertOpens("ALBUM", CourseDetailActivity.class);
        assertOpens("AUDIO", CourseDetailActivity.class);
        assertOpens("LIVE", LiveDetailActivity.class);
        assertOpens("VIDEO", VideoIntroduceActivity.class);
        assertOpens("REC", RecommendActivity.class);
        assertOpens("PACKAGE", SpecialColumnDetailActivity.class);
        assertOpens("SERIES", VocabularySeriesActivity.class);
        // Books need a login first.
        assertOpens("BOOK", LoginFirstActivity.class);
        // A book opens its detail only once both uid and token are present.
        PreferenceHelper.getInstance().putLong("last_login", "uid", 7L);
        PreferenceHelper.getInstance().putString("last_login", "token", "t");
        assertOpens("BOOK", BookDetailV2Activity.class);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, Object> extras = new HashMap<>();
        // For "URL", the page address and the title come from the extras map; the id argument is
        // 0.
        extras.put("targetName", "https://touch.learning.example/app/page");
        extras.put("title", "页面");
        CommonUtils.openTargetPage(activity, 0L, "URL", extras);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonBrowseActivity.class.getName(), intent.getComponent().getClassName());

        CommonUtils.openTargetPage(activity, 5L, "NONE", null);
        // An unknown type such as "NONE" starts no activity at all, even with null extras.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyViewShowsOneStateAndReportsRetries() {
        FrameLayout page = new FrameLayout(app);
        EmptyView emptyView = new EmptyView(app);
        // A one-element array lets the anonymous listener record the clicked view despite Java's
        // effectively-final rule.
        final View[] clicked = new View[1];
        emptyView.setEmptyViewClickListener(new EmptyView.EmptyViewClickListener() {
            @Override
            public void onEmptyViewClick(View view) {
                clicked[0] = view;
            }
        });
        emptyView.attachTo(page);
        // attachTo adds the view to the page as its only child and leaves it hidden until a state
        // is set.
        assertEquals(1, page.getChildCount());
        assertEquals(View.GONE, emptyView.getVisibility());

        // State 3 shows the loading block and hides the refresh block.
        emptyView.setState(3);
        assertEquals(View.VISIBLE, emptyView.getVisibility());
        assertEquals(View.VISIBLE, emptyView.findViewById(R.id.empty_ll_loading).getVisibility());
        assertEquals(View.GONE, emptyView.findViewById(R.id.empty_ll_refresh_layout).getVisibility());

        emptyView.setState(4);
        // In state 4 the refresh block is clickable and reports itself through the listener.
        emptyView.findViewById(R.id.empty_ll_refresh_layout).performClick();
        assertEquals(R.id.empty_ll_refresh_layout, clicked[0].getId());

        // The emptyType field is set before the state, so state 5 picks the text and button for
        // that type.
        emptyView.emptyType = 2;
        emptyView.setState(5);
        assertEquals("还没有购买课程", ((TextView) emptyView.findViewById(R.id.empty_tv_no_data_text)).getText().toString());
        assertEquals(View.VISIBLE, emptyView.findViewById(R.id.empty_tv_no_data_button).getVisibility());

        // State 2 hides the whole view again.
        emptyView.setState(2);
        assertEquals(View.GONE, emptyView.getVisibility());
    }

    /**
     * A fresh activity on each call means getNextStartedActivity sees only this call's intent; the
     * type is the assertion message, so a failure names the target type.
     */
    private void assertOpens(String type, Class<? extends Activity> screen) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonUtils.openTargetPage(activity, 42L, type, null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type, screen.getName(), intent.getComponent().getClassName());
    }
}
