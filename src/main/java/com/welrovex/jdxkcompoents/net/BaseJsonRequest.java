/*
 * Sends a request with a JSON body through a shared Volley queue and turns the reply into a
 * BaseResponse for a BaseRequest.BaseResponseListener. The constructor builds the success and
 * error callbacks once, and sendRequest builds a new JsonObjectRequest on every call, so retry and
 * doGetMore reuse those callbacks. The mFinished flag is set by either callback and cleared when a
 * request is queued, and it gates retry and cancelRequest. destory cancels the request and drops
 * the listener.
 */
package com.welrovex.jdxkcompoents.net;

import android.os.Looper;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ExecutorDelivery;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NoCache;
import com.welrovex.jdxkcompoents.utils.JSONHelper;
import com.welrovex.jdxkcompoents.utils.SMTLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseJsonRequest<T extends BaseResponseData> {
    private String url = null;
    private BaseJsonRequestData data = null;
    private JsonObjectRequest mRequest;
    /**
     * One queue shared by every BaseJsonRequest instance, created on the first sendRequest.
     */
    private static RequestQueue queue;
    /**
     * Volatile because the callbacks write it on a delivery thread while callers read it in retry
     * and cancelRequest.
     */
    private volatile boolean mFinished = false;

    private BaseRequest.BaseResponseListener<T> baseListener;

    private Response.Listener<JSONObject> listener;

    private Response.ErrorListener errorListener;

    private int method;

    public BaseJsonRequest(int method, String url, BaseJsonRequestData data,
                           BaseRequest.BaseResponseListener<T> listener) {
        this.method = method;
        this.url = url;
        this.data = data;
        baseListener = listener;
        this.listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                SMTLog.e("BaseRequest", "onResponse url = " + url
                        + ", response = " + response);
                // Set before the listener runs, so a retry called from inside the listener is
                // accepted.
                mFinished = true;
                BaseResponse<T> baseResponse = new BaseResponse<T>();
                // Only the envelope is parsed here; the typed data is filled in below, because
                // parsing by BaseResponse.class cannot know T.
                baseResponse = JSONHelper.parseObject(response,
                        BaseResponse.class);
                // -1000: not logged in
                if (baseResponse.code == -1000) {
                    logOut();
                    return;
                } else if (baseResponse == null) {
                    baseListener.onResponse(BaseJsonRequest.this.data, -1,
                            null, null);
                } else {
                    try {
                        // Only a reply with a data key gets a typed payload. Its class comes from
                        // the data object given to the constructor, not from one set later by
                        // doGetMore.
                        if (response.has("data")) {
                            baseResponse.data = (T) JSONHelper
                                    .parseObject(
                                            response.getJSONObject("data"),
                                            data.getResponseDataClass());
                        }
                    } catch (JSONException ignored) {
                        // A data value that is not a JSON object leaves baseResponse.data null,
                        // and the envelope is still reported below.
                        ignored.printStackTrace();
                    }
                }

                if (baseListener != null) {
                    baseListener.onResponse(BaseJsonRequest.this.data,
                            baseResponse.code, baseResponse.msg, baseResponse);
                }
            }
        };

        // Maps a Volley failure for the listener. An HTTP reply gives its status code, for example
        // 500, and no reply gives -1 with a timeout message; the response argument is null in
        // every branch.
        this.errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                mFinished = true;
                if (baseListener != null)
                    if (error == null) {
                        baseListener.onResponse(BaseJsonRequest.this.data, -1,
                                null, null);
                    } else {
                        if (error.networkResponse != null) {
                            baseListener.onResponse(BaseJsonRequest.this.data,
                                    error.networkResponse.statusCode,
                                    error.getMessage(), null);
                        } else {
                            baseListener.onResponse(BaseJsonRequest.this.data,
                                    -1, "网络访问超时", null);
                        }
                    }
                SMTLog.d("BaseRequest",
                        "onErrorResponse error = " + error.getMessage());
            }
        };
    }

    /**
     * 指定发送请求
     */
    public void sendRequest() {
        // Created on first use; start launches the dispatcher threads that take requests off the
        // queue.
        if (queue == null) {
            queue = new NoCacheNoUICallbackRequestQueue();
            queue.start();
        }
        // data.jsonObject becomes the body. A new request object is built on every send, and
        // mRequest keeps only the latest one for cancelRequest.
        mRequest = new JsonObjectRequest(method, url, data.jsonObject, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // No extra headers are sent.
                Map<String, String> headers = new HashMap<String, String>();
                return headers;
            }
        };
        mRequest.setShouldCache(false);// 设置每个请求不缓存
        // The first attempt waits 8000 ms with one retry, and with the default multiplier of 1 the
        // retry waits 8000 + 8000 × 1 = 16000 ms.
        mRequest.setRetryPolicy(new DefaultRetryPolicy(8000, 1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));// 设置超时时间
        // Cleared before queuing, so cancelRequest takes effect and retry is ignored until this
        // attempt ends.
        if (mFinished) {
            mFinished = false;
        }
        queue.add(mRequest);
    }

    /**
     * 取消发送请求
     */
    public void cancelRequest() {
        // Once a callback has run there is nothing left to cancel.
        if (mFinished) {
            return;
        }
        mRequest.cancel();
    }

    public void destory() {
        cancelRequest();
        // Cleared after the cancel, so a reply already on its way is dropped by the callbacks'
        // null checks.
        baseListener = null;
    }

    public void retry() {
        // Resends only after the last attempt has finished, so a call while a request is in
        // flight, or before the first send, does nothing.
        if (mFinished) {
            sendRequest();
        }
    }

    public void doGetMore(BaseJsonRequestData data) {
        // A null argument keeps the previous data and sends nothing.
        if (data == null) {
            return;
        }
        this.data = data;
        sendRequest();
    }

    private void logOut() {
    }

    /**
     * Queue with no disk cache, four network threads and a delivery executor that keeps callbacks
     * off the main thread.
     */
    private class NoCacheNoUICallbackRequestQueue extends RequestQueue {

        private NoCacheNoUICallbackRequestQueue() {
            super(new NoCache(), new BasicNetwork(new HurlStack()), 4, new
                    ExecutorDelivery(new Executor() {
                @Override
                public void execute(Runnable command) {
                    // Work handed over on the main thread moves to a pool thread, and anything
                    // else runs on the calling thread, so in neither case does a listener run on
                    // the main looper.
                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        Executors.newCachedThreadPool().execute(command);
                    } else {
                        command.run();
                    }
                }
            }));
        }
    }
}
