/*
 * Requests the top homework answers, which take no parameters: getParams returns a fresh empty
 * map, getStringParams an empty string, and the reply is parsed as TopHomeWorkData.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Sent by getTopHomeWork (GET /courses/answer/top).
 */
public class GetTopHomeWorkData extends BaseRequestData {

    @Override
    public Class<?> getResponseDataClass() {
        return TopHomeWorkData.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        // An empty string rather than null, so there is nothing to append after the path.
        return "";
    }

    public static class TopHomeWorkData extends BaseResponseData {
        /**
         * Each entry pairs a user's nick and avatar with one question and one answer.
         */
        public ArrayList<DataBean> data;

        public static class DataBean extends BaseResponseData {
            public String nick;
            public String avatar;
            public Question question;
            public Answer answer;

            public static class Question extends BaseResponseData {
                public String text;
            }

            public static class Answer extends BaseResponseData {
                public String answer; // JSON text with url and duration
                public int score;
                public String reply;
            }
        }
    }
}
