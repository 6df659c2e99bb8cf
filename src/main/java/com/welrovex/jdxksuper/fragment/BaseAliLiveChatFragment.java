package com.welrovex.jdxksuper.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxkcompoents.utils.Util;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.adapter.ChatMessageAdapter;
import com.welrovex.jdxksuper.base.BaseFragment;
import com.welrovex.jdxksuper.helper.ChatRoomManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A chat tab of a live lesson in progress: the room's messages that this tab accepts, oldest
 * first, with a header that loads older ones. Arguments: "account" (the viewer's IM account),
 * "roomId" and "startTime" (messages before it are not shown).
 */
public abstract class BaseAliLiveChatFragment extends BaseFragment {

    protected ListView listView;
    protected TextView emptyView;
    protected TextView moreHeader;
    protected final ChatMessageAdapter adapter = new ChatMessageAdapter();
    protected final ArrayList<ChatRoomMessage> messages = new ArrayList<>();
    protected ChatRoomManager.ChatRoomListener chatCallback;
    protected long startTime;

    public void setChatCallback(ChatRoomManager.ChatRoomListener chatCallback) {
        this.chatCallback = chatCallback;
    }

    /**
     * Whether this tab shows the message.
     */
    protected abstract boolean accept(ChatRoomMessage message);

    /** Text shown while the tab has no message. */
    protected abstract String getEmptyText();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_live_chat, container, false);
        listView = (ListView) root.findViewById(R.id.flc_list);
        emptyView = (TextView) root.findViewById(R.id.flc_empty);
        emptyView.setText(getEmptyText());
        Bundle args = getArguments();
        if (args != null) {
            startTime = args.getLong("startTime");
            adapter.setCurrentAccount(args.getString("account", ""));
        }
        moreHeader = new TextView(getActivity());
        moreHeader.setText("查看更早的消息");
        moreHeader.setTextColor(0xFF0099FF);
        moreHeader.setTextSize(13);
        moreHeader.setGravity(Gravity.CENTER);
        moreHeader.setPadding(0, Util.dip2px(10), 0, Util.dip2px(10));
        moreHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        moreHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatCallback != null) {
                    chatCallback.loadMsgHistory(false, messages.size());
                }
            }
        });
        listView.addHeaderView(moreHeader);
        listView.setAdapter(adapter);
        showMessages(false);
        return root;
    }

    private boolean shows(ChatRoomMessage message) {
        return message != null && message.getTime() >= startTime && accept(message);
    }

    /**
     * A message sent or received now; a message already shown is not added again.
     */
    public void addMessage(ChatRoomMessage message) {
        if (!shows(message) || messages.contains(message)) {
            return;
        }
        messages.add(message);
        showMessages(true);
    }

    /**
     * A message shown changed its send state.
     */
    public void notifyMessageUpdated() {
        adapter.notifyDataSetChanged();
    }

    /**
     * The room was entered again: what is shown is dropped until the first history page comes.
     */
    public void reloadMessages() {
        messages.clear();
        showMessages(false);
    }

    /**
     * A page of older messages (newest first, as the room gives them).
     *
     * @param refresh  the page replaces what is shown
     * @param position where the reader stood when asking; the list keeps that place
     */
    public void appendHistory(boolean refresh, int position, List<ChatRoomMessage> page) {
        if (refresh) {
            messages.clear();
        }
        int added = 0;
        if (page != null) {
            for (ChatRoomMessage message : page) {
                if (chatCallback != null) {
                    chatCallback.checkFirstMessage(message);
                }
                if (shows(message) && !messages.contains(message)) {
                    messages.add(message);
                    added++;
                }
            }
        }
        Collections.sort(messages, new Comparator<ChatRoomMessage>() {
            @Override
            public int compare(ChatRoomMessage a, ChatRoomMessage b) {
                return a.getTime() < b.getTime() ? -1 : (a.getTime() == b.getTime() ? 0 : 1);
            }
        });
        if (listView == null) {
            return;
        }
        adapter.setMessages(messages);
        updateEmpty();
        if (refresh) {
            listView.setSelection(adapter.getCount());
        } else {
            if (added == 0 && position >= 0 && page != null) {
                T.showShort(getActivity(), "没有更早的消息了");
            }
            listView.setSelection(added + listView.getHeaderViewsCount());
        }
    }

    public void onHistoryFailed(boolean refresh, int position) {
        if (getActivity() != null) {
            T.showShort(getActivity(), "消息加载失败");
        }
    }

    /**
     * The screen's more panel opened: the newest messages stay in sight.
     */
    public void onPanelOpened() {
        if (listView != null) {
            listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            listView.setSelection(adapter.getCount());
        }
    }

    public void onPanelClosed() {
        if (listView != null) {
            listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        }
    }

    private void showMessages(boolean scrollToEnd) {
        if (listView == null) {
            return;
        }
        adapter.setMessages(messages);
        updateEmpty();
        if (scrollToEnd) {
            listView.setSelection(adapter.getCount() + listView.getHeaderViewsCount() - 1);
        }
    }

    private void updateEmpty() {
        emptyView.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The sender set isAdmin=1 (a manager) and, for the speaker tab, showInSpeaker=1.
     */
    protected static boolean hasFlag(ChatRoomMessage message, String key) {
        Object value = message.getRemoteExtension() == null ? null : message.getRemoteExtension().get(key);
        return value instanceof Integer && (Integer) value == 1;
    }
}
