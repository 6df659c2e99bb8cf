/*
 * Sends a form or query-string request through a shared Volley queue, parses the text reply into a
 * BaseResponse and reports it to a BaseResponseListener. The constructor wires the success and
 * error callbacks and a handler bound to the main looper with this object as its HandlerIMPL.
 * sendRequest builds a new StringRequest on each call, appending query parameters for GET and
 * supplying form parameters otherwise. Server codes -1000 and -1010 are also posted to the
 * handler. The mFinished flag is set by the callbacks and cleared on send, and it gates retry and
 * cancelRequest.
 */
package com.welrovex.jdxkcompoents.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ExecutorDelivery;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;
import com.welrovex.jdxkcompoents.HandlerIMPL;
import com.welrovex.jdxkcompoents.SAHandler;
import com.welrovex.jdxkcompoents.utils.JSONHelper;
import com.welrovex.jdxkcompoents.utils.SMTLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRequest<T extends BaseResponseData> implements HandlerIMPL {

    private String url = null;
    private BaseRequestData data = null;

    /**
     * The latest request built by sendRequest, and the only one cancelRequest acts on.
     */
    private StringRequest mRequest;

    /**
     * Shared by all BaseRequest instances and kept apart from the queue in BaseJsonRequest.
     */
    private static RequestQueue queue;

    /**
     * Volatile because the callbacks write it off the main thread while callers read it.
     */
    private volatile boolean mFinished = false;

    /**
     * Bound to the main looper, so messages posted from the delivery thread are handled on the UI
     * thread.
     */
    private Handler mHandler;

    private BaseResponseListener<T> baseListener;

    private Response.Listener<String> listener;

    private Response.ErrorListener errorListener;

    private int method;

    public BaseRequest(int method, String url, BaseRequestData data,
                       BaseResponseListener<T> listener) {
        mHandler = new SAHandler.SafeHandler(Looper.getMainLooper(), this);
        this.method = method;
        this.url = url;
        this.data = data;
        baseListener = listener;
        this.listener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try{
                    // Parsed here only to log the reply indented by one space; a parse failure is
                    // printed and processing goes on.
                    JSONObject myResponseObj = new JSONObject(response);
                    SMTLog.i("BaseRequest",
                            "onResponse url = "
                                    + url + data.getStringParams());
                    SMTLog.i("BaseRequest",
                            myResponseObj.toString(1));
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                // Set before any listener call, so a retry from inside the listener is accepted.
                mFinished = true;
                BaseResponse<T> baseResponse = new BaseResponse<T>();
                baseResponse = JSONHelper.parseObject(response,
                        BaseResponse.class);
                // -1000: not logged in
                if (baseResponse != null
                        && baseResponse.code == -1000) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = -1000;
                    if(baseResponse != null && baseResponse.msg != null && baseResponse.msg.length() > 0){
                        msg.obj = baseResponse.msg;
                    }else{
                        msg.obj = "";
                    }
                    mHandler.sendMessage(msg);
                    if (baseListener != null) {
                        baseListener.onResponse(BaseRequest.this.data,
                                baseResponse.code, "", baseResponse);
                    }
                } else if (baseResponse != null && baseResponse.code == -1010) {
                    // -1010: client update required
                    mHandler.sendEmptyMessage(-1010);
                    // For -1010 only the handler is told; the listener gets no callback.
                    return;
                } else if (baseResponse == null) {
                    // A reply that does not parse as an envelope is reported as code -1 with no
                    // message and no envelope.
                    if (baseListener != null) {
                        baseListener.onResponse(BaseRequest.this.data, -1,
                                null, null);
                    }
                } else {
                    try {
                        // The reply is parsed again to reach its data object, because the envelope
                        // parse cannot know T. The payload class comes from the constructor's
                        // data.
                        JSONObject obj = new JSONObject(response);
                        if (obj.has("data")) {
                            baseResponse.data = (T) JSONHelper.parseObject(
                                    obj.getJSONObject("data"),
                                    data.getResponseDataClass());
                        }
                    } catch (JSONException ignored) {
                        // A data value that is not a JSON object leaves baseResponse.data null,
                        // and the envelope is still reported below.
                        ignored.printStackTrace();
                    }

                    if (baseListener != null) {
                        baseListener.onResponse(BaseRequest.this.data,
                                baseResponse.code, baseResponse.msg, baseResponse);
                    }
                }
            }
        };

        // Any HTTP error reply is reported as -2 rather than its status, so 404 and 500 both give
        // -2. A failure with no reply gives -1 with a timeout message, and the envelope is null in
        // each case.
        this.errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                mFinished = true;
                if (baseListener != null)
                    if (error == null) {
                        baseListener.onResponse(BaseRequest.this.data, -1,
                                null, null);
                    } else {
                        if (error.networkResponse != null) {
                            baseListener.onResponse(BaseRequest.this.data,
                                    -2, error.getMessage(), null);
                        } else {
                            baseListener.onResponse(BaseRequest.this.data, -1, "网络访问超时", null);
                        }
                    }
                SMTLog.d("BaseRequest",
                        "onErrorResponse error = " + error.getMessage());
            }
        };
    }

    @Override
    public void handleMessage(Message msg) {
        // Runs on the main looper and receives the -1000 message, whose obj is the server msg or
        // an empty string, and the empty -1010 message.
        switch (msg.what) {
            case -1000: {
                break;
            }
            case -1010: {
                break;
            }
            default:
                break;
        }
    }


    /**
     * 指定发送请求
     */
    public void sendRequest() {
        // Created on first use; start launches the dispatcher threads that serve the queue.
        if (queue == null) {
            queue = new NoCacheNoUICallbackRequestQueue();
            queue.start();
        }
        String url = this.url;
        // For GET the parameters go into the URL, read from the current data field so doGetMore's
        // data applies. They are appended with no separator, so getStringParams has to supply any
        // leading '?'.
        if (method == Request.Method.GET) {
            url = url + data.getStringParams();
        }
        mRequest = new StringRequest(method, url, listener,
                errorListener) {
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                // Supplies the form body for methods that carry one, such as POST.
                return data.getParams();
            }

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
        // Cleared after the cancel, so a late reply is dropped by the callbacks' null checks.
        baseListener = null;
    }

    public void retry() {
        // Resends only after the last attempt has finished, so a call during a request, or before
        // the first send, does nothing.
        if (mFinished) {
            sendRequest();
        }
    }

    public void doGetMore(BaseRequestData data) {
        // A null argument keeps the previous data and sends nothing.
        if (data == null) {
            return;
        }
        this.data = data;

        sendRequest();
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
                    // else runs on the calling thread, so listeners never run on the main looper.
                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        Executors.newCachedThreadPool().execute(command);
                    } else {
                        command.run();
                    }
                }
            }));
        }
    }

    /**
     * One callback for every outcome. statusCode is the server code, -1 when there is no reply or
     * no parsable envelope, or -2 for an HTTP error. response is non-null only when an envelope
     * was parsed.
     */
    public interface BaseResponseListener<T> {
        void onResponse(BaseRequestData data, int statusCode, String errorMsg, BaseResponse<T> response);
    }

    private void initUpdateDialog(BaseResponseListener<T> listener){
    }
}
