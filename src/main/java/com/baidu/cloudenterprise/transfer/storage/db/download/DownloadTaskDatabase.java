/*
 * Builds the per-account SQLite schema for download tasks: a task table, a log of deleted tasks, a
 * table of files tied to tasks, and a table of smooth-video task info. onCreate creates the tables
 * first, then views over download_tasks filtered by state, then a delete trigger. The views and
 * the trigger name tables that must already exist, so that order has to hold. The file name joins
 * the current account's stoken and company id, so each pair opens its own database. The schema is
 * fixed at version 1 with no upgrade handler.
 */
package com.baidu.cloudenterprise.transfer.storage.db.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.kernel.storage.db.BaseDatabaseHelper;
import com.baidu.cloudenterprise.kernel.storage.db.IUpgradable;
import com.baidu.cloudenterprise.kernel.storage.db.TableSource;
import com.baidu.cloudenterprise.kernel.storage.db.ViewBuilder;
import com.baidu.cloudenterprise.transfer.storage.db.SqlTimeExpressions;

public class DownloadTaskDatabase extends BaseDatabaseHelper {

	/**
	 * Supplies the SQL default for the date and local_last_modify_time columns; createTables reads
	 * it, so it must be assigned before onCreate runs.
	 */
	private final SqlTimeExpressions timeSource;

	public DownloadTaskDatabase(Context context) {
		super(context, databaseName(),null,1);

		timeSource = new SqlTimeExpressions();
	}

	private static String databaseName() {
		// Example: stoken "s1" and company id 7 give "download_s1_7.db"; a null value is formatted
		// as the text "null".
		return String.format("download_%s_%s.db", AccountManager.getInstance().getStoken(), AccountManager.getInstance().getCompanyId());
	}

	@Override
	protected IUpgradable getUpgradable() {
		return null;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
		createViews(db);
		createTriggers(db);
	}

	private void createTables(SQLiteDatabase db) {
		// No UNIQUE constraint here, so inserting the same local_url and remote_url twice stores
		// two rows.
		db.execSQL("CREATE TABLE IF NOT EXISTS download_tasks("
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
				+ "is_visible BOOLEAN NOT NULL DEFAULT 1,"
				+ "is_preview_mode BOOLEAN NOT NULL DEFAULT 0,"
				+ "transmitter_type TEXT NOT NULL DEFAULT 0,"
				+ "rate BIGINT NOT NULL DEFAULT 0,"
				+ "file_md5 TEXT,"
				+ "owner_uk BIGINT NOT NULL"
				+ ")");
		// Filled only by the downloadtask_delete trigger; _id keeps the deleted task's id instead
		// of generating one, and is_delete_file starts at 0.
		db.execSQL("CREATE TABLE IF NOT EXISTS deleted_download_tasks("
				+ "_id INTEGER PRIMARY KEY,"
				+ "local_url TEXT NOT NULL,"
				+ "transmitter_type TEXT NOT NULL, "
				+ "is_delete_file BOOLEAN NOT NULL DEFAULT 0)");
		// ON CONFLICT REPLACE means inserting an existing server_path and local_path pair removes
		// the old row and stores the new one under a fresh _id.
		db.execSQL("CREATE TABLE IF NOT EXISTS download_task_files("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "server_path TEXT NOT NULL,"
				+ "local_path TEXT NOT NULL,"
				+ "file_true_md5 TEXT,"
				+ "local_last_modify_time BIGINT NOT NULL DEFAULT " + timeSource.getTimestampMillisSql() + ", "
				+ "owner_uk BIGINT NOT NULL, "
				+ "UNIQUE(server_path,local_path) ON CONFLICT REPLACE)");
		// UNIQUE(local_url) with REPLACE keeps at most one row per local_url, so a later insert
		// for the same path overwrites the earlier one.
		db.execSQL("CREATE TABLE IF NOT EXISTS smooth_video_task_info("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "video_type INTEGER NOT NULL DEFAULT 0,"      //视频格式
				+ "old_local_path TEXT NOT NULL,"				//源文件路径
				+ "origin_path TEXT,"		 	//下载目的路径
				+ "origin_size BIGINT NOT NULL DEFAULT 0,"		//源文件大小
				+ "during BIGINT NOT NULL DEFAULT 0,"			//视频时长
				+ "pcs_path TEXT,"								//pcs路径
				+ "local_url TEXT NOT NULL,"					//本地路径
				+ "from_uk BIGINT, "							//创建者
				+ "UNIQUE(local_url) ON CONFLICT REPLACE)");
	}
	/**
	 * create tables views
	 */
	private void createViews(SQLiteDatabase db) {
		
		TableSource download_tasks = new TableSource("download_tasks");
		
		String[] processingTasks = new String[] { "_id", "state", "offset_size", "size",
				"transmitter_type", "local_url", "remote_url", "rate", "extra_info_num", "priority", "date", "owner_uk" };

		// The three views select states 100, 104 or 105, then 110, then 106, so a task in any
		// other state appears in none of them.
		new ViewBuilder("v_download_processing_tasks").selectColumns(processingTasks)
				.from(download_tasks).where("state=100 OR state=104 OR state=105")
				.execute(db);
		
		String[] finishedTasks = new String[] { "_id", "local_url", "size", "date", "transmitter_type", "remote_url", "owner_uk" };
		
		new ViewBuilder("v_download_finished_tasks").selectColumns(finishedTasks)
		.from(download_tasks).where("state=110").execute(db);
		
		String[] failedTasks = new String[] { "_id", "extra_info_num", "local_url", "transmitter_type" };
		new ViewBuilder("v_download_failed_tasks").selectColumns(failedTasks)
		.from(download_tasks).where("state=106").execute(db);
	}
	/**
	 * create triggers
	 */
	private void createTriggers(SQLiteDatabase db) {
		// For each deleted task, drops file rows whose server_path equals the task's remote_url,
		// then logs its _id, local_url and transmitter_type in deleted_download_tasks.
		db.execSQL("CREATE TRIGGER IF NOT EXISTS downloadtask_delete "
				+ "AFTER DELETE ON download_tasks "
				+ "FOR EACH ROW BEGIN "
				+ "DELETE FROM download_task_files WHERE old.remote_url=server_path;"		//del key_file
				+ "INSERT INTO deleted_download_tasks(_id,local_url,transmitter_type) VALUES(old._id,old.local_url,old.transmitter_type); "	//insert del task
				+ "END;");
	}
}
