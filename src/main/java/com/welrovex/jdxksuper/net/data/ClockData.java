package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxkcompoents.utils.JSONHelper;
import com.welrovex.jdxksuper.net.BaseResponseData;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A clock-in (comment) on a course (courseId) or a recommendation (recId).
 * Sent by postCourseComment (POST /courses/comment), postRecComment (POST /rec/comment).
 */
public class ClockData extends BaseJsonRequestData {
    public long courseId;
    public long recId;
    public ClockDataBean content;

    @Override
    public Class<?> getResponseDataClass() {
        return BaseResponseData.class;
    }

    /**
     * Builds the JSON body: the id that is set (above 0) and content.
     */
    public void toParams() {
        jsonObject = new JSONObject();
        try {
            if (courseId > 0) {
                jsonObject.put("courseId", courseId);
            }
            if (recId > 0) {
                jsonObject.put("recId", recId);
            }
            if (content != null) {
                jsonObject.put("content", new JSONObject(JSONHelper.toJSON(content)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The content of a clock-in, comment or idea: text and pictures.
     */
    public static class ClockDataBean extends BaseResponseData {
        public String text;
        public ArrayList<PicturesBean> pictures;

        public static class PicturesBean extends BaseResponseData {
            public String url;
            public int width;
            public int height;
        }
    }
}
