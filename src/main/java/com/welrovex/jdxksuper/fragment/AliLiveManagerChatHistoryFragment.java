package com.welrovex.jdxksuper.fragment;

import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseResponseData;
import com.welrovex.jdxksuper.net.data.ChatroomMessageData;

/**
 * The speaker tab of a live lesson that has ended: the managers' messages kept by the backend.
 */
public class AliLiveManagerChatHistoryFragment extends AliLiveChatHistoryFragment {

    @Override
    protected BaseRequest<BaseResponseData> request(ChatroomMessageData data,
                                                    BaseRequest.BaseResponseListener<ChatroomMessageData.ChatroomMessageResponse> listener) {
        return ApiClient.getInstance().getChatroomAdminMessages(data, listener);
    }
}
