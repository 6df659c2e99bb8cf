/*
 * Shows the stored chat of a finished live lesson in a ListView, with a tap-to-load-older header.
 * onCreateView reads the arguments, adds the header and asks for the first page. loadPage builds a
 * ChatroomMessageData request through the overridable request method and posts the answer to the
 * list's thread. There showPage merges the page into messages, drops messages sent before
 * startTime, sorts by msgTimestamp and updates the adapter, the empty text and the header. The
 * loading flag lets only one request run at a time.
 */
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

import com.welrovex.jdxkcompoents.utils.Util;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.adapter.ChatroomAdapter;
import com.welrovex.jdxksuper.base.BaseFragment;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.BaseResponseData;
import com.welrovex.jdxksuper.net.data.ChatroomMessageData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The discussion tab of a live lesson that has ended: the room's messages kept by the backend,
 * oldest first, loaded a page at a time. Arguments: "liveId", "index" and "startTime".
 */
public class AliLiveChatHistoryFragment extends BaseFragment {

    protected ListView listView;
    protected TextView emptyView;
    protected TextView moreHeader;
    protected final ChatroomAdapter adapter = new ChatroomAdapter();
    /**
     * The one list handed to the adapter, kept oldest first; only showPage changes it.
     */
    protected final ArrayList<ChatroomMessageData.ChatroomMessageResponse.ChatroomMessage> messages = new ArrayList<>();
    protected long liveId;
    protected int index;
    protected long startTime;
    /**
     * True from sending a request until its answer runs on the list's thread; header taps in
     * between are ignored.
     */
    private boolean loading;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_live_chat, container, false);
        listView = (ListView) root.findViewById(R.id.flc_list);
        emptyView = (TextView) root.findViewById(R.id.flc_empty);
        emptyView.setText("暂无消息");
        Bundle args = getArguments();
        if (args != null) {
            // Missing keys read as 0, so a startTime of 0 filters out no message with a
            // non-negative timestamp.
            liveId = args.getLong("liveId");
            index = args.getInt("index");
            startTime = args.getLong("startTime");
        }
        moreHeader = new TextView(getActivity());
        moreHeader.setText("查看更早的消息");
        moreHeader.setTextColor(0xFF0099FF);
        moreHeader.setTextSize(13);
        moreHeader.setGravity(Gravity.CENTER);
        moreHeader.setPadding(0, Util.dip2px(10), 0, Util.dip2px(10));
        moreHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Hidden until a page adds messages, so older pages are not offered before anything is
        // shown.
        moreHeader.setVisibility(View.GONE);
        moreHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage(false);
            }
        });
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(moreHeader);
        listView.setAdapter(adapter);
        loadPage(true);
        return root;
    }

    /**
     * Asks for one page of messages.
     */
    protected BaseRequest<BaseResponseData> request(ChatroomMessageData data,
                                                    BaseRequest.BaseResponseListener<ChatroomMessageData.ChatroomMessageResponse> listener) {
        return ApiClient.getInstance().getChatroomMessages(data, listener);
    }

    /**
     * The first page (first true), or the page before the oldest message shown.
     */
    private void loadPage(final boolean first) {
        if (loading) {
            return;
        }
        loading = true;
        ChatroomMessageData data = new ChatroomMessageData();
        data.liveId = liveId;
        data.index = index;
        // The first page, or any page asked for while nothing is shown, sends timestamp 0. Later
        // pages send the msgTimestamp of messages.get(0), which is the oldest shown because the
        // list is sorted ascending.
        data.timestamp = first || messages.isEmpty() ? 0 : messages.get(0).msgTimestamp;
        addRequest(request(data, new BaseRequest.BaseResponseListener<ChatroomMessageData.ChatroomMessageResponse>() {
            @Override
            public void onResponse(BaseRequestData requestData, int state, String msg, final BaseResponse<ChatroomMessageData.ChatroomMessageResponse> response) {
                if (listView == null) {
                    return;
                }
                // The list's update runs through post, on the view's thread, and loading is reset
                // there too, so a second request waits until the first has been merged.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        ArrayList<ChatroomMessageData.ChatroomMessageResponse.ChatroomMessage> page =
                                response != null && response.data != null ? response.data.list : null;
                        showPage(first, page);
                    }
                });
            }
        }));
    }

    private void showPage(boolean first, ArrayList<ChatroomMessageData.ChatroomMessageResponse.ChatroomMessage> page) {
        int added = 0;
        if (page != null) {
            // Only a non-null first page clears the list, so a failed first load leaves it as it
            // was.
            if (first) {
                messages.clear();
            }
            for (ChatroomMessageData.ChatroomMessageResponse.ChatroomMessage message : page) {
                // Older messages are left out and not counted in added, so a page holding only
                // messages from before the start hides the header.
                if (message.msgTimestamp >= startTime) {
                    messages.add(message);
                    added++;
                }
            }
        }
        // Sorting after each merge keeps the list oldest first whatever order a page arrives in;
        // Collections.sort is stable, so equal timestamps keep their order.
        Collections.sort(messages, new Comparator<ChatroomMessageData.ChatroomMessageResponse.ChatroomMessage>() {
            @Override
            public int compare(ChatroomMessageData.ChatroomMessageResponse.ChatroomMessage a,
                               ChatroomMessageData.ChatroomMessageResponse.ChatroomMessage b) {
                return a.msgTimestamp < b.msgTimestamp ? -1 : (a.msgTimestamp == b.msgTimestamp ? 0 : 1);
            }
        });
        adapter.setMessages(messages);
        emptyView.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
        // Older pages are offered while a page came back with messages to show.
        moreHeader.setVisibility(added > 0 ? View.VISIBLE : View.GONE);
        // A first page jumps to the newest message. For an older page, ListView position 0 is the
        // header, so with 20 messages added, position 20 is the newest of them and the previously
        // oldest message sits just below it.
        listView.setSelection(first ? adapter.getCount() : added);
    }
}
