package com.baidu.cyberplayer.utils;

import android.content.Context;

/**
 * Stand-in for the video engine's licence check: the keys are kept, and every source type
 * ("01" http, "02" hls, "03" rmvb, "06" p2p) is allowed.
 */
public class AuthHelper {

    private static AuthHelper instance;
    private static String accessKey;
    private static String secretKey;

    private final Context context;

    private AuthHelper(Context context) {
        this.context = context;
    }

    public static synchronized AuthHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AuthHelper(context);
        }
        return instance;
    }

    public static void setKeys(String ak, String sk) {
        accessKey = ak;
        secretKey = sk;
    }

    public void init() {
    }

    public boolean getSourceType(String type) {
        return true;
    }
}
