package com.welrovex.jdxksuper.net;

/**
 * A GET (or form) request of the app: the component library's Volley request, with a listener
 * typed on the app's own request data and response. As there, the listener is called on a network
 * thread, not on the main thread, so listeners post UI work to a handler.
 */
public class BaseRequest<T extends BaseResponseData> extends com.welrovex.jdxkcompoents.net.BaseRequest<T> {

    public BaseRequest(int method, String url, BaseRequestData data,
                       BaseRequest.BaseResponseListener<T> listener) {
        super(method, url, data, forward(listener));
    }

    /**
     * Wraps the app's listener into the library's: the request data handed back is the app's own
     * object (the JSON body's owner for a JSON request), and the envelope is copied into the app's
     * BaseResponse. A null listener stays null.
     */
    static <T> com.welrovex.jdxkcompoents.net.BaseRequest.BaseResponseListener<T> forward(
            final BaseRequest.BaseResponseListener<T> listener) {
        if (listener == null) {
            return null;
        }
        return new com.welrovex.jdxkcompoents.net.BaseRequest.BaseResponseListener<T>() {
            @Override
            public void onResponse(com.welrovex.jdxkcompoents.net.BaseRequestData data, int statusCode,
                                   String errorMsg, com.welrovex.jdxkcompoents.net.BaseResponse<T> response) {
                BaseRequestData own;
                if (data instanceof BaseJsonRequest.JsonBody) {
                    own = ((BaseJsonRequest.JsonBody) data).owner;
                } else {
                    own = (BaseRequestData) data;
                }
                BaseResponse<T> ownResponse = null;
                if (response != null) {
                    ownResponse = new BaseResponse<T>();
                    ownResponse.code = response.code;
                    ownResponse.msg = response.msg;
                    ownResponse.data = response.data;
                }
                listener.onResponse(own, statusCode, errorMsg, ownResponse);
            }
        };
    }

    /**
     * statusCode is the server's code on success (0); on failure it is -1, -2 or the HTTP status,
     * and response is null.
     */
    public interface BaseResponseListener<T> {
        void onResponse(BaseRequestData data, int statusCode, String errorMsg, BaseResponse<T> response);
    }
}
