package com.baidu.cloudenterprise;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.baidu.cloudenterprise.account.api.AccountTasks;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.init.CloudBaseInitializer;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * Test helpers: wait for background jobs while running the main looper, and sign a stub-server
 * user in the way the sign-in SDK and the app do it.
 */
public final class TestSession {

    /** Runs the main looper until the condition holds, at most 20 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** A receiver that keeps the last result it got. */
    public static class Receiver extends ResultReceiver {
        public int code;
        public Bundle data;

        public Receiver() {
            super(new Handler(Looper.getMainLooper()));
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            code = resultCode;
            data = resultData;
        }

        public Receiver await() throws Exception {
            waitFor(() -> code != 0);
            return this;
        }
    }

    /** Signs in at the stub server's sign-in page and keeps the session as the sign-in SDK does. */
    public static JSONObject sdkSignIn(Context context, String name, String password) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("https://eyun.baidu.com/stub/login").openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(("username=" + name + "&password=" + password).getBytes("UTF-8"));
        }
        JSONObject reply;
        try (InputStream in = conn.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            reply = new JSONObject(s.useDelimiter("\\A").next());
        }
        context.getSharedPreferences("sapi_session", Context.MODE_PRIVATE).edit()
                .putString("bduss", reply.getString("bduss"))
                .putString("uid", reply.getString("uid"))
                .putString("displayname", reply.getString("displayname"))
                .commit();
        return reply;
    }

    /** Signs the user in to the app: enterprise info fetched and the account stored. */
    public static void signIn(Context context, String name) throws Exception {
        JSONObject sdk = sdkSignIn(context, name, name + "123");
        Receiver receiver = new Receiver();
        AccountTasks.fetchEnterpriseInfo(new ApiParams(context, receiver, sdk.getString("uid"),
                sdk.getString("bduss")), true, false);
        assertTrue("sign-in failed", receiver.await().code == 1);
        new CloudBaseInitializer().init(context);
    }
}
