package com.welrovex.jdxksuper.net;

/**
 * Request data of the app's own requests. The three methods (form body, query string, response
 * class) come from the component library's BaseRequestData, so the app's requests go through the
 * same Volley request classes.
 */
public abstract class BaseRequestData extends com.welrovex.jdxkcompoents.net.BaseRequestData {
}
