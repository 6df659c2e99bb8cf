/*
 * Describes the request for the recommended audio of one album by albumId. Its AudioAlbumListData
 * response, a list of MusicInfo, is also named by GetFreeClassAudioListData.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.bean.MusicInfo;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Sent by getRecAudioList (GET /rec/audio/list).
 */
public class GetRecAudioAlbumListData extends BaseRequestData {
    public long albumId;

    @Override
    public Class<?> getResponseDataClass() {
        return AudioAlbumListData.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        return "?albumId=" + albumId;
    }

    public static class AudioAlbumListData extends BaseResponseData {
        /**
         * Shared by both requests, so a change here affects both.
         */
        public ArrayList<MusicInfo> list;
    }
}
