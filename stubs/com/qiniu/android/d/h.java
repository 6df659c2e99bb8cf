// Stand-in for the Qiniu upload SDK (com.qiniu.android): obfuscated name of UpCompletionHandler.
package com.qiniu.android.d;

import org.json.JSONObject;

public interface h {

    void complete(String key, com.qiniu.android.c.h info, JSONObject response);
}
