/*
 * Holds the signed-in account's session in memory as one lazily created instance. On creation it
 * reads the stored account row through AccountDao, then that company's enterprise record. login
 * saves the enterprise info first and only then sets the session fields and saves the account row,
 * optionally broadcasting a login action. logout2 signs out of SapiAccountManager, clears the
 * stored login, resets the session fields and broadcasts a logout action. Membership and admin
 * checks combine the stored role with the cached enterprise creator id, while API credentials live
 * in static fields set separately through setApiCredentials.
 */
package com.baidu.cloudenterprise.account;

import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.text.TextUtils;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.account.api.model.EnterpriseInfoBean;
import com.baidu.cloudenterprise.account.model.AccountCredential;
import com.baidu.cloudenterprise.account.storage.db.AccountDao;
import com.baidu.sapi2.SapiAccountManager;

public class AccountManager {

    private final AccountDao accountDao;

    /**
     * volatile is required by the double-checked locking in getInstance, so another thread never
     * sees a partly constructed instance.
     */
    private static volatile AccountManager instance = null;

    private String userName;

    private String bduss;

    private String stoken;

    private String tempKey;

    private long uk;

    private String companyId;

    private String nickName;

    private EnterpriseInfo enterpriseInfoCache;

    /**
     * These are static, so they are shared by every caller and can be set through
     * setApiCredentials before or after the singleton exists.
     */
    private static String apiKey, apiSecret, signKey;

    /**
     * Read from column 12 of the account row; isAdmin treats 2 as admin, and isMember accepts 1 or
     * 2.
     */
    private int role;

    public static enum AuthType {
        BDUSS,AccessToken;
    }

    public static AuthType authType = AuthType.BDUSS;

    private AccountManager() {
        
        accountDao = new AccountDao();
        
        // loadAccount must run first, because loadEnterpriseInfo looks up the enterprise record by
        // the companyId it sets.
        loadAccount();

        loadEnterpriseInfo();
    }

    /**
     * @return AccountManager的唯一单例
     */
    public static AccountManager getInstance() {
        // The first null check avoids locking once the instance exists, and the second check
        // inside the lock stops two threads from each building one.
        if (null == instance) {
            synchronized (AccountManager.class) {
                if (null == instance) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    public String getUserName() {
        return userName;
    }

    public String getBduss() {
        return bduss;
    }

    public String getStoken() {
        return stoken;
    }
    
    public String getCompanyId() {
        return companyId;
    }
    
    public long getUk() {
        return uk;
    }

    public void setTempKey(String key) {
        tempKey = key;
    }

    public String getTempKey() {
        return tempKey;
    }
    
    public String getApiKey() {
        return apiKey;
    }
    
    public String getApiSecret() {
        return apiSecret;
    }
    
    public String getSignKey() {
        return signKey;
    }
    
    public String getNickName() {
        return nickName;
    }
    
    public void setUserName(String user) {
        userName = user;
        // Besides the in-memory field, the same value is persisted through accountDao.updateBduss.
        accountDao.updateBduss(user);
    }
    
    public boolean login(final AccountCredential account,
            com.baidu.cloudenterprise.account.api.model.EnterpriseInfoBean enterpriseInfo, boolean sendLoginAction) {
        boolean success = false;
        
        // A null credential or null enterprise bean returns false before anything is written.
        if (null == account || null == enterpriseInfo) return false;
        
        // 先保存企业信息数据库，如果保存企业信息失败，不再进行后续操作
        if (saveEnterpriseInfo(enterpriseInfo)) {
            // The session fields are assigned before saveAccountInfo runs, so a failed account
            // save still leaves them set in memory while login returns false.
            userName = account.bduss;
            bduss = account.accountName;
            stoken = account.uid;
            uk = account.uk;
            companyId = account.cid;
            
            success = saveAccountInfo(account);
            
            // success login.
            if (success && sendLoginAction) {
                // send broadcast when login account.
                BaseApplication.getInstance().sendBroadcast(new Intent(
                        "com.baidu.cloudenterprise.ACTION_LOGIN"));
            }
        }
        
        return success;
    }

    /**
     * save nick name.
     * @param nickName
     */
    public int setNickName(String nickName) {
        // A role of -1 fails the role >= 0 tests, so only the nick name can trigger a write.
        return updateNickNameAndRole(nickName, -1);
    }
    
    /**
     * Saves nick name and role when either differs from the current value; a negative role is ignored.
     * @param nickName
     * @param role
     * @return
     */
    public int updateNickNameAndRole(String nickName, int role) {
        int result = 1;
        
        // Because && binds tighter than ||, a write happens when a non-empty nick differs from the
        // current one or a non-negative role differs. Example: the current nick is "Ann" with role
        // 1, and the call passes "Ann" with role 2, so only the role test is true and a write
        // follows.
        if (!TextUtils.isEmpty(nickName) && !nickName.equals(this.nickName) ||
                role >= 0 && role != this.role) {
            if (role >= 0) {
                this.role = role;
            }
            
            // Only null is skipped here, so an empty nick is still stored when a role change
            // triggered the write.
            if (null != nickName) {
                this.nickName = nickName;
            }
            
            // The DAO receives the raw arguments, including a negative role. Its return value
            // replaces the default of 1, which is returned when nothing changed.
            result = accountDao.updateNickAndRole(nickName, role);
        }
        
        return result;
    }

    /**
     * clear when user is logout
     * @param context
     */
    public void logout2(Context context) {
        SapiAccountManager sapiAccountManager = SapiAccountManager.getInstance();
        sapiAccountManager.logout();
        accountDao.clearCurrentLogin(context);
        clearSession();
        
        BaseApplication.getInstance().sendBroadcast(
                new Intent("com.baidu.cloudenterprise.ACTION_LOGOUT"));
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(companyId);
    }

    /**
     * save account info
     *
     * @param account
     *            account info that need to save.
     * @return
     *        succeed return true else false.
     */
    private boolean saveAccountInfo(AccountCredential account) {
        // Both checked exceptions are swallowed, so any failure reports false.
        boolean result = false;
        
        try {
            result = accountDao.addAccount(account);
        } catch (RemoteException e) {
        } catch (OperationApplicationException e) {
        }
        
        return result;
    }
    
    public boolean saveEnterpriseInfo(com.baidu.cloudenterprise.account.api.model.EnterpriseInfoBean bean) {
        boolean result = false;

        try {
            // The cache is loaded from the bean only if addEnterpriseInfo did not throw. If the
            // database call returned true and loadFromBean then throws, true is still returned.
            result = accountDao.addEnterpriseInfo(bean);
            enterpriseInfoCache.loadFromBean(bean);
        } catch (RemoteException e) {
        } catch (OperationApplicationException e) {
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * role and enterpriseInfoCache are left as they were, so after logout isMember and isAdmin
     * still see the previous values.
     */
    private void clearSession() {
        userName = null;
        bduss = null;
        stoken = null;
        tempKey = null;
        uk = 0;
        companyId = null;
        nickName = null;
    }

    private void loadAccount() {
        Cursor cursor = accountDao.queryUserInfo();
        if (null != cursor) {
            // Only the first row of the query is read.
            if (cursor.moveToFirst()) {
                readAccountFromCursor(cursor);
            }
            cursor.close();
        }
    }
    
    public static void setApiCredentials(String ak, String sk, String signkey) {
        apiKey = ak;
        apiSecret = sk;
        signKey = signkey;
    }

    private void loadEnterpriseInfo() {
        // The cache object is created even when there is no companyId, so isMember and
        // saveEnterpriseInfo always have a non-null cache.
        enterpriseInfoCache = new EnterpriseInfo();

        if (!TextUtils.isEmpty(companyId)) {
            Cursor cursor = accountDao.queryEnterpriseInfo(companyId);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    enterpriseInfoCache.loadFromCursor(cursor);
                }
                cursor.close();
            }
        }
    }

    private void readAccountFromCursor(Cursor cursor) {

        // The fixed column indexes 1, 2, 3, 6, 7, 11 and 12 depend on the column order of the
        // query in AccountDao.queryUserInfo.
        userName = cursor.getString(1);
        bduss = cursor.getString(2);
        stoken = cursor.getString(3);
        uk = cursor.getLong(6);
        companyId = cursor.getString(7);
        nickName = cursor.getString(11);
        role = cursor.getInt(12);
    }
    
    public boolean isMember() {
        // Example: with role 0, the result is true only when the cached creator id equals uk.
        return enterpriseInfoCache.getCreatorId() == uk || role == 1 || role == 2;
    }

    public boolean isAdmin() {
        return role == 2;
    }

    public EnterpriseInfo getEnterpriseInfo() {
        return enterpriseInfoCache;
    }
}
