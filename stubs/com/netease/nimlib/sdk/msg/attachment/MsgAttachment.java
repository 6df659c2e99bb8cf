// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk): the attachment of a non-text message
// (the app's own custom attachments implement it).
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachment {
}
