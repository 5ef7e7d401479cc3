package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the outside chat SDK's factory. The API it makes talks to no chat app: while the
 * app counts as not installed (the default) it reports that, supports API level 0, and refuses to
 * register or send. After {@link #setAppInstalled setAppInstalled(true)} it reports
 * {@link #SUPPORTED_API} (above the level the timeline needs), registers any app id and records
 * each request it sends.
 */
public class WXAPIFactory {

    /** The API level the stand-in's installed chat app supports. */
    public static final int SUPPORTED_API = 0x21020002;

    private static boolean appInstalled;
    private static final List<SendMessageToWX.Req> SENT = new ArrayList<SendMessageToWX.Req>();

    public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return isWXAppInstalled() && id != null;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                synchronized (WXAPIFactory.class) {
                    if (!appInstalled || req == null || req.message == null) {
                        return false;
                    }
                    SENT.add(req);
                    return true;
                }
            }

            @Override
            public boolean isWXAppInstalled() {
                synchronized (WXAPIFactory.class) {
                    return appInstalled;
                }
            }

            @Override
            public int getWXAppSupportAPI() {
                return isWXAppInstalled() ? SUPPORTED_API : 0;
            }
        };
    }

    /** Not part of the outside SDK: whether the chat app counts as installed (false at first). */
    public static synchronized void setAppInstalled(boolean installed) {
        appInstalled = installed;
    }

    /** Not part of the outside SDK: the requests sent so far, oldest first. */
    public static synchronized List<SendMessageToWX.Req> getSentRequests() {
        return new ArrayList<SendMessageToWX.Req>(SENT);
    }

    /** Not part of the outside SDK: back to the first state (not installed, nothing sent). */
    public static synchronized void reset() {
        appInstalled = false;
        SENT.clear();
    }
}
