// Stand-in for FileDownloader (com.liulishuo.filedownloader): obfuscated name of BaseDownloadTask;
// every task the stand-in creates is of this type.
package com.liulishuo.filedownloader;

public class a_2 extends BaseDownloadTask {

    a_2(String url) {
        super(url);
    }

    @Override
    public a_2 setPath(String path) {
        super.setPath(path);
        return this;
    }

    @Override
    public a_2 setTag(int key, Object tag) {
        super.setTag(key, tag);
        return this;
    }

    @Override
    public a_2 setListener(FileDownloadListener listener) {
        super.setListener(listener);
        return this;
    }
}
