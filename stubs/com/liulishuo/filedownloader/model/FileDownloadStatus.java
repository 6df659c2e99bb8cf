// Stand-in for FileDownloader (com.liulishuo.filedownloader): the status codes of a download task.
package com.liulishuo.filedownloader.model;

/**
 * Status bytes a download task reports, as the app compares them.
 */
public class FileDownloadStatus {
    /** No task and no file known for an id. */
    public static final byte INVALID_STATUS = 0;
    public static final byte pending = 1;
    public static final byte connected = 2;
    public static final byte progress = 3;
    public static final byte started = 6;
    public static final byte error = -1;
    public static final byte paused = -2;
    public static final byte completed = -3;
    /** A task with the same id was already running; this start was refused. */
    public static final byte warn = -4;
}
