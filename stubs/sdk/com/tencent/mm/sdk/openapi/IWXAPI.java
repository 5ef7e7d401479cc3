package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * Stand-in for the outside chat SDK's API: registering the app, sending a request, and what the
 * installed chat app supports.
 */
public interface IWXAPI {

    boolean registerApp(String appId);

    boolean sendReq(SendMessageToWX.Req req);

    boolean isWXAppInstalled();

    int getWXAppSupportAPI();
}
