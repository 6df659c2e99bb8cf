/*
 * Builds the body for posting an idea on marked passages. toParams first copies the scalar fields.
 * It then turns content and marks into nested JSON: each is serialized with JSONHelper and the
 * text is parsed back with org.json.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxkcompoents.utils.JSONHelper;
import com.welrovex.jdxksuper.net.BaseResponseData;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * An idea on marked passages of a page.
 * Sent by markIdea (POST /opinions/mark).
 */
public class PostIdeaMarkData extends BaseJsonRequestData {
    public long pageId;
    public String refContent;
    public boolean isPrivate;
    public ClockData.ClockDataBean content;
    public ArrayList<MarksBean> marks;

    @Override
    public Class<?> getResponseDataClass() {
        return BaseResponseData.class;
    }

    /**
     * Builds the JSON body (jsonObject) from the fields; call it after setting them.
     */
    public void toParams() {
        jsonObject = new JSONObject();
        try {
            jsonObject.put("pageId", pageId);
            jsonObject.put("refContent", refContent);
            jsonObject.put("isPrivate", isPrivate);
            // content and marks are optional: when either is null its key is left out rather than
            // sent as null.
            if (content != null) {
                // Parsing the serialized text back yields a JSONObject, so content nests as an
                // object and not as a quoted string. A JSONException here skips the marks step.
                jsonObject.put("content", new JSONObject(JSONHelper.toJSON(content)));
            }
            if (marks != null) {
                jsonObject.put("marks", new JSONArray(JSONHelper.toJSON(marks)));
            }
        } catch (JSONException e) {
            // A failure only prints the stack trace. jsonObject keeps whatever keys were put
            // before the failure.
            e.printStackTrace();
        }
    }

    public static class MarksBean extends BaseResponseData {
        public int start;
        public int end;
        public String hash;
    }
}
