package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseResponseData;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sent by deleteCourseComment (POST /rec/comment/delete), deleteRecComment (POST
 * /courses/comment/delete), deleteIdea (POST /opinions/delete), deleteIdeaComment (POST
 * /opinions/delete).
 */
public class PostCommentRemoveData extends BaseJsonRequestData {
    public long commentId;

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
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
