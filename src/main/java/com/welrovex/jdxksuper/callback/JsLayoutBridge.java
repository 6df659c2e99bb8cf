package com.welrovex.jdxksuper.callback;

/**
 * Screens that can create an order for a web page (the "service" module's openOrderPage).
 */
public interface JsLayoutBridge {

    /** orderMsg is the page's order description (JSON). */
    void openOrderPage(String orderMsg);
}
