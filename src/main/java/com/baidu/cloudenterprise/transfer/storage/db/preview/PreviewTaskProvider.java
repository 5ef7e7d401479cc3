/*
 * Serves preview tasks, their files and the deleted-task log over content URIs, backed by
 * PreviewDatabase. Every query, insert, update and delete first checks that the URI's bduss
 * parameter equals the signed-in user name; if not, it returns null or -1 without touching the
 * database. The URI matcher turns the path into a code, buildQuery or buildWriteQuery turn that
 * code into a table and row filter, and the caller's own selection is added to it. After a write,
 * the notify methods announce the request URI and, for some task states, also the scheduler,
 * processing or failed URIs.
 */
package com.baidu.cloudenterprise.transfer.storage.db.preview;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.kernel.storage.db.BaseContentProvider;
import com.baidu.cloudenterprise.kernel.storage.db.BaseDatabaseHelper;
import com.baidu.cloudenterprise.kernel.storage.db.SelectionBuilder;

/**
 * Provider for preview tasks.
 */
public class PreviewTaskProvider extends BaseContentProvider {
	/**
	 * The codes are consecutive offsets from the class hash, so they all differ; if the hash were
	 * 1000, CLOSE_DATABASE_CODE would be 1001 and DELETED_CODE 1013.
	 */
	private static final int BASE_CODE = PreviewTaskProvider.class.hashCode();
	private static final int CLOSE_DATABASE_CODE = BASE_CODE + 1;
	private static final int DATABASES_CODE = CLOSE_DATABASE_CODE + 1;
	private static final int PROCESSING_TASKS_CODE = DATABASES_CODE + 1;
	private static final int FINISHED_TASKS_CODE = PROCESSING_TASKS_CODE + 1;
	private static final int FINISHED_TASK_CODE = FINISHED_TASKS_CODE + 1;
	private static final int FAILED_TASKS_CODE = FINISHED_TASK_CODE + 1;
	private static final int FAILED_TASK_CODE = FAILED_TASKS_CODE + 1;
	private static final int FINISHED_FILES_CODE = FAILED_TASK_CODE + 1;
	private static final int TASKS_CODE = FINISHED_FILES_CODE + 1;
	private static final int TASK_CODE = TASKS_CODE + 1;
	private static final int SCHEDULER_CODE = TASK_CODE + 1;
	private static final int SCHEDULER_TASK_CODE = SCHEDULER_CODE + 1;
	private static final int DELETED_CODE = SCHEDULER_TASK_CODE + 1;
	private static final UriMatcher URI_MATCHER = buildUriMatcher();
	public static UriMatcher buildUriMatcher() {
		final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		final String authority = PreviewContract.AUTHORITY;
		matcher.addURI(authority, "close_database", CLOSE_DATABASE_CODE);
		
		matcher.addURI(authority, "transfer/databases", DATABASES_CODE);
		
		matcher.addURI(authority, "transfer/previewtasks/processing/#", PROCESSING_TASKS_CODE);
		matcher.addURI(authority, "transfer/previewtasks/scheduler", SCHEDULER_CODE);
		matcher.addURI(authority, "transfer/previewtasks/scheduler/#", SCHEDULER_TASK_CODE);
		
		matcher.addURI(authority, "transfer/previewtasks/finished", FINISHED_TASKS_CODE);
		matcher.addURI(authority, "transfer/previewtasks/finished/#", FINISHED_TASK_CODE);
		
		matcher.addURI(authority, "transfer/previewtasks/failed", FAILED_TASKS_CODE);
		matcher.addURI(authority, "transfer/previewtasks/failed/#", FAILED_TASK_CODE);
		
		// "files" and "deleted" are not numbers, so these paths never match the finished/# or
		// previewtasks/# patterns.
		matcher.addURI(authority, "transfer/previewtasks/finished/files", FINISHED_FILES_CODE);
		
		matcher.addURI(authority, "transfer/previewtasks", TASKS_CODE);
		matcher.addURI(authority, "transfer/previewtasks/#", TASK_CODE);
		
		matcher.addURI(authority, "transfer/previewtasks/deleted", DELETED_CODE);
		return matcher;
	}
	@Override
	public boolean onCreate() {
		return true;
	}
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		final int uriType;
		Cursor cursor = null;
		if (isCurrentAccount(PreviewContract.getBduss(uri))) {
			uriType = URI_MATCHER.match(uri);
			final SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
			// buildQuery returns null for codes it does not list, such as the single finished or
			// failed task paths, so those queries give a null cursor.
			final SelectionBuilder where = buildQuery(uri, uriType);
			if (null != where && null != db) {
				cursor = where.where(selection, selectionArgs).query(db, projection, sortOrder);
				if (null != cursor){
					// Observers of this cursor re-query when a change is notified on the request
					// URI.
					cursor.setNotificationUri(getContext().getContentResolver(), uri);
				}
			}
		}
		return cursor;
	}
	@Override
	public String getType(Uri uri) {
		return null;
	}
	@Override
	protected Uri doInsert(Uri uri, ContentValues values) {
		final int uriType;
		long id = 0L;
		Uri insertUri = null;
		if (isCurrentAccount(PreviewContract.getBduss(uri))) {
			uriType = URI_MATCHER.match(uri);
			final SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
			if (null == db) {
				// With no database, the result is the request URI with -1 appended.
				insertUri = ContentUris.withAppendedId(uri, -1);
			} else {
				// The files path inserts into preview_task_files, and the databases, finished-list
				// and task-list paths insert into preview_tasks; any other code leaves insertUri
				// null.
				if (FINISHED_FILES_CODE == uriType) {
					try {
						// A disk IO failure returns a URI ending in -1 and notifies no one.
						id = db.insert("preview_task_files", null, values);
					} catch (SQLiteDiskIOException ex) {
						return ContentUris.withAppendedId(uri, -1);
					}
					notifyInsert(uri, values);
					insertUri = ContentUris.withAppendedId(uri, id);
				} else if (DATABASES_CODE == uriType || FINISHED_TASKS_CODE == uriType || TASKS_CODE == uriType) {
					try {
						// On a duplicate local_url and remote_url pair, insert returns -1 rather
						// than throwing, so the returned URI then ends in -1.
						id = db.insert("preview_tasks", null, values);
					} catch (SQLiteDiskIOException ex) {
						return ContentUris.withAppendedId(uri, -1);
					}
					notifyInsert(uri, values);
					insertUri = ContentUris.withAppendedId(uri, id);
				}
			}
		}
		return insertUri;
	}
	@Override
	public int doBulkInsert(Uri uri, ContentValues[] values) {
		// Bulk insert is rejected for every URI.
		throw new UnsupportedOperationException();
	}
	@Override
	protected void prepareDatabase(SQLiteDatabase db) {
		
	}
	@Override
	protected boolean isTransactional() {
		return false;
	}
	@Override
	protected boolean isCloseDatabaseUri(Uri uri) {
		return URI_MATCHER.match(uri) == CLOSE_DATABASE_CODE;
	}
	@Override
	protected BaseDatabaseHelper createDatabaseHelper() {
		return new PreviewDatabase(getContext());
	}
	/**
	 * check current account by bduss
	 * @param bduss
	 * @return boolean
	 */
	private boolean isCurrentAccount(String bduss) {
		// Example: bduss "abc" passes only when the user name is exactly "abc"; a null or empty
		// bduss never passes.
		return !TextUtils.isEmpty(bduss) && bduss.equals(AccountManager.getInstance().getUserName());
	}
	@Override
	protected int doDelete(Uri uri, String selection, String[] selectionArgs) {
		final int uriType;
		int delNum = -1;
		if (isCurrentAccount(PreviewContract.getBduss(uri))) {
			uriType = URI_MATCHER.match(uri);
			final SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
			final SelectionBuilder where = buildWriteQuery(uri, uriType);
			if (null != where && null != db) {
				// Deleting from preview_tasks fires the trigger, which logs each row in
				// deleted_preview_tasks before this method goes on.
				delNum = where.where(selection, selectionArgs).delete(db);
				// The same selection is run against deleted_preview_tasks to mark the logged rows,
				// so it may name only columns both tables have, such as _id and local_url.
				if (TASKS_CODE == uriType && delNum > 0 && PreviewUris.isDeleteFile(uri)) {
					// 清理文件
					final ContentValues values = new ContentValues(1);
					values.put("is_delete_file", 1);
					new SelectionBuilder().table("deleted_preview_tasks").where(selection, selectionArgs).update(db, values);
				}
				// Notifies even when no row was deleted.
				notifyDelete(uri);
			}
		}
		return delNum;
	}
	@Override
	protected int doUpdate(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		final int uriType;
		int editNum = -1;
		if (isCurrentAccount(PreviewContract.getBduss(uri))) {
			uriType = URI_MATCHER.match(uri);
			final SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
			final SelectionBuilder where = buildWriteQuery(uri, uriType);
			if (null != where && null != db) {
				editNum = where.where(selection, selectionArgs).update(db, values);
				// Runs even when no row changed.
				notifyUpdate(uri, values);
			}
		}
		return editNum;
	}
	public boolean shouldNotify() {
		// Always true here, so notifyIfEnabled depends only on suppressNotify.
		return true;
	}
	@Override
	public void notifyInsert(Uri uri, ContentValues values) {
		final int uriType;
		// A missing or empty is_notify means notify; otherwise only "true" in any letter case
		// enables it, so "yes" or "1" suppresses every notification for this insert, including the
		// one for the URI itself.
		String isNotify = uri.getQueryParameter("is_notify");
		boolean isNotifyScheduler;
		if (TextUtils.isEmpty(isNotify)) {
			isNotifyScheduler = true;
		} else {
			isNotifyScheduler = Boolean.parseBoolean(isNotify);
		}
		if (!isNotifyScheduler) {
			return;
		}
		uriType = URI_MATCHER.match(uri);
		final Context context = getContext();
		final ContentResolver resolver = context.getContentResolver();
		// notifyIfEnabled first notifies the request URI; the scheduler is told only when that
		// happened.
		if (notifyIfEnabled(resolver, uri)) {
			// File inserts never reach the scheduler; task inserts reach it only when the values
			// set state to 100.
			if ((DATABASES_CODE == uriType || FINISHED_TASKS_CODE == uriType || TASKS_CODE == uriType)
					&& values.containsKey("state")) {
				switch (values.getAsInteger("state")) {
					case 100:
						resolver.notifyChange(PreviewUris.SCHEDULER_URI, null, false);
						break;
				}
			}
		}
	}
	@Override
	public void notifyUpdate(Uri uri, ContentValues values) {
		final int uriType;
		// Unlike inserts, updates ignore is_notify.
		uriType = URI_MATCHER.match(uri);
		final Context context = getContext();
		final ContentResolver resolver = context.getContentResolver();
		if (notifyIfEnabled(resolver, uri)) {
			if (values.containsKey("state")) {
				// Example: an update setting state 104 notifies the request URI, then
				// PROCESSING_URI and SCHEDULER_URI; state 107 notifies only the request URI.
				switch (values.getAsInteger("state")) {
					case 100:
						resolver.notifyChange(PreviewUris.FAILED_URI, null, false);
						resolver.notifyChange(PreviewUris.SCHEDULER_URI, null, false);
						break;
	
					case 104:
						resolver.notifyChange(PreviewUris.PROCESSING_URI, null, false);
						resolver.notifyChange(PreviewUris.SCHEDULER_URI, null, false);
						break;
	
					case 105:
						resolver.notifyChange(PreviewUris.SCHEDULER_URI, null, false);
						resolver.notifyChange(PreviewUris.PROCESSING_URI, null, false);
						break;
	
					case 106:
						resolver.notifyChange(PreviewUris.SCHEDULER_URI, null, false);
						break;
					case 110:
						resolver.notifyChange(PreviewUris.SCHEDULER_URI, null, false);
						break;
				}
			}
		}
	}
	@Override
	public void notifyDelete(Uri uri) {
		final int uriType;
		uriType = URI_MATCHER.match(uri);
		final Context context = getContext();
		final ContentResolver resolver = context.getContentResolver();
		// Deletes notify only the request URI, never the scheduler.
		notifyIfEnabled(resolver, uri);
	}
	/**
	 * build SQLite database query
	 * @param uri
	 * @param code
	 * @return SelectionBuilder, or null for an unknown code
	 */
	private SelectionBuilder buildQuery(Uri uri, int code) {
		// Example: .../previewtasks/7 yields preview_tasks with _id=? bound to "7";
		// CLOSE_DATABASE_CODE and the single finished or failed paths give null.
		SelectionBuilder where = null;
		where = new SelectionBuilder();
		if (FINISHED_FILES_CODE == code) {
			where = where.table("preview_task_files");
		} else if (DATABASES_CODE == code) {
			where = where.table("preview_tasks").where("state=? OR state=? OR state=?",
					String.valueOf(100),
					String.valueOf(104),
					String.valueOf(105));
		} else if (SCHEDULER_CODE == code || TASKS_CODE == code) {
			where = where.table("preview_tasks");
		} else if (SCHEDULER_TASK_CODE == code || TASK_CODE == code || PROCESSING_TASKS_CODE == code) {
			where = where.table("preview_tasks").where("_id=?",
					String.valueOf(ContentUris.parseId(uri)));
		} else if (FINISHED_TASKS_CODE == code) {
			where = where.table("preview_tasks").where("state=?",
					String.valueOf(110));
		} else if (FAILED_TASKS_CODE == code) {
			where = where.table("preview_tasks").where("state=?",
					String.valueOf(106));
		} else if (DELETED_CODE == code) {
			where = where.table("deleted_preview_tasks");
		} else {
			where = null;
		}
		return where;
	}
	/**
	 * Unlike buildQuery, the databases, finished and failed list paths here apply no state filter
	 * and cover all of preview_tasks, so an update or delete through them is narrowed only by the
	 * caller's selection.
	 */
	private SelectionBuilder buildWriteQuery(Uri uri, int code) {
		SelectionBuilder where = null;
		where = new SelectionBuilder();
		if (FINISHED_FILES_CODE == code) {
			where = where.table("preview_task_files");
		} else if (PROCESSING_TASKS_CODE == code || FINISHED_TASK_CODE == code
				|| FAILED_TASK_CODE == code || SCHEDULER_TASK_CODE == code || TASK_CODE == code) {
			where = where.table("preview_tasks").where("_id=?",
					String.valueOf(ContentUris.parseId(uri)));
		} else if (DATABASES_CODE == code || FINISHED_TASKS_CODE == code || FAILED_TASKS_CODE == code
				|| TASKS_CODE == code || SCHEDULER_CODE == code) {
			where = where.table("preview_tasks");
		} else if (DELETED_CODE == code) {
			where = where.table("deleted_preview_tasks");
		} else {
			where = null;
		}
		return where;
	}
	/**
	 * send notice
	 * @param resolver
	 * @param uri
	 * @return boolean
	 */
	private boolean notifyIfEnabled(ContentResolver resolver, Uri uri) {
		boolean isNotify = false;
		// suppressNotify comes from BaseContentProvider; while it is set, nothing is notified, and
		// the callers' state-specific notifications are skipped too.
		if (!suppressNotify.get().booleanValue() && shouldNotify()) {
			// notify uri
			resolver.notifyChange(uri, null, false);
			isNotify = true;
		}
		return isNotify;
	}
}
