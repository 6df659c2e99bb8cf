package com.welrovex.jdxksuper.fragment;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;

/**
 * The speaker tab (主讲) of a live lesson: messages managers sent to the speaker area
 * (isAdmin=1 and showInSpeaker=1).
 */
public class AliLiveManagerChatFragment extends BaseAliLiveChatFragment {

    @Override
    protected boolean accept(ChatRoomMessage message) {
        return hasFlag(message, "isAdmin") && hasFlag(message, "showInSpeaker");
    }

    @Override
    protected String getEmptyText() {
        return "主讲内容将在这里展示";
    }
}
