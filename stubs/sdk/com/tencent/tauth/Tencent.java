package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the outside QQ SDK: no chat app is there to share to. {@link #shareToQQ} answers
 * its listener on the main thread: while the chat app counts as not installed (the default) with
 * {@link IUiListener#onError} ({@link #ERROR_NOT_INSTALLED}); after
 * {@link #setAppInstalled setAppInstalled(true)} it records a copy of the request and answers
 * {@link IUiListener#onComplete} with {"ret":0}, as if the user had sent it.
 */
public class Tencent {

    public static final int ERROR_NOT_INSTALLED = -4;

    private static boolean appInstalled;
    private static final List<Bundle> SHARED = new ArrayList<Bundle>();

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public String getAppId() {
        return appId;
    }

    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        final boolean installed;
        synchronized (Tencent.class) {
            installed = appInstalled;
            if (installed) {
                SHARED.add(new Bundle(params));
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (installed) {
                    JSONObject response = new JSONObject();
                    try {
                        response.put("ret", 0);
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    listener.onComplete(response);
                } else {
                    listener.onError(new UiError(ERROR_NOT_INSTALLED, "the chat app is not installed", null));
                }
            }
        });
    }

    /** Not part of the outside SDK: whether the chat app counts as installed (false at first). */
    public static synchronized void setAppInstalled(boolean installed) {
        appInstalled = installed;
    }

    /** Not part of the outside SDK: the requests shared so far, oldest first. */
    public static synchronized List<Bundle> getSharedRequests() {
        return new ArrayList<Bundle>(SHARED);
    }

    /** Not part of the outside SDK: back to the first state (not installed, nothing shared). */
    public static synchronized void reset() {
        appInstalled = false;
        SHARED.clear();
    }
}
