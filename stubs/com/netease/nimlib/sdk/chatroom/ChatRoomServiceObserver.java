// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk): observers of incoming chat-room messages.
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomServiceObserver {

    private final List<Observer<List<ChatRoomMessage>>> receivers = new ArrayList<>();

    /** register true adds observer, false removes it. */
    public void observeReceiveMessage(Observer<List<ChatRoomMessage>> observer, boolean register) {
        if (register) {
            if (!receivers.contains(observer)) {
                receivers.add(observer);
            }
        } else {
            receivers.remove(observer);
        }
    }

    /** Hands messages to every registered observer (called on the main thread). */
    void deliver(List<ChatRoomMessage> messages) {
        for (Observer<List<ChatRoomMessage>> observer : new ArrayList<>(receivers)) {
            observer.onEvent(messages);
        }
    }
}
