/*
 * Requests a play authorization for one video of an album, passing albumId and videoId in the
 * query, and reads back a single playAuth string.
 */
package com.welrovex.jdxksuper.net.data;

import android.net.Uri;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.HashMap;
import java.util.Map;

/**
 * Sent by getVideoPlayAuth (GET /albums/audio/mixed/play), getRecVideoPlay (GET /rec/video/play).
 */
public class GetVideoPlayAuthRequest extends BaseRequestData {
    public long albumId;
    public String videoId;

    @Override
    public Class<?> getResponseDataClass() {
        return GetVideoPlayAuthResponse.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        // videoId is a string, so it is encoded, while the numeric albumId is not. Album 7 and
        // video a/b give ?albumId=7&videoId=a%2Fb.
        return "?albumId=" + albumId + "&videoId=" + Uri.encode(videoId);
    }

    public static class GetVideoPlayAuthResponse extends BaseResponseData {
        public String playAuth;
    }
}
