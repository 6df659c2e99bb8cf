// Stand-in for the Qiniu upload SDK (com.qiniu.android): upload progress, on the main thread.
package com.qiniu.android.storage;

public interface UpProgressHandler {

    /** percent is the share of the file sent so far, from 0 to 1. */
    void progress(String key, double percent);
}
