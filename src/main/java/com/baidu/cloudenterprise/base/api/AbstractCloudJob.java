/*
 * Base for module cloud jobs: the final executeJob first makes sure a session key is stored, then
 * calls the subclass's doWork. Credentials and the ResultReceiver are copied once from ApiParams
 * at construction. The session key lives in ConfigStore2 under net_param_sk and is fetched through
 * UserReportApi using frontdeskKey. Subclasses may change frontdeskKey or clear checkActivation in
 * their constructors to change or skip that step, and may call refreshUserInfo to fill a missing
 * nickname.
 */
package com.baidu.cloudenterprise.base.api;

import android.content.Context;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.account.api.EnterpriseApi;
import com.baidu.cloudenterprise.account.api.model.GetUserInfoResponse;
import com.baidu.cloudenterprise.cloudfile.api.model.UserInfo;
import com.baidu.cloudenterprise.kernel.job.AbstractJob;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore2;
import com.baidu.cloudenterprise.kernel.util.CollectionUtil;
import com.baidu.cloudenterprise.kernel.util.DateUtil;
import com.baidu.cloudenterprise.statistics.activation.UserReportApi;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * 各模块云端任务的基础类
 */
public abstract class AbstractCloudJob extends AbstractJob {

    public final Context context;
    public final ResultReceiver receiver;

    protected final String bduss;

    /**
     * Used both as the config key whose value is compared with today's date and as the argument of
     * the report request; it is not final, so a subclass may replace the default.
     */
    protected String frontdeskKey;
    protected final String uid;
    protected final String stoken;

    /**
     * When false, executeJob skips the session-key step and goes straight to doWork.
     */
    protected boolean checkActivation;

    public AbstractCloudJob(ApiParams params) {
        super("BaseCloudJob");
        frontdeskKey = "ANDROID_ACTIVE_FRONTDESK";
        checkActivation = true;
        this.context = params.getContext();
        this.receiver = params.receiver;
        this.bduss = params.bduss;
        this.uid = params.uid;
        this.stoken = params.stoken;
    }


    @Override
    public final void executeJob() throws JSONException {
        // Only an empty stored session key triggers the fetch here, so once a key is stored the
        // day check inside refreshSessionKey is not reached from this path.
        if (checkActivation && TextUtils.isEmpty(ConfigStore2.getInstance().getString("net_param_sk"))) {
            //pre active with sync
            try {
                refreshSessionKey(frontdeskKey);
            } catch (IOException | RemoteException e) {
                // No session key yet: doWork still runs and the next job tries again.
            }
        }
        doWork();
    }

    /**
     * really execute the job, located in child class
     * @throws JSONException
     */
    protected abstract void doWork() throws JSONException;


    /**
     * Requests a new session key when none is stored or when the value under key differs from
     * today's formatted date. An empty or null response leaves the stored key unchanged, and
     * IOException or RemoteException reach the caller.
     */
    protected void refreshSessionKey(String key) throws IOException, RemoteException {
        String day = DateUtil.formatDate(System.currentTimeMillis());
        String oldDay = ConfigStore2.getInstance().getString(key);
        String info = "day::" + day + ":" + key + ":" + oldDay;
        // Example: with a key already stored and the value under key equal to today's date string,
        // no request is made.
        if (TextUtils.isEmpty(ConfigStore2.getInstance().getString("net_param_sk")) || !day.equals(oldDay)) {
            String session = buildSimpleGetRequest(key);
            if (!TextUtils.isEmpty(session)) {
                ConfigStore2.getInstance().putString("net_param_sk", session);
                ConfigStore2.getInstance().commit();
            }
        }
    }

    /**
     * Returns the report response as the session key, or null when one of the caught security or
     * JSON exceptions occurs; IOException and RemoteException still propagate.
     */
    String buildSimpleGetRequest(String key) throws IOException, RemoteException {
        UserReportApi reportApi;
        try {
            reportApi = new UserReportApi(bduss, uid, stoken);
            String response = reportApi.reportUser(key);
            return response;
        } catch (KeyManagementException | UnrecoverableKeyException | NoSuchAlgorithmException | KeyStoreException | JSONException e) {

        }
        return null;
    }


    /**
     * Only when no nickname is cached, asks EnterpriseApi for the current uk's user info and
     * stores the first entry's name and role. Every listed exception is caught, so a failure
     * leaves the account unchanged and the caller sees no error.
     */
    protected void refreshUserInfo() {
        try {
            if (TextUtils.isEmpty(AccountManager.getInstance().getNickName())) {
                ArrayList<Long> uids = new ArrayList<>();
                uids.add(AccountManager.getInstance().getUk());
                EnterpriseApi enterpriseApi = new EnterpriseApi(bduss, uid, stoken);
                GetUserInfoResponse userInfoResponse = enterpriseApi.getUserInfo(uids);
                // A null response or an empty list leaves the nickname empty, so the next call
                // tries again.
                if (userInfoResponse != null && !CollectionUtil.isEmpty(userInfoResponse.getUserInfos())) {
                    UserInfo userInfo = userInfoResponse.getUserInfos().get(0);
                    AccountManager.getInstance().updateNickNameAndRole(userInfo.uname, userInfo.role);
                }
            }
        } catch (KeyManagementException e) {
            String msg = e.getMessage();
        } catch (UnrecoverableKeyException e) {
            String msg = e.getMessage();
        } catch (NoSuchAlgorithmException e) {
            String msg = e.getMessage();
        } catch (KeyStoreException e) {
            String msg = e.getMessage();
        } catch (JSONException e) {
            String msg = e.getMessage();
        } catch (IOException | RemoteException e) {
            String msg = e.getMessage();
        }
    }
}
