/*
 * Requests the unread message count with no parameters; the reply has one int, unreadCount.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.HashMap;
import java.util.Map;

public class GetMessageCountData extends BaseRequestData {

    @Override
    public Class<?> getResponseDataClass() {
        return MessageCountData.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        // Empty string, so there is no query text.
        return "";
    }

    public static class MessageCountData extends BaseResponseData {
        /**
         * An int that reads as 0 when unset.
         */
        public int unreadCount;
    }
}
