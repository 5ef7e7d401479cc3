/*
 * Opens account.db at schema version 2 through the base helper. A fresh database runs
 * createTables, which builds user_info (already including account_role) and enterprise_info.
 * Existing databases are upgraded by the IUpgradable returned from getUpgradable.
 */
package com.baidu.cloudenterprise.account.storage.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.cloudenterprise.kernel.storage.db.BaseDatabaseHelper;
import com.baidu.cloudenterprise.kernel.storage.db.IUpgradable;

public class AccountDatabaseHelper extends BaseDatabaseHelper {

    public AccountDatabaseHelper(Context context) {
        // A fresh database gets the full version-2 schema directly, so a new version needs both a
        // createTables change and a matching AccountUpgrader case for databases that already
        // exist.
        super(context, "account.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    /**
     * account_uid is unique with ON CONFLICT REPLACE, so re-inserting a uid deletes the old row
     * and writes a new one with a new _id. account_bduss and account_uid are NOT NULL, and the
     * login flag defaults to 0.
     */
    private void createTables(SQLiteDatabase db) {

        // 创建用户信息表
        // 企业版的用户昵称放 nick_name 字段中
        db.execSQL("CREATE TABLE user_info ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "account_bduss TEXT not null,"
                + "account_name TEXT,"
                + "account_uid TEXT not null,"
                + "account_ptoken TEXT,"
                + "account_stoken TEXT,"
                + "account_uk BIGINT,"
                + "account_cid TEXT,"
                + "is_current_login INTEGER NOT NULL DEFAULT 0,"
                + "lock_password TEXT,"
                + "is_lock_password_enabled INTEGER NOT NULL DEFAULT 0,"
                + "nick_name TEXT,"
                + "account_role INTEGER, "
                + "UNIQUE(account_uid) ON CONFLICT REPLACE)");

        // cid is unique with ON CONFLICT REPLACE, so each company keeps at most one row. is_buy,
        // start_time and end_time are NOT NULL with no default, so an insert that omits them
        // fails.
        db.execSQL("CREATE TABLE enterprise_info ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "cid TEXT not null,"
                + "company_name TEXT,"
                + "personal_company_name TEXT,"
                + "description TEXT,"
                + "person_num INTEGER,"
                + "expect_person_num INTEGER,"
                + "company_quota BIGINT,"
                + "phone TEXT,"
                + "istrial INTEGER,"
                + "is_buy INTEGER NOT NULL, "
                + "status INTEGER,"
                + "start_time BIGINT not null,"
                + "end_time BIGINT not null,"
                + "ctime BIGINT,"
                + "mtime BIGINT,"
                + "atime BIGINT,"
                + "stime BIGINT,"
                + "industry TEXT,"
                + "web_notice_switch TEXT,"
                + "mail_notice_switch TEXT,"
                + "domain_name TEXT,"
                + "logo TEXT,"
                + "create_uk BIGINT,"
                + "company_user_quota BIGINT,"
                + "user_count INTEGER,"
                + "create_uname TEXT,"
                + "query_username TEXT,"
                + "package_name TEXT, "
                + "UNIQUE(cid) ON CONFLICT REPLACE)");
    }

    @Override
    protected IUpgradable getUpgradable() {
        // Hands out a new upgrader on each call; the upgrader holds no state.
        return new AccountUpgrader();
    }

}
