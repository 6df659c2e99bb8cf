// Stand-in for the Qiniu upload SDK (com.qiniu.android): obfuscated name of UploadManager.
package com.qiniu.android.d;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import org.json.JSONObject;

import java.io.File;

public class k extends UploadManager {

    /** put(file, key, token, handler, options). */
    public void a(File file, String key, String token, final h completionHandler, l options) {
        put(file, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String uploadKey, ResponseInfo info, JSONObject response) {
                completionHandler.complete(uploadKey, new com.qiniu.android.c.h(info), response);
            }
        }, options);
    }
}
