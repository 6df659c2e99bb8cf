/*
 * Describes the request for an event popup, which sends no parameters. The response gives the
 * popup's id, picture and target, plus a showed flag that is held on the client.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.HashMap;
import java.util.Map;

/**
 * Sent by getEventPopup (GET /popups).
 */
public class GetEventPopupData extends BaseRequestData {

    @Override
    public Class<?> getResponseDataClass() {
        return GetEventPopupResponse.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        return "";
    }

    /**
     * An event popup; showed is kept on the client.
     */
    public static class GetEventPopupResponse extends BaseResponseData {
        public long id;
        public String pic;
        public String targetType;
        public long targetId;

        /**
         * Not part of the request fields; it starts false and changes only through setShowed,
         * which lets the holder record that this popup has been displayed.
         */
        private boolean showed;

        public boolean isShowed() {
            return showed;
        }

        public void setShowed(boolean showed) {
            this.showed = showed;
        }
    }
}
