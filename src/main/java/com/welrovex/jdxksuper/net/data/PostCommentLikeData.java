package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseResponseData;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sent by likeCourseComment (POST /courses/comment/like), unlikeCourseComment (POST
 * /courses/comment/unlike), likeRecComment (POST /rec/comment/like), unlikeRecComment (POST
 * /rec/comment/unlike), likeIdeaComment (POST /opinions/comment/like), unlikeIdeaComment (POST
 * /opinions/comment/unlike), likeIdeaReply (POST /opinions/comment/like), unlikeIdeaReply (POST
 * /opinions/comment/unlike).
 */
public class PostCommentLikeData extends BaseJsonRequestData {
    public long commentId;

    @Override
    public Class<?> getResponseDataClass() {
        return CommentLikeData.class;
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

    public static class CommentLikeData extends BaseResponseData {
        public int likeCount;
    }
}
