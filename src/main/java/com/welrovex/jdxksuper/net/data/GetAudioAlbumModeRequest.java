/*
 * Asks for the mode of an audio album by albumId; the reply GetAudioAlbumModeResponse holds that
 * mode as one string.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.HashMap;
import java.util.Map;

/**
 * Sent by getAudioAlbumMode (GET /albums/audio/mode).
 */
public class GetAudioAlbumModeRequest extends BaseRequestData {
    public long albumId;

    @Override
    public Class<?> getResponseDataClass() {
        return GetAudioAlbumModeResponse.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        return "?albumId=" + albumId;
    }

    public static class GetAudioAlbumModeResponse extends BaseResponseData {
        /**
         * The mode is free text here: no set of values is checked, so callers compare the string
         * themselves.
         */
        public String mode;
    }
}
