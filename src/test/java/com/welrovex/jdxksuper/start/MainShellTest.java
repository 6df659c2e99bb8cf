/*
 * Checks the main screen's bottom bar: children 0, 1 and 2 show the fragments tagged
 * recommend_course, my and settings and swap the highlighted icons, back starts the home screen,
 * and badges follow server data. The badge test seeds purchases for READER before logging in; the
 * @After hook removes those rows and logs out so no test inherits them.
 */
package com.welrovex.jdxksuper.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.MainActivity;
import com.welrovex.jdxksuper.util.PreferenceHelper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Json;

/** A3: the three tabs of the main screen, their badges from the server, and back. */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

    private static final long READER = 10002;

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    /**
     * Runs after each test, even a failing one, filtering the purchases table by userId.
     */
    @After
    public void forgetPurchases() {
        TestBackend.store().table("purchases").removeIf(p -> Json.lng(p, "userId", -1) == READER);
        AppFlow.logout();
    }

    private static void tab(MainActivity main, int position) {
        ((ViewGroup) main.findViewById(R.id.bottom_bar)).getChildAt(position).performClick();
        AppFlow.idle();
    }

    /**
     * Returns the drawable resource the ImageView's image was created from, so icons compare
     * directly with R.drawable ids.
     */
    private static int iconOf(MainActivity main, int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theTabsSwitchPagesAndBackLeavesTheAppRunning() {
        MainActivity main = AppFlow.launchMain();
        FragmentManager fragments = main.getSupportFragmentManager();
        assertEquals(R.drawable.faxian_hl, iconOf(main, R.id.recommend_image));

        tab(main, 1);
        assertTrue(fragments.findFragmentByTag("my").isVisible());
        assertFalse(fragments.findFragmentByTag("recommend_course").isVisible());
        assertEquals(R.drawable.mycourse_hl, iconOf(main, R.id.my_image));
        assertEquals(R.drawable.faxian, iconOf(main, R.id.recommend_image));

        tab(main, 2);
        assertTrue(fragments.findFragmentByTag("settings").isVisible());
        assertFalse(fragments.findFragmentByTag("my").isVisible());

        tab(main, 0);
        assertTrue(fragments.findFragmentByTag("recommend_course").isVisible());
        assertEquals(R.drawable.settings, iconOf(main, R.id.settings_image));

        // Back does not finish the activity; it starts an intent with the home category, leaving
        // the app running.
        main.onBackPressed();
        Intent home = AppFlow.nextStartedActivity(main);
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }

    @Test
    public void theBadgesShowWhatTheServerReportsUntilSeen() {
        // One bought album and one bought live course for READER give the server something to
        // report for the badges.
        TestBackend.store().markBought(READER, "ALBUM", 102);
        TestBackend.store().markBought(READER, "LIVE", 301);
        AppFlow.loginAs("13800000002", "reader456");
        MainActivity main = AppFlow.launchMain();
        View boughtBadge = main.findViewById(R.id.bought_badge);
        // The badge shows only once the server's answer arrives, hence a wait instead of a direct
        // check.
        AppFlow.await("the bought badge", () -> boughtBadge.getVisibility() == View.VISIBLE);

        tab(main, 1);
        // Opening the second tab hides the bought badge straight away, with no wait.
        assertEquals(View.GONE, boughtBadge.getVisibility());
        // The live badge comes from its own request (not the bought badge's answer awaited above).
        View liveBadge = main.findViewById(R.id.fb_tv_live_badge);
        AppFlow.await("the live badge", () -> liveBadge.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, liveBadge.getVisibility());

        // 1.5 s after the start the version is checked: the "me" tab gets a dot until it is opened.
        AppFlow.advance(1500);
        // Opening the third tab hides the new-version dot and stores the version shown under
        // last_show_version.
        View dot = main.findViewById(R.id.newversion);
        AppFlow.await("the new-version dot", () -> dot.getVisibility() == View.VISIBLE);
        tab(main, 2);
        assertEquals(View.GONE, dot.getVisibility());
        assertEquals("1.1.0", PreferenceHelper.getInstance().getString("last_login", "last_show_version", ""));
    }
}
