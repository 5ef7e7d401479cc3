package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the outside chat SDK's "send a message" request.
 */
public class SendMessageToWX {

    /** A message to send to one chat ({@link #WXSceneSession}) or the timeline. */
    public static class Req {

        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene;

        public Req() {
        }
    }
}
