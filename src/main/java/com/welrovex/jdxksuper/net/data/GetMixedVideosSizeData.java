/*
 * Requests video sizes for a list of video ids in one album. The ids are joined with commas into
 * the query, and the reply reuses GetVideosSizeData.VideoSizeResponse.
 */
package com.welrovex.jdxksuper.net.data;

import android.text.SpannableStringBuilder;

import com.welrovex.jdxksuper.net.BaseRequestData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/****************************************
 * 发现视频大小请求
 ****************************************/
public class GetMixedVideosSizeData extends BaseRequestData {
    public long albumId;
    public ArrayList<String> videoIds;

    @Override
    public Class<?> getResponseDataClass() {
        return GetVideosSizeData.VideoSizeResponse.class;
    }

    @Override
    public String getStringParams() {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // videoIds must be set before this is called, since size() is read on it. A comma goes
        // before every id except the first.
        for (int i = 0; i < videoIds.size(); i++) {
            if (i != 0) {
                sb.append(",");
            }
            sb.append(videoIds.get(i));
        }
        // albumId 7 with ids "a" and "b" gives "?albumId=7&videoIds=a,b"; an empty list gives
        // "?albumId=7&videoIds=".
        return "?albumId=" + albumId + "&videoIds=" + sb.toString();
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }
}
