package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseResponseData;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sent by markRecommend (POST /rec/mark).
 */
public class GetRecommendMarkData extends BaseJsonRequestData {
    public long recId;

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
            jsonObject.put("recId", recId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
