package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseResponseData;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sent by setCommentPrivate (POST /opinions/private).
 */
public class PostCommentPrivateData extends BaseJsonRequestData {
    public long commentId;
    public boolean isPrivate;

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
            jsonObject.put("commentId", commentId);
            jsonObject.put("isPrivate", isPrivate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
