// Stand-in for the Qiniu upload SDK (com.qiniu.android): obfuscated name of UpProgressHandler.
package com.qiniu.android.d;

import com.qiniu.android.storage.UpProgressHandler;

public interface i extends UpProgressHandler {
}
