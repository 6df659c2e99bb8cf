/*
 * Describes the request for the free audio of one album. It sends albumId and reuses
 * GetRecAudioAlbumListData.AudioAlbumListData, a plain MusicInfo list.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseRequestData;

import java.util.HashMap;
import java.util.Map;

/**
 * Sent by getFreeAudioList (GET /free/audio).
 */
public class GetFreeClassAudioListData extends BaseRequestData {
    public long albumId;

    @Override
    public Class<?> getResponseDataClass() {
        return GetRecAudioAlbumListData.AudioAlbumListData.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        // For albumId 9 this gives ?albumId=9.
        return "?albumId=" + albumId;
    }
}
