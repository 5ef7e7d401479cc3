/*
 * Creates the per-account SQLite schema for cloud files, with a database file name derived from
 * AccountManager's stoken and company id, at schema version 1. onCreate builds five tables, then
 * two cloud_files triggers that carry directory deletes and path renames down to descendant rows,
 * then five cloud_files indexes. cloud_files and search_files share one column list and are each
 * unique on server_path with ON CONFLICT REPLACE, so inserting a known path replaces the old row.
 */
package com.baidu.cloudenterprise.cloudfile.storage.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.kernel.storage.db.BaseDatabaseHelper;
import com.baidu.cloudenterprise.kernel.storage.db.IUpgradable;

public class CloudFileDatabase extends BaseDatabaseHelper {
  /**
   * The name is computed at construction, so a helper built for a different stoken or company id
   * opens a different file.
   */
  public CloudFileDatabase(Context context) {
    super(context, buildDatabaseName(), null,
            1);
  }

  /**
   * For example, stoken s1 and company id 42 give cloudfile_s1_42.db.
   */
  private static String buildDatabaseName() {
    return String.format(
            "cloudfile_%s_%s.db",
            AccountManager.getInstance().getStoken(),
            AccountManager.getInstance().getCompanyId());
  }

  @Override
  protected IUpgradable getUpgradable() {
    return null;
  }

  /**
   * Tables come first because both the triggers and the indexes refer to cloud_files.
   */
  @Override
  public void onCreate(SQLiteDatabase db) {
    createTables(db);
    createTriggers(db);
    createIndexes(db);
  }

  /**
   * Returns an open fragment that starts with ( and ends with a comma after operator_name, so each
   * caller must append its own columns and a closing constraint ending with ).
   */
  private String getCommonColumns() {
    StringBuilder sb = new StringBuilder();
    sb.append("(");
    sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
    sb.append("fid BIGINT NOT NULL,");
    sb.append("server_path TEXT NOT NULL,");
    sb.append("file_name TEXT NOT NULL,");
    sb.append("isdir INTEGER NOT NULL DEFAULT 0,");
    sb.append("state INTEGER NOT NULL DEFAULT 0,");
    sb.append("file_category INTEGER NOT NULL DEFAULT -1,");
    sb.append("file_property INTEGER NOT NULL DEFAULT -1,");
    sb.append("parent_path TEXT,");
    sb.append("blocklist TEXT,");
    sb.append("file_md5 TEXT,");
    sb.append("share_type INTEGER,");
    sb.append("file_size INTEGER,");
    sb.append("server_ctime INTEGER,");
    sb.append("server_mtime INTEGER,");
    sb.append("client_ctime INTEGER,");
    sb.append("client_mtime INTEGER,");
    sb.append("owner_uk BIGINT NOT NULL,");
    sb.append("owner_name TEXT,");
    sb.append("operator_uk BIGINT,");
    sb.append("operator_name TEXT,");
    return sb.toString();
  }

  private void createCloudFilesTable(SQLiteDatabase db) {
    // 创建cloud_files表语法
    StringBuilder sb = new StringBuilder();
    sb.append("CREATE TABLE cloud_files ").append(getCommonColumns());
    sb.append("UNIQUE(server_path) " + "ON CONFLICT REPLACE)");
    db.execSQL(sb.toString());
  }

  private void createSearchFilesTable(SQLiteDatabase db) {
    StringBuilder sb = new StringBuilder();
    sb.append("CREATE TABLE search_files ").append(getCommonColumns());
    // search_files extends the common columns with search_name and search_abstract.
    sb.append("search_name TEXT,");
    sb.append("search_abstract TEXT,");
    sb.append("UNIQUE(server_path) " + "ON CONFLICT REPLACE)");
    db.execSQL(sb.toString());
  }

  /**
   * Refresh rows hold only fid and paths, and parent_path is required here, unlike in cloud_files.
   */
  private void createRefreshFilesTable(SQLiteDatabase db) {
    StringBuilder refreshSb = new StringBuilder();
    refreshSb.append("CREATE TABLE refresh_cloud_files ").append
            ("(");
    refreshSb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
    refreshSb.append("fid BIGINT NOT NULL,");
    refreshSb.append("server_path TEXT NOT NULL,");
    refreshSb.append("parent_path TEXT NOT NULL,");
    refreshSb.append("UNIQUE(server_path) ON CONFLICT REPLACE)");
    db.execSQL(refreshSb.toString());
  }

  /**
   * IF NOT EXISTS lets this run against an existing table without error. BIG INTEGER still gets
   * integer affinity in SQLite because the type name contains INT. A second failure for the same
   * task_id and from_file_path replaces the first row.
   */
  private void createFailedListTable(SQLiteDatabase db) {
    StringBuilder sb = new StringBuilder();
    sb.append("CREATE TABLE IF NOT EXISTS file_manager_failed_list(")
            .append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")
            .append("task_id INTEGER,")
            .append("from_file_path TEXT,")
            .append("from_file_size INTEGER,")
            .append("from_file_ctime BIG INTEGER,")
            .append("from_file_isdir INTEGER,")
            .append("to_file_path TEXT,")
            .append("to_file_size INTEGER,")
            .append("to_file_ctime BIG INTEGER,")
            .append("to_file_isdir INTEGER,")
            .append("failed_type INTEGER,")
            .append("from_owner_uk BIG INTEGER,")
            .append("to_owner_uk BIG INTEGER,")
            .append("UNIQUE(").append("task_id").append(",")
            .append("from_file_path")
            .append(") ON CONFLICT REPLACE)");

    db.execSQL(sb.toString());
  }

  /**
   * UNIQUE(search_text) with REPLACE keeps one row per text: saving the same text again deletes
   * the old row and inserts a new one with a fresh _id.
   */
  private void createSearchHistoriesTable(SQLiteDatabase db) {
    StringBuilder sb = new StringBuilder();
    sb.append("CREATE TABLE IF NOT EXISTS search_histories (")
            .append("_id INTEGER PRIMARY KEY" +
                    " AUTOINCREMENT,")
            .append("search_text TEXT NOT NULL,")
            .append("search_time INTEGER,")
            .append("UNIQUE(search_text) " + "ON CONFLICT REPLACE)");
    db.execSQL(sb.toString());
  }

  private void createDeleteTrigger(SQLiteDatabase db) {
    // 建立文件夹级联删除触发器
    StringBuilder directoryDelete = new StringBuilder();
    // After a directory row is deleted, every row whose parent_path equals its path or starts with
    // its path plus "/" is deleted too. This covers all depths, not just direct children: deleting /a removes /a/b
    // and also /a/b/c, whose parent /a/b matches '/a/%'. SQLite LIKE ignores ASCII letter case
    // here.
    directoryDelete.append("CREATE TRIGGER directories_delete " + "AFTER DELETE ON cloud_files "
            + "FOR EACH ROW " + "BEGIN " + "DELETE FROM cloud_files " + "WHERE old" +
            "." +
            "isdir" + "=1" + " AND (" + "parent_path" + "=old.server_path OR " + "parent_path" + " LIKE old" + "." +
            "server_path" + "||'/%'); END;");
    db.execSQL(directoryDelete.toString());
  }

  /**
   * After any update, if the old row was a directory and its server_path changed, every descendant
   * gets the old prefix swapped for the new one. For example, renaming /a to /x gives
   * length('/a')+1 = 3, so /a/b/c with parent /a/b becomes /x plus substr('/a/b/c',3), which is
   * /x/b/c with parent /x/b.
   */
  private void createMoveTrigger(SQLiteDatabase db) {
    // 创建文件移动触发器
    StringBuilder directoryUpdate = new StringBuilder();
    directoryUpdate.append("CREATE TRIGGER directories_move ")
            .append("AFTER UPDATE ON cloud_files ")
            .append("BEGIN ")
            .append("UPDATE cloud_files SET server_path=new.server_path||substr(server_path,length" +
                    "(old.server_path)+1),").append("parent_path" +
            "=new.server_path||substr(parent_path,length" +
            "(old.server_path)+1)").append(" WHERE old.isdir" +
            "=" + 1 + " AND " + "old.server_path <> new.server_path" +
            " AND (parent_path=old.server_path OR parent_path LIKE old.server_path||'/%'); END;");
    db.execSQL(directoryUpdate.toString());
  }

  /**
   * Order matters only in that cloud_files must exist before createTriggers and createIndexes run.
   */
  private void createTables(SQLiteDatabase db) {
    createCloudFilesTable(db);
    createSearchFilesTable(db);
    createRefreshFilesTable(db);
    createFailedListTable(db);
    createSearchHistoriesTable(db);
  }

  private void createTriggers(SQLiteDatabase db) {
    createDeleteTrigger(db);
    createMoveTrigger(db);
  }

  /**
   * All five indexes are on cloud_files; the other tables rely only on the automatic indexes
   * behind their UNIQUE constraints.
   */
  private void createIndexes(SQLiteDatabase db) {
    db.execSQL("CREATE INDEX PARENT_PATH ON cloud_files(parent_path)");
    db.execSQL("CREATE INDEX FILE_ID ON cloud_files(fid)");
    db.execSQL("CREATE INDEX FILE_SERVER_PATH ON cloud_files(server_path)");
    db.execSQL("CREATE INDEX FILE_NAME ON cloud_files(file_name)");
    db.execSQL("CREATE INDEX FILE_SERVER_MTIME ON cloud_files(server_mtime)");
  }
}
