// Stand-in for FileDownloader (com.liulishuo.filedownloader): the task id from url and target path.
package com.liulishuo.filedownloader.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileDownloadUtils {

    /**
     * The id of the download of url into path: the first four bytes of md5(url + path) as an
     * int. The same pair always gives the same id.
     */
    public static int generateId(String url, String path) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5")
                    .digest((url + path).getBytes(Charset.forName("UTF-8")));
            return ((md5[0] & 0xff) << 24) | ((md5[1] & 0xff) << 16) | ((md5[2] & 0xff) << 8) | (md5[3] & 0xff);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
