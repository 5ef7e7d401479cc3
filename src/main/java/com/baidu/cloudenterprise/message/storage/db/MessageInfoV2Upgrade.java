/*
 * Upgrades the message database to version 2 by dropping message_info and recreating it with the
 * same columns and conflict rule as MessageDatabaseHelper.onCreate. It then drops and rebuilds the
 * three type-filtered views through ViewBuilder. Every stored message row is lost by this step.
 */
package com.baidu.cloudenterprise.message.storage.db;

import android.database.sqlite.SQLiteDatabase;

import com.baidu.cloudenterprise.kernel.storage.db.IVersion;
import com.baidu.cloudenterprise.kernel.storage.db.TableSource;
import com.baidu.cloudenterprise.kernel.storage.db.ViewBuilder;

/**
 * 第二版升级包
 */
class MessageInfoV2Upgrade implements IVersion {
	/**
	 * @category 升级动作方法实现
	 * @override
	 */
	@Override
	public void upgrade(SQLiteDatabase db) {
		// message_info 表结构变化，先删除再重建
		dropMessageInfo(db);

		// 创建message_info
		createMessageInfo(db);

		// 创建视图
		createViews(db);
	}

	/**
	 * drop the message info table
	 */
	private void dropMessageInfo(SQLiteDatabase db) {
		// Without IF EXISTS this throws when message_info is absent, so the upgrade requires an
		// existing version 1 table.
		db.execSQL("DROP TABLE message_info");
	}

	/**
	 * @category create table message_info
	 */
	private void createMessageInfo(SQLiteDatabase db) {
		/* Create DataBase Table Message Info */
		db.execSQL("CREATE TABLE message_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,message_id TEXT not null,message_type INTEGER,message_is_read INTEGER NOT NULL DEFAULT 0,message_ctime BIGINT,notice_content TEXT,notice_title TEXT,normal_click_position INTEGER NOT NULL DEFAULT 0,normal_click_length INTEGER NOT NULL DEFAULT 0,action_url TEXT,share_path TEXT,share_owner_uk BIGINT,is_feedback INTEGER NOT NULL DEFAULT 0, UNIQUE(message_id) ON CONFLICT IGNORE)");
	}

	/**
	 * @category Create Views
	 */
	private void createViews(SQLiteDatabase db) {
		// Uses the same columns as the views MessageDatabaseHelper creates, so installed and
		// upgraded databases expose identical views; keep both lists in step.
		final String[] PROJECTION = {"_id", "message_id",
			"message_ctime", "message_is_read",
			"notice_title", "notice_content",
			"normal_click_position", "normal_click_length",
			"action_url", "share_path",
			"share_owner_uk"};

		/* create view system message */
		new ViewBuilder("v_system_message")
				.drop(db)
				.selectColumns(PROJECTION)
				.from(new TableSource("message_info")).
				where("message_type=1").execute(db);

		/* create view file message */
		new ViewBuilder("v_file_message")
				.drop(db)
				.selectColumns(PROJECTION)
				.from(new TableSource("message_info"))
				.where("message_type=3")	.execute(db);

		/* create view share message */
		new ViewBuilder("v_share_message")
				.drop(db)
				.selectColumns(PROJECTION)
				.from(new TableSource("message_info"))
				.where("message_type=2").execute(db);
	}
}
