// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk): the kinds of message.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    text,
    image,
    audio,
    custom,
    file,
    location,
    robot
}
