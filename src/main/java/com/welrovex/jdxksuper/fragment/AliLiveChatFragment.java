package com.welrovex.jdxksuper.fragment;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;

/**
 * The discussion tab (互动讨论) of a live lesson: every message of the room.
 */
public class AliLiveChatFragment extends BaseAliLiveChatFragment {

    @Override
    protected boolean accept(ChatRoomMessage message) {
        return true;
    }

    @Override
    protected String getEmptyText() {
        return "还没有人发言，快来参与讨论吧";
    }
}
