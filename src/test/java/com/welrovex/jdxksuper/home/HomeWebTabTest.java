/*
 * Adds a WEB_VIEW row to the store's homeTabs table, gets MainActivity to pick it up and show it
 * as a tab, then plays the part of the page's button by handing a jsbridge prompt to the tab's
 * WebChromeClient. The expected result is a new UNPAID order for album 105 and a start of
 * PayActivity. The tab must first reach the cached tab string in preferences before a new
 * MainActivity is started, because that screen builds its strip from the cache. The finally block
 * takes the row back out and logs out, since the store's table is shared with the other test
 * classes.
 */
package com.welrovex.jdxksuper.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.MainActivity;
import com.welrovex.jdxksuper.activity.PayActivity;
import com.welrovex.jdxksuper.util.PreferenceHelper;
import com.welrovex.jdxksuper.widget.CustomWebview;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import server.Json;

/**
 * Job B6: a WEB_VIEW tab the server configures shows its page, and the page orders through the JS
 * bridge, which MainActivity hands to the tab (MainBridgeListener).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeWebTabTest {

    /**
     * Started once for the class, so the tab added below goes into the same store that later tests
     * read.
     */
    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    /** A prompt result as the web view hands it to the page's prompt() (its answer is dropped). */
    static JsPromptResult promptResult() throws Exception {
        // JsResult's receiver is a hidden nested interface, so it is loaded by name and
        // implemented by a Proxy whose every call returns null.
        Class<?> receiver = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object ignore = Proxy.newProxyInstance(receiver.getClassLoader(), new Class<?>[]{receiver}, (p, m, a) -> null);
        // The constructor is not public, so Robolectric's ReflectionHelpers calls it directly with
        // the proxy as its receiver.
        return ReflectionHelpers.callConstructor(JsPromptResult.class, ReflectionHelpers.ClassParameter.from(receiver, ignore));
    }

    @Test
    public void webTabShowsItsPageWhoseButtonOrdersTheAlbum() throws Exception {
        // The tab is added straight into the live table, so the server lists it from now until the
        // finally block removes it.
        List<Map<String, Object>> tabs = TestBackend.store().table("homeTabs");
        Map<String, Object> tab = Json.obj("name", "活动", "type", "WEB_VIEW", "url", "/pages/home-web.html");
        tabs.add(tab);
        try {
            // The first start keeps the server's tabs; the next main screen shows them.
            AppFlow.launchMain();
            AppFlow.loginAs("13800000002", "reader456");
            // The tabs come from their own request (not the home feed launchMain awaits), cached when answered.
            AppFlow.await("the server's tabs cached", () -> PreferenceHelper.getInstance()
                    .getString("last_login", "tab_string", "").contains("WEB_VIEW"));
            MainActivity main = AppFlow.start(MainActivity.class);
            HomeFeedTest.drain();
            ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.fh_tab)).getChildAt(0);
            // The added tab is the eighth child of the strip, after the seven tabs the data
            // already holds.
            assertEquals("活动", AppFlow.texts(strip.getChildAt(7)).get(0));
            strip.getChildAt(7).performClick();
            AppFlow.idle();

            CustomWebview web = (CustomWebview) main.findViewById(R.id.fhw_webview);
            String url = TestBackend.start().rootUrl() + "/pages/home-web.html";
            // The tab's relative url is resolved against the backend's root URL before the web
            // view loads it.
            assertEquals(url, web.getUrl());
            try (InputStream in = new URL(url).openStream()) {
                // The \A delimiter makes next() return the whole response body as one string.
                String page = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
                assertTrue(page, page.contains("window.service.openOrderPage(JSON.stringify({itemType: 'ALBUM', itemId: 105}))"));
            }

            // The page has loaded (the bridge is put in) and its button calls prompt().
            WebView system = (WebView) ((ViewGroup) web).getChildAt(0);
            WebChromeClient client = shadowOf(system).getWebChromeClient();
            client.onReceivedTitle(system, "秋季学习节");
            // The order count is taken first, so the new order is the row at this index.
            int orders = TestBackend.store().table("orders").size();
            assertTrue(client.onJsPrompt(system, url, "jsbridge://{\"module\":\"service\",\"method\":\"openOrderPage\","
                    + "\"args\":[\"{\\\"itemType\\\":\\\"ALBUM\\\",\\\"itemId\\\":105}\"]}", "", promptResult()));
            AppFlow.await("the order", () -> TestBackend.store().table("orders").size() > orders);
            Map<String, Object> order = TestBackend.store().table("orders").get(orders);
            assertEquals("ALBUM 105 UNPAID", Json.str(order, "itemType") + " " + Json.lng(order, "itemId", 0)
                    + " " + Json.str(order, "status"));
            // Starts are popped until one is PayActivity, so screens started earlier do not fail
            // the wait.
            AppFlow.await("the pay screen", () -> {
                Intent next = AppFlow.nextStartedActivity();
                return next != null && PayActivity.class.getName().equals(next.getComponent().getClassName());
            });
        } finally {
            tabs.remove(tab);
            AppFlow.logout();
        }
    }
}
