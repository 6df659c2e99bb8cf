package com.welrovex.jdxksuper.callback;

import com.welrovex.jdxksuper.jsbridge.module.JBCallback;

/**
 * The share actions a web page asks its screen for through the bridge's "service" module. The
 * json texts are the page's share content (title, description, link, image...).
 */
public interface MessageCallback2 {

    /** Opens the share sheet; callback hears of a completed share. */
    void openSharePage(String json, JBCallback callback);

    /** Shares straight to a WeChat friend. */
    void shareWXToFriend(String json, JBCallback callback);

    /** Shares straight to the WeChat Moments. */
    void shareWXToTimeLine(String json, JBCallback callback);

    /** Shares straight to the named platform. */
    void shareToPlatform(String shareMedia, String json, JBCallback callback);

    /** The page's share content, used when the user shares from the screen's own button. */
    void injectShareContent(String json);

    /** The page's invitation card for the share sheet. */
    void injectShareInvite(String url, String bgImageUrl, String slogan, String title, String subTitle);
}
