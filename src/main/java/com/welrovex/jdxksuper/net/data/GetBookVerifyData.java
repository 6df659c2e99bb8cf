/*
 * Sends a book track's courseId with a token and reads the points got, as an int, from
 * BookVerifyData.
 */
package com.welrovex.jdxksuper.net.data;

import android.net.Uri;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks for the listening points of a book track.
 * Sent by verifyBookPoints (GET /books/points/verify).
 */
public class GetBookVerifyData extends BaseRequestData {
    public long courseId;
    public String token;

    @Override
    public Class<?> getResponseDataClass() {
        return BookVerifyData.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        // Only the token is escaped, as courseId is numeric; courseId 12 and token "a+b" give
        // "?courseId=12&token=a%2Bb".
        return "?courseId=" + courseId + "&token=" + Uri.encode(token);
    }

    public static class BookVerifyData extends BaseResponseData {
        public int pointsGot;
    }
}
