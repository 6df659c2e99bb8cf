/*
 * Drives the in-app browser end to end against the test backend. The browser is reached either
 * from the home feed through a live course's class-group button, or started directly with url and
 * title extras. Each test then plays the page's part through WebFlow: it reports the page as
 * loaded, sends bridge prompts, and checks what the app does in reply. The replies checked are
 * visible views, the script loaded back into the page, started screens and backend rows. Screens
 * left open are destroyed with close, and sessions end logged out.
 */
package com.welrovex.jdxksuper.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.CommonBrowseActivity;
import com.welrovex.jdxksuper.activity.LiveDetailActivity;
import com.welrovex.jdxksuper.activity.LoginFirstActivity;
import com.welrovex.jdxksuper.activity.MainActivity;
import com.welrovex.jdxksuper.activity.PayActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import server.Json;

/**
 * N1, N2: the in-app browser shows a page of the stand-in (the live course's class-group page),
 * and the page calls the app through the JS bridge: its share content shows the share button, its
 * token request is answered in the page, its order opens the pay screen; logged out, it gets no
 * token and its login call opens the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    /**
     * Joined to the backend's root URL both to check the URL the browser loaded and to open the
     * page directly when logged out.
     */
    static final String PAGE = "/pages/live-group.html";

    /**
     * Later calls of TestBackend.start() in these tests are used only to read the root URL.
     */
    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    /** Home feed → the live course 大咖直播间 → its 班级群 button → the browser with the group page. */
    static CommonBrowseActivity openGroupPage(MainActivity main) {
        ListView feed = (ListView) main.findViewById(R.id.listview);
        // Rows are built from the adapter rather than read from the list's children, so a course
        // scrolled off screen is still found; the loop stops at the first match.
        int row = -1;
        for (int i = 0; i < feed.getAdapter().getCount() && row < 0; i++) {
            if (AppFlow.findViewByText(feed.getAdapter().getView(i, null, feed), "大咖直播间", true) != null) {
                row = i;
            }
        }
        // The row index serves as both the position and the id of the click.
        feed.performItemClick(feed.getAdapter().getView(row, null, feed), row, row);
        LiveDetailActivity detail = AppFlow.startNext(main, LiveDetailActivity.class);
        View popup = detail.findViewById(R.id.ald_fl_activity_popup);
        // The button is polled until shown, since it appears only after the detail screen has
        // loaded.
        AppFlow.await("the class group button", popup::isShown);
        assertEquals("班级群", ((TextView) detail.findViewById(R.id.ald_tv_activity_popup)).getText().toString());
        popup.performClick();
        CommonBrowseActivity browser = AppFlow.startNext(detail, CommonBrowseActivity.class);
        // Only the detail screen is destroyed here; the browser it started stays open and goes
        // back to the caller.
        close(detail);
        return browser;
    }

    /**
     * With a null phone the app stays logged out; otherwise it logs in and starts a fresh home
     * screen, waiting until its feed has loaded.
     */
    static MainActivity launch(String phone, String password) {
        MainActivity main = AppFlow.launchMain();
        if (phone != null) {
            AppFlow.loginAs(phone, password);
            main = AppFlow.start(MainActivity.class);
            AppFlow.awaitHomeLoaded(main);
        }
        // Drains every queued start, so later nextStartedActivity checks see only what the test
        // itself triggers.
        while (AppFlow.nextStartedActivity() != null) {
            AppFlow.idle();
        }
        return main;
    }

    @Test
    public void groupPageShowsInTheBrowserAndCallsTheAppThroughTheBridge() throws Exception {
        MainActivity main = launch("13600000071", "live071");
        CommonBrowseActivity browser = openGroupPage(main);
        String url = TestBackend.start().rootUrl() + PAGE;
        WebView page = WebFlow.systemView(browser);
        assertEquals(url, page.getUrl());
        assertEquals("课程班级群", ((TextView) browser.findViewById(R.id.browser_title)).getText().toString());
        // The web view runs no script, so the page text is fetched directly to prove it really
        // makes the bridge calls the test acts out below.
        String html = WebFlow.fetch(url);
        assertTrue(html, html.contains("window.service.injectShareContent(") && html.contains("window.service.getToken("));

        WebFlow.pageLoaded(page, "大咖直播学习群");
        assertEquals(View.GONE, browser.findViewById(R.id.ab_progressbar).getVisibility());
        // Once the page reports progress 100 and its title, the app loads its bridge script, which
        // defines window.service.getToken.
        assertTrue(WebFlow.lastScript(page).contains("window.service.getToken=function"));
        // The share button stays hidden until the page sends share content.
        assertEquals(View.GONE, browser.findViewById(R.id.title_right_iv).getVisibility());

        assertTrue(WebFlow.call(page, "service", "injectShareContent", new org.json.JSONObject()
                .put("title", "大咖直播学习群").put("desc", "每周一场直播，一起学习")
                .put("imgUrl", TestBackend.start().rootUrl() + "/files/live/304.png").put("link", url).toString()));
        assertEquals(View.VISIBLE, browser.findViewById(R.id.title_right_iv).getVisibility());
        browser.findViewById(R.id.title_right_iv).performClick();
        // The share button opens a sheet whose moments entry must be visible; dismissing it keeps
        // later latest-dialog lookups clear.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing() && sheet.findViewById(R.id.weixin_moment).isShown());
        sheet.dismiss();

        // "fn:cb1" is sent as a callback object, and the app answers by invoking cb1 with the
        // current token and the user id 10071.
        assertTrue(WebFlow.call(page, "service", "getToken", "fn:cb1"));
        String token = TestBackend.store().currentToken();
        AppFlow.await("the token in the page", () -> WebFlow.callbackScript("cb1", "[\"" + token + "\",10071]")
                .equals(WebFlow.lastScript(page)));

        // Counting the rows first makes the new order the one at that index; with 3 rows before,
        // it is get(3).
        int orders = TestBackend.store().table("orders").size();
        assertTrue(WebFlow.call(page, "service", "openOrderPage", "{\"itemType\":\"LIVE\",\"itemId\":301}"));
        Intent[] pay = new Intent[1];
        // The one-element array lets the polling lambda hand the started intent back out.
        AppFlow.await("the pay screen", () -> (pay[0] = AppFlow.nextStartedActivity(browser)) != null);
        assertEquals(PayActivity.class.getName(), pay[0].getComponent().getClassName());
        Map<String, Object> order = TestBackend.store().table("orders").get(orders);
        assertEquals("LIVE 301 UNPAID", Json.str(order, "itemType") + " " + Json.lng(order, "itemId", 0)
                + " " + Json.str(order, "status"));
        // Logging out leaves the session as later tests expect to find it.
        AppFlow.logout();
    }

    /**
     * Logged out, the page's login call opens the login screen; a prompt that is not a bridge
     * call is left to the web view.
     */
    @Test
    public void loggedOutPageAsksToLogIn() throws Exception {
        AppFlow.logout();
        MainActivity main = launch(null, null);
        // No feed or detail screen is needed here: the browser is started straight on the group
        // page.
        CommonBrowseActivity browser = AppFlow.start(new Intent(main, CommonBrowseActivity.class)
                .putExtra("url", TestBackend.start().rootUrl() + PAGE).putExtra("title", "课程班级群"));
        WebView page = WebFlow.systemView(browser);
        WebFlow.pageLoaded(page, "大咖直播学习群");
        assertTrue(WebFlow.call(page, "service", "openLoginPage", 0));
        Intent next = AppFlow.nextStartedActivity(browser);
        assertEquals(LoginFirstActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(WebFlow.chrome(page).onJsPrompt(page, page.getUrl(), "你的昵称？", "", WebFlow.promptResult()));
    }

    /** Destroys a screen this test opened, so it doesn't answer later tests' broadcasts. */
    static void close(android.app.Activity... screens) {
        for (android.app.Activity screen : screens) {
            // The lifecycle steps run in platform order; the idle that follows runs whatever work
            // the destroys queued.
            AppFlow.controllerOf(screen).pause().stop().destroy();
        }
        AppFlow.idle();
    }
}
