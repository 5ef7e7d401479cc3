/*
 * Serves the admin member, invitee and member-search tables through content URIs, each scoped to
 * the signed-in account. Every query, insert, delete and update first reads the bduss query
 * parameter and goes on only if it is non-empty and equals the AccountManager's current bduss. It
 * then opens the writable database from AdminDatabaseHelper. The static UriMatcher maps a URI path
 * to a code, and buildQuery turns that code into a SelectionBuilder on one table for query, delete
 * and update. Writes report changes through notifyChange2, which callers can silence per URI with
 * is_notify=false.
 */
package com.baidu.cloudenterprise.admin.storage.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.cloudfile.storage.db.CloudFileContract;
import com.baidu.cloudenterprise.kernel.log.Logger;
import com.baidu.cloudenterprise.kernel.storage.db.BaseContentProvider;
import com.baidu.cloudenterprise.kernel.storage.db.BaseDatabaseHelper;
import com.baidu.cloudenterprise.kernel.storage.db.SelectionBuilder;

public class AdminContentProvider extends BaseContentProvider {

	/**
	 * Built once when the class loads; codes 200 to 202 select tables, while 100 marks the
	 * close_database path checked by isCloseDatabaseUri.
	 */
	private static final UriMatcher URI_MATCHER = createUriMatcher();

	// members
	private static final int URI_MATCH_MEMBERS = 200;

	// invitees
	private static final int URI_MATCH_INVITEES = 201;

	// search members
	private static final int URI_MATCH_SEARCH_MEMBERS = 202;

	/**
	 * Each path is matched exactly under AdminContract.AUTHORITY with no wildcard segments, so
	 * query parameters such as bduss do not affect matching; unmatched URIs yield
	 * UriMatcher.NO_MATCH.
	 */
	public static UriMatcher createUriMatcher() {
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		// database
		matcher.addURI(AdminContract.AUTHORITY,
				"close_database", 100);

		// members
		matcher.addURI(AdminContract.AUTHORITY, "members",
				URI_MATCH_MEMBERS);

		// invitees
		matcher.addURI(AdminContract.AUTHORITY,
				"invitees", URI_MATCH_INVITEES);

		// search members
		matcher.addURI(AdminContract.AUTHORITY,
				"search_members",
				URI_MATCH_SEARCH_MEMBERS);

		return matcher;
	}

    @Override
    protected BaseDatabaseHelper createDatabaseHelper() {
        return new AdminDatabaseHelper(getContext());
    }

    @Override
    protected void prepareDatabase(SQLiteDatabase db) {
		// nothing to do
    }

    @Override
    protected boolean isTransactional() {
        return true;
    }

	/**
	 * False for a null or empty bduss, so a URI lacking the bduss parameter is refused just like
	 * one for another account.
	 */
	private boolean isCurrentAccount(String bduss) {
		return !TextUtils.isEmpty(bduss) && bduss.equals(AccountManager.getInstance().getBduss());
	}

	@Override
	protected boolean isCloseDatabaseUri(Uri uri) {
		return URI_MATCHER.match(uri) == 100;
	}

	@Override
	public boolean onCreate() {
		// do nothing
		return true;
	}

	@Override
	@Nullable
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
        // A mismatch returns null, the same result as an unavailable database.
        String bduss = AdminContract.getBduss(uri);
        if (!isCurrentAccount(bduss)) {
            return null;
        }
        SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
        if (db == null) {
			return null;
		} else {
			// The close_database code 100 and unmatched URIs reach buildQuery's default branch and
			// throw UnsupportedOperationException.
			int matcher = URI_MATCHER.match(uri);
			ContentResolver resolver = getContext().getContentResolver();
            Cursor cursor = buildQuery(uri, matcher)
                    .where(selection, selectionArgs)
                    .query(db, projection, sortOrder);
            // Registering the URI lets observers of this cursor see the notifyChange2 calls made
            // for the same URI after writes.
            if (cursor != null) {
                cursor.setNotificationUri(resolver, uri);
            }
            return cursor;
		}
	}

	/**
	 * Only codes 200, 201 and 202 map to tables (member_list, invite_list and search_member_list);
	 * callers then add their own selection through where.
	 */
	private SelectionBuilder buildQuery(Uri uri, int matcher) {
		SelectionBuilder query = new SelectionBuilder();
		switch (matcher) {
        case URI_MATCH_MEMBERS:
            Logger.d("AdminContentProvider", "query member_list");
            return query.table("member_list");
        case URI_MATCH_INVITEES:
            Logger.d("AdminContentProvider", "query invite_list");
            return query.table("invite_list");
        case URI_MATCH_SEARCH_MEMBERS:
            Logger.d("AdminContentProvider", "query search_member_list");
            return query.table("search_member_list");
			default:
				throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
	}

	@Nullable
	@Override
	public String getType(Uri uri) {
		// Not implemented
        return null;
	}

	@Override
	protected Uri doInsert(Uri uri, ContentValues values) {
        String bduss = AdminContract.getBduss(uri);
        if (!isCurrentAccount(bduss)) {
            return null;
        }
        SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
        if (db == null) {
            return null;
        }

        // db.insert returns -1 on failure, so rid > 0 gates notification; for example, a failed
        // members insert leaves rid at -1 and sends no change.
        long rid = -1;
        Uri result;
        switch (URI_MATCHER.match(uri)) {
        case URI_MATCH_MEMBERS:
            rid = db.insert("member_list", null, values);
            if (rid > 0) {
                notifyInsert(uri, values);
            }
            // The request URI itself is returned rather than a row URI, whether or not a row was
            // inserted.
            result = uri;
            break;
        case URI_MATCH_INVITEES:
            rid = db.insert("invite_list", null, values);
            if (rid > 0) {
                notifyInsert(uri, values);
            }
            result = uri;
            break;
        case URI_MATCH_SEARCH_MEMBERS:
            rid = db.insert("search_member_list", null, values);
            if (rid > 0) {
                notifyInsert(uri, values);
            }
            result = uri;
            break;
			// Unknown URIs return null here, whereas delete and update throw for them.
			default:
				result = null;
				break;
		}
        return result;
	}

	@Override
	protected int doDelete(Uri uri, String selection, String[] selectionArgs) {
        String bduss = AdminContract.getBduss(uri);
        if (!isCurrentAccount(bduss)) {
            // -1 signals an account mismatch or a missing database, distinct from the 0 of a
            // delete that matched no rows.
            return -1;
        }
		int matcher = URI_MATCHER.match(uri);
        final SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
        if (db == null) {
            return -1;
        }

        int result;
        switch (matcher) {
        case URI_MATCH_MEMBERS:
        case URI_MATCH_INVITEES:
        case URI_MATCH_SEARCH_MEMBERS:
            result = buildQuery(uri, matcher)
                    .where(selection, selectionArgs)
                    .delete(db);
            // Observers are notified whatever the number of deleted rows, zero included.
            notifyDelete(uri);
            break;
        default:
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        return result;
	}

	@Override
	protected int doUpdate(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
        String bduss = CloudFileContract.getBduss(uri);
        if (!isCurrentAccount(bduss)) {
            return -1;
        }

		int matcher = URI_MATCHER.match(uri);
        final SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
        if (db == null) {
            return - 1;
        }

        int result;
        switch (matcher) {
        case URI_MATCH_MEMBERS:
        case URI_MATCH_INVITEES:
        case URI_MATCH_SEARCH_MEMBERS:
            result = buildQuery(uri, matcher)
                    .where(selection, selectionArgs)
                    .update(db, values);
            // As with delete, observers are notified even when no row changed.
            notifyUpdate(uri, values);
            break;
        default:
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        return result;
	}

    @Override
    public void notifyInsert(Uri uri, ContentValues values) {
        notifyChange2(uri);
    }

    @Override
    public void notifyUpdate(Uri uri, ContentValues values) {
        notifyChange2(uri);
    }

    @Override
    public void notifyDelete(Uri uri) {
        notifyChange2(uri);
    }

    /**
     * Skips notification when the inherited suppressNotify flag is set or the URI carries
     * is_notify=false. Only the exact string false suppresses it, so is_notify=true, any other
     * value or no parameter still notifies. The change goes out with no excluded observer and with
     * network sync turned off.
     */
    private void notifyChange2(Uri uri) {
        if (suppressNotify.get()) {
            return;
        }

        String isNotify = uri.getQueryParameter("is_notify");
        if (String.valueOf(false).equals(isNotify)) {
            return;
        }

        getContext().getContentResolver().notifyChange(uri, null, false);
    }
}
