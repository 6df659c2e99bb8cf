// Stand-in for the Qiniu upload SDK (com.qiniu.android): lets the caller cancel an upload.
package com.qiniu.android.storage;

public interface UpCancellationSignal {

    boolean isCancelled();
}
