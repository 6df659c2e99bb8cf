package com.welrovex.jdxksuper.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.welrovex.jdxksuper.fragment.BaseAliLiveChatFragment;

import java.util.List;

/**
 * Receives the chat room messages that arrive while a live screen is open and hands each to the
 * screen's chat tabs and to its listener. It stops receiving when the screen is destroyed.
 */
public class ChatRoomManager {

    /**
     * The live screen, as the chat tabs see it.
     */
    public interface ChatRoomListener {
        /**
         * A message was seen; the oldest one seen anchors the next history page.
         */
        void checkFirstMessage(ChatRoomMessage message);

        /**
         * Loads a page of older messages; refresh true replaces what the tabs show.
         *
         * @param position where the reader stands in the list, handed back with the page
         */
        void loadMsgHistory(boolean refresh, int position);
    }

    private final FragmentActivity activity;
    private ChatRoomListener listener;

    private final Observer<List<ChatRoomMessage>> receiver = new Observer<List<ChatRoomMessage>>() {
        @Override
        public void onEvent(List<ChatRoomMessage> messages) {
            for (ChatRoomMessage message : messages) {
                if (listener != null) {
                    listener.checkFirstMessage(message);
                }
                for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof BaseAliLiveChatFragment) {
                        ((BaseAliLiveChatFragment) fragment).addMessage(message);
                    }
                }
            }
        }
    };

    public ChatRoomManager(FragmentActivity activity) {
        this.activity = activity;
        NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(receiver, true);
        final Application application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity destroyed) {
                if (destroyed == ChatRoomManager.this.activity) {
                    NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(receiver, false);
                    application.unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });
    }

    public void setChatRoomListener(ChatRoomListener listener) {
        this.listener = listener;
    }
}
