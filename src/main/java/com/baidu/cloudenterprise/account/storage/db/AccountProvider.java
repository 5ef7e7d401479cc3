/*
 * Serves the account database as a content provider. A static UriMatcher maps paths to codes: 100
 * user list, 101 user by uid, 102 current user, 200 company list, 201 company by cid, 300 pid. For
 * queries, updates and deletes, each code becomes a SelectionBuilder table plus a where clause.
 * Inserts are accepted only on the two list URIs and return an item URI keyed by the row's uid or
 * cid. Code 300 is answered without the database.
 */
package com.baidu.cloudenterprise.account.storage.db;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.baidu.cloudenterprise.kernel.storage.db.BaseContentProvider;
import com.baidu.cloudenterprise.kernel.storage.db.BaseDatabaseHelper;
import com.baidu.cloudenterprise.kernel.storage.db.SelectionBuilder;

/**
 * 子类中，templete method:createDatabaseHelper() 提供了具体的DB操作类。获取应用全局的Database
 */
public class AccountProvider extends BaseContentProvider {

	private static final UriMatcher uriMatcher = buildUriMatcher();

	private static UriMatcher buildUriMatcher() {
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

		final String authority = AccountContract.AUTHORITY;

		matcher.addURI(authority, "user_info", 100);
		matcher.addURI(authority, "user_info/user_info_current", 102);
        matcher.addURI(authority, "user_info/*", 101);

		matcher.addURI(authority, "pid_info", 300);

		matcher.addURI(authority, "enterprise_info", 200);
		// The # pattern matches only numeric segments, so a company URI whose cid has other
		// characters gets no code.
		matcher.addURI(authority, "enterprise_info/#", 201);

		return matcher;
	}

	@Override
	protected BaseDatabaseHelper createDatabaseHelper() {
		return new AccountDatabaseHelper(getContext());
	}

	@Override
	protected void prepareDatabase(SQLiteDatabase db) {
	}

	@Override
	public boolean onCreate() {
        // Assigns the inherited databaseHelper that every query and write below reads from.
        databaseHelper = createDatabaseHelper();
		return true;
	}


	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		final int matcher = uriMatcher.match(uri);

		// Every code except 300 falls through to the SQL path, including unmatched URIs; for
		// those, buildSelectionQuery throws UnsupportedOperationException.
		switch (matcher) {
			case 100:
			case 101:
			case 102:
			case 200:
			case 201:
			default:

				//正常的SQL查询
				final SQLiteDatabase readableDatabase = databaseHelper.getReadableDatabase();

				SelectionBuilder builder = buildSelectionQuery(uri, matcher);
				Cursor cursor = builder.where(selection, selectionArgs).query(readableDatabase, projection, sortOrder);
				// The notification URI lets observers of this exact URI reload after
				// notifyUriChanged runs for it.
				if (cursor != null) {
					//促使Query
					cursor.getCount();
					cursor.setNotificationUri(getContext().getContentResolver(), uri);
				}
				return cursor;

			case 300:
				//模拟一个SQL查询
				int pid = android.os.Process.myPid();
				// One column named PidInfoUris.pidColumn and one row, which is the shape
				// AccountDao.getPid reads; the projection, selection and sort arguments are
				// ignored.
				MatrixCursor matrixCursor = new MatrixCursor(new String[] {PidInfoUris.pidColumn});
				matrixCursor.newRow().add(pid);
				return matrixCursor;
		}
	}

    /**
     * @return builder, not null; throws UnsupportedOperationException if not match
     */
	private SelectionBuilder buildSelectionQuery(Uri uri, int matcher) {

        String uid;
        String cid;
        SelectionBuilder builder = new SelectionBuilder();
        // Each case narrows to one table. A path like user_info/u1 adds account_uid='u1', and the
        // current-user path filters on is_current_login='1'.
        switch (matcher) {

            case 100:
                builder = builder.table("user_info");
                break;

            case 101:
                uid = UserInfoUris.getUidFromUri(uri);
                builder = builder.table("user_info").where("account_uid=?", uid);
                break;

            case 102:
                // The flag is bound as the string "1"; the INTEGER affinity of the column makes
                // SQLite compare it as the number 1.
                builder = builder.table("user_info").where("is_current_login=?", String.valueOf(1));
                break;

            case 200:
                builder = builder.table("enterprise_info");
                break;

            case 201:
                cid = EnterpriseInfoUris.getCidFromUri(uri);
                builder = builder.table("enterprise_info").where("cid=?", cid);
                break;

            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        return builder;
    }

	@Override
	public String getType(Uri uri) {
		String type;
		final int matcher = uriMatcher.match(uri);
		// pid_info (300) has no case here, so getType throws for it just as for unknown URIs, even
		// though query answers it.
		switch (matcher) {
			case 100:
				type = "vnd.android.cursor.dir/vnd.enterprise.account.userinfo";
				break;

			case 101:
			case 102:
				type = "vnd.android.cursor.item/vnd.enterprise.account.userinfo";
				break;

			case 200:
				type = "vnd.android.cursor.dir/vnd.enterprise.account.enterpriseinfo";
				break;

			case 201:
				type = "vnd.android.cursor.item/vnd.enterprise.account.enterpriseinfo";
				break;
			default:
				throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
		return type;
	}

	@Override
	public Uri doInsert(Uri uri, ContentValues values) {
		Uri insertedUri = null;

		final int match = uriMatcher.match(uri);

		// Only list URIs accept inserts; any other URI returns null without writing. insertOrThrow
		// raises on constraint errors, and a positive row id leads to a notification and an item
		// URI. For example, uid "u1" gives user_info/u1.
		if (match == 100) {
			if (databaseHelper.getWritableDatabase().insertOrThrow("user_info", null, values) > 0) {
				notifyInsert(uri, values);
				String uid = (String)values.get("account_uid");
				insertedUri = UserInfoUris.getUserInfoUriForUid(uid);
			}

		} else if (match == 200) {
			if (databaseHelper.getWritableDatabase().insertOrThrow("enterprise_info", null, values) > 0) {
				notifyInsert(uri, values);
				String cid = (String)values.get("cid");
				insertedUri = EnterpriseInfoUris.getEnterpriseInfoUriForCid(cid);
			}

		}
		return insertedUri;
	}

	@Override
	public int doDelete(Uri uri, String selection, String[] selectionArgs) {
		int deleteCount;

		final SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();

		// Routes through buildUserOrEnterpriseQuery, so the pid URI and unknown URIs throw. The
		// caller's selection is added to the URI's own filter.
		deleteCount = buildUserOrEnterpriseQuery(uri).where(selection, selectionArgs).delete(sqLiteDatabase);

		if (deleteCount > 0) {
			notifyDelete(uri);
		}


		return deleteCount;
	}


	@Override
	public int doUpdate(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int updateCount;

		final SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();

		// An update through the current-user URI reaches every row with is_current_login=1, which
		// is how AccountDao's update methods change the signed-in account.
		updateCount = buildUserOrEnterpriseQuery(uri).where(selection, selectionArgs).update(sqLiteDatabase, values);

		if (updateCount > 0) {
			notifyUpdate(uri, values);
		}

		return updateCount;
	}

	/**
	 * Same mapping as buildSelectionQuery. The two must stay in step, or reads and writes through
	 * one URI would reach different rows.
	 */
	private SelectionBuilder buildUserOrEnterpriseQuery(Uri uri) {
		SelectionBuilder builder = new SelectionBuilder();
		final int match = uriMatcher.match(uri);
		String uid;
		String cid;

		switch (match) {
			case 100:
				builder = builder.table("user_info");
				break;

			case 101:
				uid = UserInfoUris.getUidFromUri(uri);
				builder = builder.table("user_info").where("account_uid=?", uid);
				break;

			case 102:
				builder = builder.table("user_info").where("is_current_login=?", String.valueOf(1));
				break;

			case 200:
				builder = builder.table("enterprise_info");
				break;

			case 201:
				cid = EnterpriseInfoUris.getCidFromUri(uri);
				builder = builder.table("enterprise_info").where("cid=?", cid);
				break;

			default:
				throw new UnsupportedOperationException("Unknown uri: " + uri);
		}

		return builder;
	}



	@Override
	public void notifyInsert(Uri uri, ContentValues values) {
		notifyUriChanged(uri);
	}

	@Override
	public void notifyUpdate(Uri uri, ContentValues values) {
		notifyUriChanged(uri);
	}

	@Override
	public void notifyDelete(Uri uri) {
		notifyUriChanged(uri);
	}

	private void notifyUriChanged(Uri uri) {
		// While suppressNotify is set (during applyBatch), no change is broadcast for single
		// operations. syncToNetwork is false.
		if (!suppressNotify.get()) {
			// Only the exact URI written is notified, and the null observer means no observer is
			// skipped.
			getContext().getContentResolver().notifyChange(uri, null, false);
		}
	}

	@Override
	protected boolean isCloseDatabaseUri(Uri uri) {
		return false;
	}

	@Override
	protected boolean isTransactional() {
		return true;
	}
}
