/*
 * Projection of user_info columns used by AccountDao.queryUserInfo. The trailing index comments
 * give each column's position in the returned cursor, and reordering the array would shift those
 * positions.
 */
package com.baidu.cloudenterprise.account.storage.db;

public interface AccountContract$UserInfoQuery {
	public static final String[] PROJECTION = {
			"_id",//_0
			"account_bduss",//_1
			"account_name",//_2
			"account_uid",//_3
            "account_ptoken",//_4
            "account_stoken",//_5
            "account_uk",//_6
			"account_cid",//_7
			"is_current_login",//_8
			"lock_password",//_9
			"is_lock_password_enabled",//_10
            "nick_name", //_11
            "account_role" //_12
	};

}
