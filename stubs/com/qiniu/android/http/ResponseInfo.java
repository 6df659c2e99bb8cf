// Stand-in for the Qiniu upload SDK (com.qiniu.android): the outcome of one upload request.
package com.qiniu.android.http;

public class ResponseInfo {

    /** Status code when the upload was cancelled through its UpCancellationSignal. */
    public static final int CANCELLED = -2;
    /** Status code when no HTTP answer came (network or file error). */
    public static final int NETWORK_ERROR = -1;

    /** HTTP status code of the answer, or one of the negative codes above. */
    public final int statusCode;
    /** Null when the upload succeeded, else what went wrong. */
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    /** isOK(). */
    public boolean b() {
        return isOK();
    }

    @Override
    public String toString() {
        return "ResponseInfo{statusCode=" + statusCode + ", error=" + error + "}";
    }
}
