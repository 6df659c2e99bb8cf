/*
 * Requests the user's book VIP data with no parameters, and uses the BookVip bean itself as the
 * reply type.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.bean.BookVip;
import com.welrovex.jdxksuper.net.BaseRequestData;

import java.util.HashMap;
import java.util.Map;

public class GetMyBookVipData extends BaseRequestData {
    @Override
    public Class<?> getResponseDataClass() {
        return BookVip.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        // Empty string, so no query is sent.
        return "";
    }
}
