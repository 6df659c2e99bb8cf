package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseResponseData;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A study record: targetType (MIXED, VIDEO, REC, LIVE, ...) and the ids that apply.
 * Sent by uploadStudyRecord (POST /study/record/upload).
 */
public class GetStudyRecordUploadData extends BaseJsonRequestData {
    public String targetType;
    public long albumId;
    public long courseId;
    public long liveId;
    public long recId;
    public int indexId;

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
            jsonObject.put("targetType", targetType);
            jsonObject.put("albumId", albumId);
            jsonObject.put("courseId", courseId);
            jsonObject.put("liveId", liveId);
            jsonObject.put("recId", recId);
            jsonObject.put("indexId", indexId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
