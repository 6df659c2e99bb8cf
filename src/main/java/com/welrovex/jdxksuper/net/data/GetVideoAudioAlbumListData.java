/*
 * Requests the audio list of a video course, with videoId as the single query parameter, and
 * parses the reply into VideoAudioAlbumListData, whose list reuses the MusicInfo bean.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.bean.MusicInfo;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Sent by getVideoAudioAlbumList (GET /videos/audio/list).
 */
public class GetVideoAudioAlbumListData extends BaseRequestData {
    public long videoId;

    @Override
    public Class<?> getResponseDataClass() {
        return VideoAudioAlbumListData.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        // A long needs no encoding; videoId 42 gives ?videoId=42.
        return "?videoId=" + videoId;
    }

    public static class VideoAudioAlbumListData extends BaseResponseData {
        public ArrayList<MusicInfo> list;
    }
}
