// Stand-in for FileDownloader (com.liulishuo.filedownloader): obfuscated name of FileDownloadUtils.
package com.liulishuo.filedownloader.h;

import com.liulishuo.filedownloader.util.FileDownloadUtils;

public class f {

    /** generateId(url, path). */
    public static int b(String url, String path) {
        return FileDownloadUtils.generateId(url, path);
    }
}
