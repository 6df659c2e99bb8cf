// Stand-in for the Qiniu upload SDK (com.qiniu.android): obfuscated name of http.ResponseInfo.
package com.qiniu.android.c;

import com.qiniu.android.http.ResponseInfo;

public class h extends ResponseInfo {

    public h(ResponseInfo info) {
        super(info.statusCode, info.error);
    }
}
