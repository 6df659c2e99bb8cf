package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseResponseData;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sent by boot (POST /users/boot).
 */
public class PostBootData extends BaseJsonRequestData {
    public long latestStudySeconds;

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
            jsonObject.put("latestStudySeconds", latestStudySeconds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
