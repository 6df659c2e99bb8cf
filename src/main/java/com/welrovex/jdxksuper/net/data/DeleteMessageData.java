package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseResponseData;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sent by removeMessage (POST /messages/remove).
 */
public class DeleteMessageData extends BaseJsonRequestData {
    public long messageId;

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
            jsonObject.put("messageId", messageId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
