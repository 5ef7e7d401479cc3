package com.baidu.sapi2;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.sapi2.utils.L;

/**
 * Stand-in for the outside sign-in SDK: holds the signed-in session (bduss, uid, display name).
 * The session lives in the app's SharedPreferences, so a sign-in outlasts a restart. It is stored
 * by {@link SapiWebView}'s sign-in form.
 */
public class SapiAccountManager {

    private static final String PREFS_NAME = "sapi_session";

    private static final String KEY_BDUSS = "bduss";
    private static final String KEY_UID = "uid";
    private static final String KEY_DISPLAYNAME = "displayname";

    private static SapiAccountManager instance;

    private final SapiAccountService accountService = new SapiAccountService();

    /**
     * The application met last, used when the current one cannot be looked up.
     */
    private Context appContext;

    private SapiAccountManager() {
    }

    public static synchronized SapiAccountManager getInstance() {
        if (instance == null) {
            instance = new SapiAccountManager();
        }
        return instance;
    }

    public SapiAccountService getAccountService() {
        return accountService;
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(getSession(KEY_BDUSS));
    }

    /**
     * @param key "bduss", "uid" or "displayname"
     * @return the value, or null when signed out or the key is unknown
     */
    public String getSession(String key) {
        SharedPreferences prefs = prefs();
        return prefs == null ? null : prefs.getString(key, null);
    }

    /**
     * Drops the session. The sign-in service is told on a background thread, when reachable.
     */
    public void logout() {
        final String bduss = getSession(KEY_BDUSS);
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().clear().commit();
        }
        if (TextUtils.isEmpty(bduss)) {
            return;
        }
        new Thread("sapi-logout") {
            @Override
            public void run() {
                try {
                    PassportClient.logout(bduss);
                } catch (Exception e) {
                    L.e(e);
                }
            }
        }.start();
    }

    void setContext(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    void saveSession(String bduss, String uid, String displayname) {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        prefs.edit()
                .putString(KEY_BDUSS, bduss)
                .putString(KEY_UID, uid)
                .putString(KEY_DISPLAYNAME, displayname)
                .commit();
    }

    /**
     * The session store of the running application; null before any is known.
     */
    private SharedPreferences prefs() {
        Context context = currentApplication();
        if (context == null) {
            context = appContext;
        }
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The process's application (the framework's own accessor is not public API).
     */
    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
