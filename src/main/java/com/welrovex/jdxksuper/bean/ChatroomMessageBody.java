/*
 * Plain holder for a chat room message's type, sender, timestamp, nick, attachment and extension
 * strings, with a nested class for the admin and speaker flags.
 */
package com.welrovex.jdxksuper.bean;

public class ChatroomMessageBody {
    public static class ChatroomMessageExt{
        public int isAdmin;
        public String adminName;
        public int showInSpeaker;
    }

    public String msgType;
    public String fromAccount;
    public String msgTimesTamp;
    public String fromNick;

    public String attach;
    public String ext;



}
