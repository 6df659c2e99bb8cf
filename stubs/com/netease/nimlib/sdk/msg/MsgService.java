// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk): sending (and resending) messages.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class MsgService {

    /** A chat-room message goes to its room; no other kind of conversation exists here. */
    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        if (message instanceof ChatRoomMessage) {
            return NIMClient.getService(ChatRoomService.class).sendMessage((ChatRoomMessage) message, resend);
        }
        message.setStatus(MsgStatusEnum.success);
        return InvocationFuture.success(null);
    }
}
