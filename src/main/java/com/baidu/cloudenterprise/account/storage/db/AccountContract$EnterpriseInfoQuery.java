/*
 * Projection of enterprise_info columns that AccountDao.queryEnterpriseInfo passes to the
 * provider. Returned cursors place each column at its position in this array, so reordering it
 * shifts every later column index.
 */
package com.baidu.cloudenterprise.account.storage.db;

public interface AccountContract$EnterpriseInfoQuery {

	public static final String[] PROJECTION = {
			"_id",
			"cid",
			"company_name",
			"personal_company_name",
			"description",
			"person_num",
			"expect_person_num",
			"company_quota",
			"phone",
			"istrial",
			"is_buy",
			"status",
			"start_time",
			"end_time",
			"ctime",
			"mtime",
			"atime",
			"stime",
			"industry",
			"web_notice_switch",
			"mail_notice_switch",
			"domain_name",
			"logo",
			"create_uk",
			"company_user_quota",
			"user_count",
			"create_uname",
			"query_username",
			"package_name"
	};
}
