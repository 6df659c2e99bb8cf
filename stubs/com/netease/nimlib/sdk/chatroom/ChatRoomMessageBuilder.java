// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk): makes chat-room messages from the
// logged-in account.
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import java.io.File;

public class ChatRoomMessageBuilder {

    public static ChatRoomMessage createChatRoomTextMessage(String roomId, String text) {
        return new ChatRoomMessage(roomId, MsgTypeEnum.text, AuthService.loggedInAccount(), text, null,
                System.currentTimeMillis());
    }

    /** displayName is the picture's shown name; as nothing is uploaded it goes nowhere. */
    public static ChatRoomMessage createChatRoomImageMessage(String roomId, File file, String displayName) {
        return new ChatRoomMessage(roomId, MsgTypeEnum.image, AuthService.loggedInAccount(), null,
                new ImageAttachment(file), System.currentTimeMillis());
    }

    public static ChatRoomMessage createChatRoomCustomMessage(String roomId, MsgAttachment attachment) {
        return new ChatRoomMessage(roomId, MsgTypeEnum.custom, AuthService.loggedInAccount(), null, attachment,
                System.currentTimeMillis());
    }
}
