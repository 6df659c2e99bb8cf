// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk): the direction of a history query.
package com.netease.nimlib.sdk.msg.model;

public enum QueryDirectionEnum {
    /** Messages older than the anchor time, newest first. */
    QUERY_OLD
}
