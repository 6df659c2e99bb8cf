package com.welrovex.jdxksuper.net;

import com.welrovex.jdxksuper.net.data.BaseJsonRequestData;

import java.util.Map;

/**
 * A request of the app whose body is the JSON object of a BaseJsonRequestData: the component
 * library's Volley JSON request, with the app's listener (see BaseRequest).
 */
public class BaseJsonRequest<T extends BaseResponseData> extends com.welrovex.jdxkcompoents.net.BaseJsonRequest<T> {

    public BaseJsonRequest(int method, String url, BaseJsonRequestData data,
                           BaseRequest.BaseResponseListener<T> listener) {
        super(method, url, new JsonBody(data), BaseRequest.forward(listener));
    }

    /**
     * The library's JSON body, standing for the app's request data, which it carries.
     */
    static class JsonBody extends com.welrovex.jdxkcompoents.net.BaseJsonRequestData {
        final BaseJsonRequestData owner;

        JsonBody(BaseJsonRequestData owner) {
            this.owner = owner;
            this.jsonObject = owner.jsonObject;
        }

        @Override
        public Map<String, String> getParams() {
            return owner.getParams();
        }

        @Override
        public String getStringParams() {
            return owner.getStringParams();
        }

        @Override
        public Class<?> getResponseDataClass() {
            return owner.getResponseDataClass();
        }
    }
}
