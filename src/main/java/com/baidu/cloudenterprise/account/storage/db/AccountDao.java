/*
 * Wraps ContentResolver calls to the account provider. It reads the current user row or one
 * company row through fixed projections, and inserts credential and enterprise rows as
 * one-operation batches. Its updates go to whichever user_info row has is_current_login set. The
 * insert builders return null when a required key is empty, so the add methods then report false
 * without touching the provider. Most methods use the application-wide resolver, while getPid and
 * clearCurrentLogin use the context passed in.
 */
package com.baidu.cloudenterprise.account.storage.db;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.account.api.model.EnterpriseInfoBean;
import com.baidu.cloudenterprise.account.model.AccountCredential;

import java.util.ArrayList;

public class AccountDao {

	/**
	 * Reads the provider's process id from the first row of the pid_info cursor, or returns -1
	 * when the cursor is null or has no rows; the cursor is closed after reading.
	 */
	public int getPid(Context context) {
		int pid = -1;
		Cursor cursor = context.getContentResolver().query(PidInfoUris.getPidInfoUri(), null, null, null, null);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				pid = cursor.getInt(cursor.getColumnIndex(PidInfoUris.pidColumn));
			}
			cursor.close();
		}
		return pid;
	}

	/**
	 * The caller owns the returned cursor and must close it. Columns follow
	 * UserInfoQuery.PROJECTION order, and the provider limits rows to those with
	 * is_current_login=1.
	 */
	public Cursor queryUserInfo() {
		ContentResolver resolver = BaseApplication.getInstance().getContentResolver();
		return resolver.query(UserInfoUris.getCurrentUserInfoUri(), AccountContract$UserInfoQuery.PROJECTION,
						null, null, null);
	}

	/**
	 * Returns true only once a batch has been applied. A null credential, or one with an empty uid
	 * or bduss, yields false, and provider failures propagate as the declared exceptions.
	 */
	public boolean addAccount(AccountCredential accountCredential)
			throws OperationApplicationException, RemoteException {
		boolean result = false;
		if (accountCredential != null) {
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>(1);
            ContentProviderOperation addOperation = buildAccountInsertOperation(accountCredential);
			if (addOperation != null) {
				ops.add(addOperation);
				// user_info has UNIQUE(account_uid) ON CONFLICT REPLACE, so an existing uid has
				// its row replaced. Columns not set by the builder, such as nick_name or
				// lock_password, come back null or at their defaults.
				BaseApplication.getInstance().getContentResolver().applyBatch(AccountContract.AUTHORITY, ops);
				result = true;
			}
		}

		return result;
	}

    /**
     * Writes only the fields given: a null nick name is left out, as is a role of zero or less.
     * Returns the number of current-login rows the provider updated.
     */
    public int updateNickAndRole(String nickName, int aRole) {
        Uri uri = UserInfoUris.getCurrentUserInfoUri();
        ContentValues cv = new ContentValues();
        if (nickName != null) {
            cv.put("nick_name", nickName);
        }
        if (aRole > 0) {
            cv.put("account_role", aRole);
        }
        int count = BaseApplication.getInstance().getContentResolver().update(uri, cv, null, null);
        return count;
    }

	/**
	 * Sets is_current_login to 0 on every row flagged 1, so queryUserInfo finds no row until an
	 * account is added again with the flag set.
	 */
	public void clearCurrentLogin(Context context) {
		ContentValues cv = new ContentValues();
		cv.put("is_current_login", 0);
		context.getContentResolver().update(UserInfoUris.getCurrentUserInfoUri(), cv, null, null);
	}

    private ContentProviderOperation buildAccountInsertOperation(AccountCredential accountCredential) {
        ContentProviderOperation operation = null;
        // Both uid and bduss must be non-empty, matching their NOT NULL columns; otherwise null is
        // returned. The new row is flagged current, but the flag on other rows is not cleared
        // here, so without clearCurrentLogin first two rows can both be flagged.
        if (!TextUtils.isEmpty(accountCredential.uid) && !TextUtils.isEmpty(accountCredential.bduss)) {
            ContentValues cv = new ContentValues();
            cv.put("account_bduss", accountCredential.bduss);
            cv.put("account_name", accountCredential.accountName);
            cv.put("is_current_login", 1);
            cv.put("account_uk", accountCredential.uk);
            cv.put("account_cid", accountCredential.cid);
            cv.put("account_uid", accountCredential.uid);
            operation = ContentProviderOperation.newInsert(UserInfoUris.getUserInfoListUri())
                    .withValues(cv)
                    .build();
        }
        return operation;
    }

	/**
	 * A null or empty token is ignored, so the NOT NULL column is never blanked; the new token
	 * goes only to the current-login row.
	 */
	public void updateBduss(String bduss) {
		if (!TextUtils.isEmpty(bduss)) {
			ContentValues cv = new ContentValues();
			cv.put("account_bduss", bduss);
			BaseApplication.getInstance().getContentResolver().update(UserInfoUris.getCurrentUserInfoUri(), cv, null, null);
		}
	}


	/**
	 * Same contract as addAccount: false for a null bean or an empty cid, and true once the
	 * one-element batch is applied.
	 */
	public boolean addEnterpriseInfo(EnterpriseInfoBean enterpriseInfoBean)
			throws OperationApplicationException, RemoteException {
		boolean result = false;
		if (enterpriseInfoBean != null) {
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>(1);
			ContentProviderOperation addOperation = buildEnterpriseInsertOperation(enterpriseInfoBean);
			if (addOperation != null) {
				ops.add(addOperation);
				BaseApplication.getInstance().getContentResolver().applyBatch(AccountContract.AUTHORITY, ops);
				result = true;
			}
		}

		return result;
	}

	private ContentProviderOperation buildEnterpriseInsertOperation(EnterpriseInfoBean enterpriseInfoBean) {
		ContentProviderOperation operation = null;
		// Only cid is checked here. An existing cid is replaced through UNIQUE(cid) ON CONFLICT
		// REPLACE, and an insert lacking a NOT NULL column makes the provider's insertOrThrow
		// fail.
		if (!TextUtils.isEmpty(enterpriseInfoBean.mCid)) {
			ContentValues cv = new ContentValues();
			cv.put("cid", enterpriseInfoBean.mCid);
			cv.put("company_name", enterpriseInfoBean.mCompanyName);
			cv.put("personal_company_name", enterpriseInfoBean.mPersonalCompanyName);
			cv.put("description", enterpriseInfoBean.mDescription);
			cv.put("person_num", enterpriseInfoBean.mPersonNum);
			cv.put("expect_person_num", enterpriseInfoBean.mExpectPersonNum);
			cv.put("company_quota", enterpriseInfoBean.mCompanyQuota);
			cv.put("phone", enterpriseInfoBean.mPhone);
			cv.put("istrial", enterpriseInfoBean.mIsTrial);
			cv.put("is_buy", enterpriseInfoBean.mIsBuy);
			cv.put("status", enterpriseInfoBean.mStatus);
			cv.put("start_time", enterpriseInfoBean.mStartTime);
			cv.put("end_time", enterpriseInfoBean.mEndTime);
			cv.put("ctime", enterpriseInfoBean.mCTime);
			cv.put("mtime", enterpriseInfoBean.mMTime);
			cv.put("atime", enterpriseInfoBean.mATime);
			cv.put("stime", enterpriseInfoBean.mSTime);
			cv.put("industry", enterpriseInfoBean.mIndustry);
			cv.put("web_notice_switch", enterpriseInfoBean.mWebNoticeSwitch);
			cv.put("mail_notice_switch", enterpriseInfoBean.mMailNoticeSwitch);
			cv.put("domain_name", enterpriseInfoBean.mDomainName);
			cv.put("logo", enterpriseInfoBean.mLogo);
			cv.put("create_uk", enterpriseInfoBean.mCreateUk);
			cv.put("company_user_quota", enterpriseInfoBean.mCompanyUserQuota);
			cv.put("user_count", enterpriseInfoBean.mUserCount);
			cv.put("create_uname", enterpriseInfoBean.mCreateUname);
			cv.put("query_username", enterpriseInfoBean.mQueryUsername);
			// The bean's service name is stored in the package_name column.
			cv.put("package_name", enterpriseInfoBean.mServiceName);
			operation = ContentProviderOperation.newInsert(EnterpriseInfoUris.getEnterpriseInfoListUri())
					.withValues(cv)
					.build();
		}
		return operation;
	}

	/**
	 * The cid becomes a path segment. For example, cid "123" gives enterprise_info/123, which
	 * matches code 201 and filters on cid='123'. A cid with non-digit characters matches no
	 * pattern, and the provider throws UnsupportedOperationException.
	 */
	public Cursor queryEnterpriseInfo(String cid) {
		ContentResolver resolver = BaseApplication.getInstance().getContentResolver();
		return resolver.query(EnterpriseInfoUris.getEnterpriseInfoUriForCid(cid), AccountContract$EnterpriseInfoQuery.PROJECTION,
						null, null, null);
	}
}
