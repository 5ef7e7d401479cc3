package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the outside push SDK's receiver base: the app subclasses it and declares the
 * subclass in its manifest for {@link PushManager#ACTION_RECEIVE} and
 * {@link PushManager#ACTION_MESSAGE}. The {@link PushManager} stand-in answers each call with a
 * broadcast to the app's own package, which this class hands to the matching hook.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (PushManager.ACTION_MESSAGE.equals(intent.getAction())) {
            onMessage(context, intent.getStringExtra(PushManager.EXTRA_MESSAGE),
                    intent.getStringExtra(PushManager.EXTRA_CUSTOM_CONTENT));
            return;
        }
        if (!PushManager.ACTION_RECEIVE.equals(intent.getAction())) {
            return;
        }
        String method = intent.getStringExtra(PushManager.EXTRA_METHOD);
        int errorCode = intent.getIntExtra(PushManager.EXTRA_ERROR_CODE, 0);
        String requestId = intent.getStringExtra(PushManager.EXTRA_REQUEST_ID);
        if (PushManager.METHOD_BIND.equals(method)) {
            onBind(context, errorCode, intent.getStringExtra(PushManager.EXTRA_APP_ID),
                    intent.getStringExtra(PushManager.EXTRA_USER_ID),
                    intent.getStringExtra(PushManager.EXTRA_CHANNEL_ID), requestId);
        } else if (PushManager.METHOD_UNBIND.equals(method)) {
            onUnbind(context, errorCode, requestId);
        } else if (PushManager.METHOD_SET_TAGS.equals(method)) {
            onSetTags(context, errorCode, tags(intent, PushManager.EXTRA_TAGS),
                    tags(intent, PushManager.EXTRA_FAILED_TAGS), requestId);
        } else if (PushManager.METHOD_DEL_TAGS.equals(method)) {
            onDelTags(context, errorCode, tags(intent, PushManager.EXTRA_TAGS),
                    tags(intent, PushManager.EXTRA_FAILED_TAGS), requestId);
        } else if (PushManager.METHOD_LIST_TAGS.equals(method)) {
            onListTags(context, errorCode, tags(intent, PushManager.EXTRA_TAGS), requestId);
        }
    }

    private static List<String> tags(Intent intent, String name) {
        ArrayList<String> tags = intent.getStringArrayListExtra(name);
        return tags == null ? new ArrayList<String>() : tags;
    }

    public abstract void onBind(Context context, int errorCode, String appId, String userId,
            String channelId, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags,
            List<String> failTags, String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags,
            List<String> failTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags,
            String requestId);

    public abstract void onMessage(Context context, String message, String customContent);

    /**
     * This stub's onReceive never calls this hook, unlike the push SDK, which calls it when the
     * user taps a notification the SDK showed.
     */
    public abstract void onNotificationClicked(Context context, String title, String description,
            String customContent);

    /**
     * This stub's onReceive never calls this hook either, unlike the push SDK, which calls it when
     * one of its notifications arrives.
     */
    public abstract void onNotificationArrived(Context context, String title, String description,
            String customContent);
}
