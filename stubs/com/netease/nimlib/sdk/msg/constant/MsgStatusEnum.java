// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk): the send status of a message.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgStatusEnum {
    sending,
    success,
    fail
}
