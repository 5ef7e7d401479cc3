/*
 * Opens a per-account SQLite file at schema version 2. On first use it creates the message_info
 * table, whose unique message_id silently drops duplicate inserts, and three views that filter by
 * message_type (1 system, 2 share, 3 file) for MessageProvider to query. Upgrades go through
 * MessageUpgrader. The table and views built here must stay identical to MessageInfoV2Upgrade's,
 * so that new and upgraded installs share one schema.
 */
package com.baidu.cloudenterprise.message.storage.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.kernel.storage.db.BaseDatabaseHelper;
import com.baidu.cloudenterprise.kernel.storage.db.IUpgradable;
import com.baidu.cloudenterprise.transfer.storage.db.SqlTimeExpressions;

/**
 * 消息模块对应的帮助类
 * 
 */
public class MessageDatabaseHelper extends BaseDatabaseHelper {
    /** transfer dbHelper **/
    private final SqlTimeExpressions mTransferDbHelper;

    public MessageDatabaseHelper(Context context) {
        // Version 2 must match the case in MessageUpgrader.getVersion, which returns null for any
        // other version.
        super(context, buildDatabaseName(), null, 2);

        mTransferDbHelper = new SqlTimeExpressions();
    }

    /**
     * @category 数据库名
     */
    private static String buildDatabaseName() {
        // Gives one file per stoken and company ID; for example, stoken abc and company 7 give
        // message_abc_7.db. Both values are read once at construction, so a later account change
        // needs a new helper.
        return String.format("message_%s_%s.db", AccountManager.getInstance().getStoken(),
                AccountManager.getInstance().getCompanyId());
    }

    /** @override */
    @Override
    protected IUpgradable getUpgradable() {
        // Creates a new upgrader on each call; it only knows version 2.
        return new MessageUpgrader();
    }

    /** @override */
    @Override
    public void onCreate(SQLiteDatabase db) {
        /* Create Tables */
        createMessageInfoTable(db);

        /* Create Views */
        createViews(db);
    }

    /**
     * @category create table message_info
     */
    private void createMessageInfoTable(SQLiteDatabase db) {
        /* Create DataBase Table Message Info */
        db.execSQL("CREATE TABLE message_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,message_id TEXT not null,message_type INTEGER,message_is_read INTEGER NOT NULL DEFAULT 0,message_ctime BIGINT,notice_content TEXT,notice_title TEXT,normal_click_position INTEGER NOT NULL DEFAULT 0,normal_click_length INTEGER NOT NULL DEFAULT 0,action_url TEXT,share_path TEXT,share_owner_uk BIGINT,is_feedback INTEGER NOT NULL DEFAULT 0, UNIQUE(message_id) ON CONFLICT IGNORE)");
    }

    /**
     * @category Create Views
     */
    private void createViews(SQLiteDatabase db) {
        /* create view system message */
        db.execSQL("CREATE VIEW IF NOT EXISTS v_system_message AS SELECT _id,message_id,message_ctime,message_is_read,notice_title,notice_content,normal_click_position,normal_click_length,action_url,share_path,share_owner_uk FROM message_info WHERE message_type=1");

        /* create view file message */
        db.execSQL("CREATE VIEW IF NOT EXISTS v_file_message AS SELECT _id,message_id,message_ctime,message_is_read,notice_title,notice_content,normal_click_position,normal_click_length,action_url,share_path,share_owner_uk FROM message_info WHERE message_type=3");

        /* create view share message */
        db.execSQL("CREATE VIEW IF NOT EXISTS v_share_message AS SELECT _id,message_id,message_ctime,message_is_read,notice_title,notice_content,normal_click_position,normal_click_length,action_url,share_path,share_owner_uk FROM message_info WHERE message_type=2");
    }

}
