package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the server a popup was shown.
 * Sent by consumePopup (GET /popups/consume).
 */
public class ConsumePopupData extends BaseRequestData {
    public long id;

    @Override
    public Class<?> getResponseDataClass() {
        return BaseResponseData.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        return "?id=" + id;
    }
}
