package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.im.CourseAttachment;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Sent by getChatroomMessages (GET /chatroom/messages), getChatroomAdminMessages (GET
 * /chatroom/messages/admin).
 */
public class ChatroomMessageData extends BaseRequestData {
    public long liveId;
    public int index;
    /**
     * 0 asks for the newest messages, otherwise for the messages older than this time.
     */
    public long timestamp;

    @Override
    public Class<?> getResponseDataClass() {
        return ChatroomMessageResponse.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        return "?liveId=" + liveId + "&index=" + index + "&timestamp=" + timestamp;
    }

    public static class ChatroomMessageResponse extends BaseResponseData {
        public ArrayList<ChatroomMessage> list;

        /**
         * One chat room message; body is the message JSON (see ChatroomMessageBody).
         */
        public static class ChatroomMessage extends BaseResponseData {
            public String msgType;
            public String body;
            public long msgTimestamp;
        }
    }

    /**
     * The attach JSON of a CUSTOM message: type 0 to 3 is a course card.
     */
    public static class CustomAttachment extends BaseResponseData {
        public int type;
        public CourseAttachment.CustomCourse data;
    }
}
