package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the outside push SDK: no push service runs. {@link #startWork} binds at once: the
 * user id comes from the login type and the key (an API key or an account name), the channel id
 * from the device's ANDROID_ID and the package name, the app id from the package name, so each
 * is stable for one device, app and account. Tags are kept in the app's SharedPreferences while
 * bound. Every call is answered as the outside SDK does it, by a broadcast to the app's own
 * package ({@link #ACTION_RECEIVE}) that the app's {@link PushMessageReceiver} subclass turns into
 * its hooks. While bound, a background thread asks the stub server every {@value #POLL_MS} ms for
 * the messages it queued for the user ({@code GET /stub/push}, the key as the BDUSS cookie) and
 * delivers them as {@link #deliverMessage} does; one thread serves the last app bound.
 * <p>
 * Error codes: 0 success; {@link #ERROR_NO_KEY} startWork without a key; {@link #ERROR_NOT_BOUND}
 * a tag call or unbind while not bound.
 */
public class PushManager {

    /** Results of calls, sent to the app's package; extra {@link #EXTRA_METHOD} says which. */
    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    /** A pushed message, sent to the app's package. */
    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";

    static final String EXTRA_METHOD = "method";
    static final String EXTRA_ERROR_CODE = "error_code";
    static final String EXTRA_REQUEST_ID = "request_id";
    static final String EXTRA_APP_ID = "app_id";
    static final String EXTRA_USER_ID = "user_id";
    static final String EXTRA_CHANNEL_ID = "channel_id";
    static final String EXTRA_TAGS = "tags";
    static final String EXTRA_FAILED_TAGS = "failed_tags";
    static final String EXTRA_MESSAGE = "message";
    static final String EXTRA_CUSTOM_CONTENT = "custom_content";

    static final String METHOD_BIND = "bind";
    static final String METHOD_UNBIND = "unbind";
    static final String METHOD_SET_TAGS = "set_tags";
    static final String METHOD_DEL_TAGS = "del_tags";
    static final String METHOD_LIST_TAGS = "list_tags";

    public static final int ERROR_NO_KEY = 10001;
    public static final int ERROR_NOT_BOUND = 10002;

    private static final String PREFS = "pushservice_standin";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_TAGS = "tags";

    private static long requestCounter;

    static final long POLL_MS = 1000;
    private static final String POLL_URL = "https://eyun.baidu.com/stub/push";

    /** The app and key the poller fetches messages for; null while nothing is bound. */
    private static Context pollContext;
    private static String pollKey;
    private static Thread poller;

    public static void startWork(Context context, int loginType, String key) {
        Intent result = result(context, METHOD_BIND);
        if (TextUtils.isEmpty(key)) {
            send(context, result.putExtra(EXTRA_ERROR_CODE, ERROR_NO_KEY));
            return;
        }
        String userId = digits(loginType + "|" + key);
        prefs(context).edit().putString(KEY_USER_ID, userId).commit();
        startPolling(context, key);
        send(context, result.putExtra(EXTRA_APP_ID, digits(context.getPackageName()))
                .putExtra(EXTRA_USER_ID, userId)
                .putExtra(EXTRA_CHANNEL_ID, channelId(context)));
    }

    /** Stops the service; the binding stays until {@link #unbind}. No answer is sent. */
    public static void stopWork(Context context) {
    }

    public static void unbind(Context context) {
        Intent result = result(context, METHOD_UNBIND);
        if (!isBound(context)) {
            result.putExtra(EXTRA_ERROR_CODE, ERROR_NOT_BOUND);
        }
        prefs(context).edit().clear().commit();
        synchronized (PushManager.class) {
            pollContext = null;
        }
        send(context, result);
    }

    public static void setTags(Context context, List<String> tags) {
        Intent result = result(context, METHOD_SET_TAGS);
        if (!isBound(context)) {
            send(context, result.putExtra(EXTRA_ERROR_CODE, ERROR_NOT_BOUND)
                    .putStringArrayListExtra(EXTRA_FAILED_TAGS, new ArrayList<String>(tags)));
            return;
        }
        Set<String> kept = storedTags(context);
        kept.addAll(tags);
        storeTags(context, kept);
        send(context, result.putStringArrayListExtra(EXTRA_TAGS, new ArrayList<String>(tags))
                .putStringArrayListExtra(EXTRA_FAILED_TAGS, new ArrayList<String>()));
    }

    public static void delTags(Context context, List<String> tags) {
        Intent result = result(context, METHOD_DEL_TAGS);
        if (!isBound(context)) {
            send(context, result.putExtra(EXTRA_ERROR_CODE, ERROR_NOT_BOUND)
                    .putStringArrayListExtra(EXTRA_FAILED_TAGS, new ArrayList<String>(tags)));
            return;
        }
        Set<String> kept = storedTags(context);
        ArrayList<String> deleted = new ArrayList<String>();
        ArrayList<String> failed = new ArrayList<String>();
        for (String tag : tags) {
            (kept.remove(tag) ? deleted : failed).add(tag);
        }
        storeTags(context, kept);
        send(context, result.putStringArrayListExtra(EXTRA_TAGS, deleted)
                .putStringArrayListExtra(EXTRA_FAILED_TAGS, failed));
    }

    public static void listTags(Context context) {
        Intent result = result(context, METHOD_LIST_TAGS);
        if (!isBound(context)) {
            send(context, result.putExtra(EXTRA_ERROR_CODE, ERROR_NOT_BOUND));
            return;
        }
        send(context, result.putStringArrayListExtra(EXTRA_TAGS, new ArrayList<String>(storedTags(context))));
    }

    /**
     * Not part of the outside SDK: hands the app a pushed message (as the service would when one
     * arrives), to the bound app only. Returns false when nothing is bound.
     */
    public static boolean deliverMessage(Context context, String message, String customContent) {
        if (!isBound(context)) {
            return false;
        }
        send(context, new Intent(ACTION_MESSAGE).putExtra(EXTRA_MESSAGE, message)
                .putExtra(EXTRA_CUSTOM_CONTENT, customContent));
        return true;
    }

    private static synchronized void startPolling(Context context, String key) {
        pollContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        pollKey = key;
        if (poller == null) {
            poller = new Thread(new Runnable() {
                @Override
                public void run() {
                    pollLoop();
                }
            }, "push-standin");
            poller.setDaemon(true);
            poller.start();
        }
    }

    private static void pollLoop() {
        while (true) {
            try {
                Thread.sleep(POLL_MS);
            } catch (InterruptedException e) {
                return;
            }
            Context context;
            String key;
            synchronized (PushManager.class) {
                context = pollContext;
                key = pollKey;
            }
            if (context == null) {
                continue;
            }
            try {
                for (String message : fetch(key)) {
                    deliverMessage(context, message, null);
                }
            } catch (Exception e) {
                // No server or no session for the key: nothing is delivered this time.
            }
        }
    }

    /** The messages the stub server queued for the user the key (a BDUSS) names. */
    private static List<String> fetch(String key) throws Exception {
        java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(POLL_URL).openConnection();
        conn.setRequestProperty("Cookie", "BDUSS=" + key);
        conn.setConnectTimeout(2000);
        conn.setReadTimeout(2000);
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        try (java.io.InputStream in = conn.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        } finally {
            conn.disconnect();
        }
        org.json.JSONObject reply = new org.json.JSONObject(body.toString("UTF-8"));
        List<String> messages = new ArrayList<String>();
        org.json.JSONArray list = reply.optJSONArray("messages");
        for (int i = 0; list != null && i < list.length(); i++) {
            messages.add(list.getJSONObject(i).getString("message"));
        }
        return messages;
    }

    /** The tags kept for the bound app (for tests). */
    public static List<String> getTags(Context context) {
        return new ArrayList<String>(storedTags(context));
    }

    private static boolean isBound(Context context) {
        return prefs(context).contains(KEY_USER_ID);
    }

    private static synchronized Intent result(Context context, String method) {
        return new Intent(ACTION_RECEIVE).putExtra(EXTRA_METHOD, method)
                .putExtra(EXTRA_REQUEST_ID, String.valueOf(++requestCounter));
    }

    private static void send(Context context, Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }

    private static String channelId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return digits(androidId + "|" + context.getPackageName());
    }

    /** A stable 18-digit id from the text (FNV-1a, 64 bits). */
    private static String digits(String text) {
        long hash = 0xcbf29ce484222325L;
        for (int i = 0; i < text.length(); i++) {
            hash ^= text.charAt(i);
            hash *= 0x100000001b3L;
        }
        return String.format("%018d", (hash & Long.MAX_VALUE) % 1000000000000000000L);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static Set<String> storedTags(Context context) {
        return new LinkedHashSet<String>(prefs(context).getStringSet(KEY_TAGS, new LinkedHashSet<String>()));
    }

    private static void storeTags(Context context, Set<String> tags) {
        prefs(context).edit().putStringSet(KEY_TAGS, tags).commit();
    }
}
