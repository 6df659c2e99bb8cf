// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk): chat rooms kept in this process.
// Entering succeeds; a message sent is kept in its room's history and delivered on the main thread
// to the receive observers of ChatRoomServiceObserver.
package com.netease.nimlib.sdk.chatroom;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatRoomService {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Messages of this run by room id, oldest first. */
    private final Map<String, List<ChatRoomMessage>> history = new HashMap<>();

    /** retryCount is how often the SDK would retry a failed entry; entering always succeeds here. */
    public InvocationFuture<EnterChatRoomResultData> enterChatRoomEx(EnterChatRoomData data, int retryCount) {
        return InvocationFuture.success(new EnterChatRoomResultData(data.getRoomId()));
    }

    /**
     * Keeps the message in its room's history and delivers it to the receive observers. A resend
     * of a message already kept is not delivered again.
     */
    public InvocationFuture<Void> sendMessage(final ChatRoomMessage message, boolean resend) {
        List<ChatRoomMessage> room = roomHistory(message.getSessionId());
        if (!(resend && room.contains(message))) {
            room.add(message);
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    NIMClient.getService(ChatRoomServiceObserver.class)
                            .deliver(Collections.singletonList(message));
                }
            });
        }
        return InvocationFuture.success(null);
    }

    /**
     * Up to limit messages of the room older than time (QUERY_OLD), of the given types, newest
     * first.
     */
    public InvocationFuture<List<ChatRoomMessage>> pullMessageHistoryExType(String roomId, long time, int limit,
                                                                          QueryDirectionEnum direction,
                                                                          MsgTypeEnum[] types) {
        List<MsgTypeEnum> wanted = Arrays.asList(types);
        List<ChatRoomMessage> room = roomHistory(roomId);
        List<ChatRoomMessage> found = new ArrayList<>();
        for (int i = room.size() - 1; i >= 0 && found.size() < limit; i--) {
            ChatRoomMessage message = room.get(i);
            if (message.getTime() < time && wanted.contains(message.getMsgType())) {
                found.add(message);
            }
        }
        return InvocationFuture.success(found);
    }

    private List<ChatRoomMessage> roomHistory(String roomId) {
        List<ChatRoomMessage> room = history.get(roomId);
        if (room == null) {
            room = new ArrayList<>();
            history.put(roomId, room);
        }
        return room;
    }
}
