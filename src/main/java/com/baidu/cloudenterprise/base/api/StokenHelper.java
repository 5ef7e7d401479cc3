/*
 * Builds the STOKEN and PANPSC cookie parts for request headers. The STOKEN is cached as
 * AccountManager's temp key; when it is missing, fetchStoken asks the SAPI account service, which
 * answers either at once or later through TplStokenCallback, and a blocking helper waits on a
 * latch for that callback. If the first fetch yields nothing and SAPI holds a newer BDUSS for the
 * same user, the stored user name is replaced and one more fetch runs.
 */
package com.baidu.cloudenterprise.base.api;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.network.ServerUrls;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore2;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiAccountService;
import com.baidu.sapi2.callback.GetTplStokenCallback;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * 用于获取stoken和panpsc，供各个请求带到cookie头中
 * 阻塞模式下获取stoken时会等待回调结果
 */
public class StokenHelper {

    private final String bduss;
    private final boolean blocking;
    /**
     * The callback counts this down; a latch fires only once, so appendStoken replaces it before a
     * second blocking fetch.
     */
    private CountDownLatch tokenLatch;
    /**
     * Shared by every instance, so blocking fetches from different requests run one at a time.
     */
    private static final Semaphore lock= new Semaphore(1);

    public StokenHelper(String oauthToken) {
        this(oauthToken, true);
    }

    public StokenHelper(@NonNull String bdussOrOauthToken, boolean blocking) {
        bduss = bdussOrOauthToken;
        if (blocking) {
            tokenLatch = new CountDownLatch(1);
        } else {
            tokenLatch = null;
        }
        this.blocking = blocking;
    }

    public String appendStoken(@NonNull String cookieSrc) {
        // Nothing is added unless this helper's token equals the stored user name, or no name is
        // stored while SAPI reports a login.
        if (isLoggedInUser()) {
            String stoken = AccountManager.getInstance().getTempKey();
            if (TextUtils.isEmpty(stoken)) {
                fetchStoken();
                // The fetch may have changed the account, so the check is repeated before the
                // cached value is used.
                if (!isLoggedInUser()) {
                    return cookieSrc;
                }
                stoken = AccountManager.getInstance().getTempKey();
                if (TextUtils.isEmpty(stoken)) {
                    if (refreshFromSession()) {
                        if (blocking) {
                            tokenLatch = new CountDownLatch(1);
                        }
                        fetchStoken();
                        stoken = AccountManager.getInstance().getTempKey();
                    }
                }
                if (TextUtils.isEmpty(stoken)) {
                    return cookieSrc;
                }
            }
            // Example: "BDUSS=a; PANPSC=b" becomes "BDUSS=a; PANPSC=b; STOKEN=c", and an empty
            // source gives just "STOKEN=c".
            StringBuilder cookies = new StringBuilder(cookieSrc).append(TextUtils.isEmpty(cookieSrc) ? "" : "; " )
                    .append("STOKEN").append("=").append(stoken);
            cookieSrc = cookies.toString();
        }
        return cookieSrc;
    }


    /**
     * True, after storing SAPI's bduss as the user name, only when SAPI's uid equals the value
     * from getStoken and SAPI's bduss is non-empty and differs from the stored user name.
     */
    private boolean refreshFromSession() {
        //需要以sapi登录后的session为准
        final String sapiBduss = SapiAccountManager.getInstance().getSession("bduss");
        final String sapiUid = SapiAccountManager.getInstance().getSession("uid");
        final String cfbUid = AccountManager.getInstance().getStoken();
        if (!TextUtils.isEmpty(cfbUid) && cfbUid.equals(sapiUid)
                && !TextUtils.isEmpty(sapiBduss) && !sapiBduss.equals(AccountManager.getInstance().getUserName())) {
            AccountManager.getInstance().setUserName(sapiBduss);
            return true;
        }
        return false;
    }

    private boolean isLoggedInUser() {
        String current = AccountManager.getInstance().getUserName();
        // && binds tighter than ||, so this reads: (no stored name and SAPI logged in) or (own
        // token non-empty and equal to the stored name).
        return  TextUtils.isEmpty(current) && SapiAccountManager.getInstance().isLogin()
                || !TextUtils.isEmpty(bduss) && bduss.equals(current);
    }



    private void fetchStoken() {
        boolean acquired = false;
        try {
            // Only blocking callers take the shared lock. Once taken, the finally block releases it
            // on every exit path.
            if (blocking) {
                try {
                    lock.acquire();
                    acquired = true;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            // Checked again under the lock, because another thread may have stored a token while
            // this one waited.
            String tplStoken = AccountManager.getInstance().getTempKey();
            if (!TextUtils.isEmpty(tplStoken)) {
                String msg = "SToken:" + tplStoken;
                return;
            }
            SapiAccountService accountSvc = SapiAccountManager.getInstance().getAccountService();
            ArrayList<String> tplList = new ArrayList<String>(1);
            tplList.add(ServerUrls.getPassportTpl());

            GetTplStokenCallback callback = new TplStokenCallback(tokenLatch);
            try {
                // A non-empty map is the immediate answer and is stored at once; otherwise the
                // result is expected through the callback.
                Map<String, String> stoken = accountSvc.getTplStoken(callback, bduss, tplList);
                if (stoken != null && !stoken.isEmpty()) {
                    String nStoken = stoken.get(ServerUrls.getPassportTpl());
                    AccountManager.getInstance().setTempKey(nStoken);
                    return;
                }
            } catch (IllegalArgumentException e) {
                String msg = "获取stoken异常:" + bduss;
                return;
            }
            if (!blocking) {
                return;
            }
            // Waits at most 60000 ms; on timeout the method returns with no token stored.
            try {
                // 最多等待一分钟回调结果
                tokenLatch.await(60000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } finally {
            if (acquired) {
                lock.release();
            }
        }
    }

    public String appendPanpsc(@NonNull String cookieSrc) {
        String panpsc = ConfigStore2.getInstance().getString("PANPSC_KEY");
        if (!TextUtils.isEmpty(panpsc)) {
            StringBuilder cookies = new StringBuilder(cookieSrc).append(TextUtils.isEmpty(cookieSrc) ? "" :"; ")
                    .append("PANPSC").append("=").append(panpsc);
            cookieSrc = cookies.toString();
        }
        return cookieSrc;
    }




}
