// Stand-in for the Qiniu upload SDK (com.qiniu.android): obfuscated name of UploadOptions.
package com.qiniu.android.d;

import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UploadOptions;

import java.util.Map;

public class l extends UploadOptions {

    public l(Map<String, String> params, String mimeType, boolean checkCrc, i progressHandler,
             UpCancellationSignal cancellationSignal) {
        super(params, mimeType, checkCrc, progressHandler, cancellationSignal);
    }
}
