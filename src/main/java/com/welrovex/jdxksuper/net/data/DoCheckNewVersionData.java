/*
 * Requests the version check: currentVersion goes into the query string, and the reply is read as
 * CheckVersionData with the latest version, its download link and whether the upgrade is forced.
 */
package com.welrovex.jdxksuper.net.data;

import android.net.Uri;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.HashMap;
import java.util.Map;

/**
 * Sent by checkVersion (GET /version/get).
 */
public class DoCheckNewVersionData extends BaseRequestData {
    public String currentVersion;

    @Override
    public Class<?> getResponseDataClass() {
        return CheckVersionData.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        // Uri.encode percent-escapes the value, so "2.1 beta" becomes
        // "?currentVersion=2.1%20beta".
        return "?currentVersion=" + Uri.encode(currentVersion);
    }

    public static class CheckVersionData extends BaseResponseData {
        public String latestVersion;
        public String downloadUrl;
        public boolean forceUpgrade;
    }
}
