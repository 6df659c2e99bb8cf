// Stand-in for the Qiniu upload SDK (com.qiniu.android): sends a file as a multipart HTTP POST
// (fields token, key, file) to the URL in the system property jdxk.upload.url.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uploads a file in the background as one multipart POST to the URL in the jdxk.upload.url system
 * property, then reports the outcome on the main thread. Unlike the Qiniu SDK, this stub ignores
 * checkCrc and sends no checksum. It never splits a large file into blocks for a resumable upload.
 * It does not retry a failed request. It does not choose the upload host from the token.
 */
public class UploadManager {

    /** Names the upload URL; the default is the upload host of the storage service. */
    public static final String UPLOAD_URL_PROPERTY = "jdxk.upload.url";
    public static final String DEFAULT_UPLOAD_URL = "https://upload.qiniup.com";

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Uploads file in the background. key null lets the server choose the key; the completion
     * handler gets the server's answer on the main thread.
     */
    public void put(final File file, final String key, final String token,
                    final UpCompletionHandler completionHandler, final UploadOptions options) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                ResponseInfo info;
                JSONObject response = null;
                try {
                    String[] answer = post(file, key, token, options);
                    int code = Integer.parseInt(answer[0]);
                    try {
                        response = new JSONObject(answer[1]);
                    } catch (JSONException e) {
                        response = null;
                    }
                    String error = code == 200 ? null : answer[1];
                    if (code == 200 && response == null) {
                        error = "answer is not JSON";
                    }
                    info = new ResponseInfo(code, error);
                } catch (CancelledException e) {
                    info = new ResponseInfo(ResponseInfo.CANCELLED, "cancelled by user");
                } catch (IOException e) {
                    info = new ResponseInfo(ResponseInfo.NETWORK_ERROR, String.valueOf(e));
                }
                final ResponseInfo result = info;
                final JSONObject json = response;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        completionHandler.complete(key, result, json);
                    }
                });
            }
        });
    }

    /** Sends the request and returns {status code, body}. */
    private String[] post(File file, final String key, String token, UploadOptions options) throws IOException {
        final UpProgressHandler progress = options == null ? null : options.progressHandler;
        UpCancellationSignal cancel = options == null ? null : options.cancellationSignal;
        String boundary = "----upload" + UUID.randomUUID().toString().replace("-", "");

        Map<String, String> fields = new LinkedHashMap<>();
        if (options != null && options.params != null) {
            fields.putAll(options.params);
        }
        fields.put("token", token);
        if (key != null) {
            fields.put("key", key);
        }
        StringBuilder head = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            head.append("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(field.getKey()).append("\"\r\n\r\n")
                    .append(field.getValue() == null ? "" : field.getValue()).append("\r\n");
        }
        String mimeType = options != null && options.mimeType != null ? options.mimeType : "application/octet-stream";
        head.append("--").append(boundary).append("\r\n")
                .append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(file.getName()).append("\"\r\n")
                .append("Content-Type: ").append(mimeType).append("\r\n\r\n");
        byte[] headBytes = head.toString().getBytes(UTF8);
        byte[] tailBytes = ("\r\n--" + boundary + "--\r\n").getBytes(UTF8);
        final long fileLength = file.length();

        String uploadUrl = System.getProperty(UPLOAD_URL_PROPERTY, DEFAULT_UPLOAD_URL);
        HttpURLConnection connection = (HttpURLConnection) new URL(uploadUrl).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            connection.setFixedLengthStreamingMode(headBytes.length + fileLength + tailBytes.length);

            InputStream in = new FileInputStream(file);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(headBytes);
                byte[] buffer = new byte[16 * 1024];
                long sent = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (cancel != null && cancel.isCancelled()) {
                        throw new CancelledException();
                    }
                    out.write(buffer, 0, read);
                    sent += read;
                    if (progress != null) {
                        final double percent = fileLength == 0 ? 1.0 : (double) sent / fileLength;
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                progress.progress(key, percent);
                            }
                        });
                    }
                }
                out.write(tailBytes);
            } finally {
                in.close();
                out.close();
            }

            int code = connection.getResponseCode();
            InputStream body = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            if (body != null) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = body.read(buffer)) != -1) {
                    answer.write(buffer, 0, read);
                }
                body.close();
            }
            return new String[]{String.valueOf(code), new String(answer.toByteArray(), UTF8)};
        } finally {
            connection.disconnect();
        }
    }

    private static class CancelledException extends IOException {
    }
}
