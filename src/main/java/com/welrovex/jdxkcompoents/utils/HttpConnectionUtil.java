package com.welrovex.jdxkcompoents.utils;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Plain HTTP GET of a whole body (a file) with HttpURLConnection, on an AsyncTask. The listener's
 * methods run on the main thread: onPre before the request, then onFinish with the body or
 * onError.
 */
public class HttpConnectionUtil {

    private static final int TIMEOUT = 15000;

    private static HttpConnectionUtil instance;

    private HttpConnectionUtil() {
    }

    public static synchronized HttpConnectionUtil getInstance() {
        if (instance == null) {
            instance = new HttpConnectionUtil();
        }
        return instance;
    }

    /**
     * Starts the GET of url, with params (may be null) added as query parameters, and returns the
     * running task, so the caller can cancel it. A cancelled task calls neither onFinish nor
     * onError.
     */
    public AsyncTask<Void, Void, byte[]> sendGetRequest(String url, Map<String, String> params,
                                                       HttpCallbackListener listener) {
        String fullUrl = url;
        if (params != null && !params.isEmpty()) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            fullUrl = builder.build().toString();
        }
        GetTask task = new GetTask(fullUrl, listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    private static class GetTask extends AsyncTask<Void, Void, byte[]> {
        private final String url;
        private final HttpCallbackListener listener;
        private Exception error;

        GetTask(String url, HttpCallbackListener listener) {
            this.url = url;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            if (listener != null) {
                listener.onPre();
            }
        }

        @Override
        protected byte[] doInBackground(Void... voids) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(TIMEOUT);
                connection.setReadTimeout(TIMEOUT);
                int status = connection.getResponseCode();
                if (status < 200 || status >= 300) {
                    throw new java.io.IOException("HTTP " + status + " for " + url);
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (isCancelled()) {
                        break;
                    }
                    out.write(buffer, 0, n);
                }
                in.close();
                return out.toByteArray();
            } catch (Exception e) {
                error = e;
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(byte[] result) {
            if (listener == null) {
                return;
            }
            if (result != null) {
                listener.onFinish(result);
            } else {
                listener.onError(error);
            }
        }
    }

    public interface HttpCallbackListener {
        /** Before the request starts. */
        void onPre();

        /** The whole response body. */
        void onFinish(byte[] buffer);

        void onError(Exception e);
    }
}
