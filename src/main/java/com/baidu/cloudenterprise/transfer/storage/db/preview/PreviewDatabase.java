/*
 * Creates the per-account SQLite schema behind the preview provider: a task table, a log of
 * deleted tasks and a table of task files. onCreate creates the tables before the trigger that
 * names them. After a task row is deleted, the trigger drops that task's file rows and logs the
 * task. The file name joins the account's stoken and company id, and the schema stays at version 1
 * with no upgrade handler.
 */
package com.baidu.cloudenterprise.transfer.storage.db.preview;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.kernel.storage.db.BaseDatabaseHelper;
import com.baidu.cloudenterprise.kernel.storage.db.IUpgradable;
import com.baidu.cloudenterprise.transfer.storage.db.SqlTimeExpressions;

public class PreviewDatabase extends BaseDatabaseHelper {
	/**
	 * Holds the SQL default for date and local_last_modify_time; createTables reads it, so it must
	 * be set before onCreate.
	 */
	private final SqlTimeExpressions timeSource;
	public PreviewDatabase(Context context) {
		super(context, databaseName() , null, 1);
		timeSource = new SqlTimeExpressions();
	}
	private static String databaseName() {
		return String.format("preview_%s_%s.db", AccountManager.getInstance().getStoken(), AccountManager.getInstance().getCompanyId());
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
		createTriggers(db);
	}
	@Override
	protected IUpgradable getUpgradable() {
		return null;
	}
	private void createTables(SQLiteDatabase db) {
		// UNIQUE(local_url, remote_url) has no conflict clause, so SQLite aborts a duplicate
		// insert, and SQLiteDatabase.insert then returns -1 instead of throwing.
		db.execSQL("CREATE TABLE IF NOT EXISTS preview_tasks("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "type INTEGER NOT NULL,"
				+ "local_url TEXT NOT NULL,"
				+ "remote_url TEXT NOT NULL,"
				+ "size INTEGER,"
				+ "state INTEGER NOT NULL,"
				+ "offset_size INTEGER NOT NULL DEFAULT 0,"
				+ "date  BIGINT NOT NULL DEFAULT " + timeSource.getTimestampMillisSql() + ","
				+ "extra_info_num INTEGER NOT NULL DEFAULT 0,"
				+ "priority INTEGER NOT NULL DEFAULT 0,"
				+ "transmitter_type TEXT NOT NULL DEFAULT 0,"
				+ "rate BIGINT NOT NULL DEFAULT 0,"
				+ "file_md5 TEXT,"
				+ "owner_uk BIGINT NOT NULL, "
				+ "UNIQUE(local_url,remote_url)"
				+ ")");
		// Rows come only from the trigger below; is_delete_file starts at 0, and the provider sets
		// it to 1 when a delete asks for file cleanup.
		db.execSQL("CREATE TABLE IF NOT EXISTS deleted_preview_tasks("
				+ "_id INTEGER PRIMARY KEY,"
				+ "local_url TEXT NOT NULL,"
				+ "is_delete_file BOOLEAN NOT NULL DEFAULT 0)");
		// REPLACE on the server_path and local_path pair makes a repeated insert swap out the old
		// row rather than fail.
		db.execSQL("CREATE TABLE IF NOT EXISTS preview_task_files("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "server_path TEXT NOT NULL,"
				+ "local_path TEXT NOT NULL,"
				+ "file_true_md5 TEXT,"
				+ "local_last_modify_time BIGINT NOT NULL DEFAULT " + timeSource.getTimestampMillisSql() + ", "
				+ "owner_uk BIGINT NOT NULL, "
				+ "UNIQUE(server_path,local_path) ON CONFLICT REPLACE)");
	}
	private void createTriggers(SQLiteDatabase db) {
		db.execSQL("CREATE TRIGGER IF NOT EXISTS preview_task_delete "
				+ "AFTER DELETE ON preview_tasks "
				+ "FOR EACH ROW BEGIN "
				+ "DELETE FROM preview_task_files WHERE old.remote_url=server_path;"		//delete task files
				+ "INSERT INTO deleted_preview_tasks(_id,local_url) VALUES(old._id,old.local_url); "	//insert del task
				+ "END;");
	}
}
