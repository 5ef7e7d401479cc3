package com.baidu.sapi2.shell.listener;

/**
 * Stand-in for the outside sign-in SDK: told by {@link com.baidu.sapi2.SapiWebView} how a sign-in
 * on its form ended. Called on the main thread.
 */
public abstract class AuthorizationListener {

    /**
     * The session is stored (see {@link com.baidu.sapi2.SapiAccountManager#getSession}) before
     * this is called.
     */
    public abstract void onSuccess();

    /**
     * @param resultCode the sign-in service's errno (3 unknown user, 4 wrong password), or -1
     *                   when the service could not be reached
     */
    public abstract void onFailed(int resultCode, String resultMsg);

    /**
     * The form's "Forgot password" link. Returns true when the app handles it; otherwise the web
     * view shows its own password form.
     */
    public boolean onForgetPwd() {
        return false;
    }
}
