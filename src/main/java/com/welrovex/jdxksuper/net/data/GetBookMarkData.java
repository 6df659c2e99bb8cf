package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseResponseData;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Marks a book (or, in the subclass, a mixed lesson) as read.
 * Sent by markBook (POST /books/mark).
 */
public class GetBookMarkData extends BaseJsonRequestData {
    public long courseId;
    public String type;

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
            jsonObject.put("courseId", courseId);
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
