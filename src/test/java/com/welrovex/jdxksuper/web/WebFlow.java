package com.welrovex.jdxksuper.web;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * Helpers of the web tests. Under Robolectric the web view runs no JavaScript, so the tests act
 * as the page does: they hand the web view's chrome client what the page would (its title once
 * loaded, its prompt() calls to the JS bridge) and read the script the app loads back into the
 * page.
 */
final class WebFlow {

    private WebFlow() {
    }

    /** The platform web view inside a screen's X5 web view (id browserview). */
    static WebView systemView(Activity screen) {
        return (WebView) ((ViewGroup) screen.findViewById(R.id.browserview)).getChildAt(0);
    }

    static WebChromeClient chrome(WebView system) {
        return shadowOf(system).getWebChromeClient();
    }

    /** The page has loaded and shows its title: the app puts the bridge into it. */
    static void pageLoaded(WebView system, String title) {
        chrome(system).onProgressChanged(system, 100);
        chrome(system).onReceivedTitle(system, title);
        AppFlow.idle();
    }

    /**
     * A call of the page's script into the app, window.&lt;module&gt;.&lt;method&gt;(args...), as
     * the bridge's script sends it through prompt(); an argument "fn:id" stands for a page
     * function (its callback id). Returns whether the app took the prompt.
     */
    static boolean call(WebView system, String module, String method, Object... args) throws Exception {
        JSONArray list = new JSONArray();
        for (Object arg : args) {
            if (arg instanceof String && ((String) arg).startsWith("fn:")) {
                list.put(new JSONObject().put("__callback", ((String) arg).substring(3)));
            } else {
                list.put(arg);
            }
        }
        String message = "jsbridge://" + new JSONObject().put("module", module).put("method", method)
                .put("args", list);
        boolean taken = chrome(system).onJsPrompt(system, system.getUrl(), message, "", promptResult());
        AppFlow.idle();
        return taken;
    }

    /** The script the app loaded last into the page. */
    static String lastScript(WebView system) {
        return shadowOf(system).getLastLoadedUrl();
    }

    /** The script that runs the page function id with the arguments (a JSON array's text). */
    static String callbackScript(String id, String argsJson) {
        return "javascript:window.JSBridge&&window.JSBridge.invoke(" + JSONObject.quote(id) + "," + argsJson + ");";
    }

    /** A prompt result as the web view hands it to the page's prompt() (its answer is dropped). */
    static JsPromptResult promptResult() throws Exception {
        Class<?> receiver = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object ignore = Proxy.newProxyInstance(receiver.getClassLoader(), new Class<?>[]{receiver}, (p, m, a) -> null);
        return ReflectionHelpers.callConstructor(JsPromptResult.class, ReflectionHelpers.ClassParameter.from(receiver, ignore));
    }

    /** The text of a page of the stand-in. */
    static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }
}
