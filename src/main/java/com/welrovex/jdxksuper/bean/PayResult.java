/*
 * Turns Alipay's raw result into three fields by splitting it on ';' and cutting the braced value
 * out of each part. A key that is missing, or null or empty input, leaves its field null.
 */
package com.welrovex.jdxksuper.bean;

import android.text.TextUtils;

/**
 * The result string Alipay's PayTask.pay returns, split into its parts, e.g.
 * "resultStatus={9000};memo={};result={...}". resultStatus 9000 means paid, 8000 in progress,
 * 6001 cancelled; anything else failed.
 */
public class PayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        String[] parts = rawResult.split(";");
        for (String part : parts) {
            // resultStatus has to be tested before result, because "resultStatus" also starts with
            // "result". Tested the other way round, the status part would go to valueOf with key
            // "result" and come back as "".
            if (part.startsWith("resultStatus")) {
                resultStatus = valueOf(part, "resultStatus");
            } else if (part.startsWith("result")) {
                result = valueOf(part, "result");
            } else if (part.startsWith("memo")) {
                memo = valueOf(part, "memo");
            }
        }
    }

    /**
     * The text between the braces after key=, e.g. "9000" in "resultStatus={9000}".
     */
    private static String valueOf(String part, String key) {
        String prefix = key + "={";
        int start = part.indexOf(prefix);
        // The last closing brace is used so that braces inside a value stay whole. For
        // "result={{"a":1}}" the value is {"a":1}.
        int end = part.lastIndexOf("}");
        // A missing "key={" or no closing brace after it gives "", not null.
        if (start < 0 || end < start + prefix.length()) {
            return "";
        }
        return part.substring(start + prefix.length(), end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
