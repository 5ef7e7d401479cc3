/*
 * Serves the team-admin member tables as content URIs, each scoped to one account by a bduss query
 * parameter. A static UriMatcher turns each path into a code. doInsert picks the table from that
 * code directly, while doDelete, doUpdate and the default query path all go through
 * buildQueryBuilder. The two picker URIs instead run hand-built joins that add selected and added
 * flags. Every operation first compares the URI's account with AccountManager's user name and
 * returns null or -1 on a mismatch. Writes report through notifyUriChanged, and cursors are
 * registered on the URI they were read from so they hear those reports.
 */
package com.baidu.cloudenterprise.teamadmin.storage.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.cloudfile.storage.db.CloudFileContract;
import com.baidu.cloudenterprise.kernel.storage.db.BaseContentProvider;
import com.baidu.cloudenterprise.kernel.storage.db.BaseDatabaseHelper;
import com.baidu.cloudenterprise.kernel.storage.db.CaseBuilder;
import com.baidu.cloudenterprise.kernel.storage.db.SelectionBuilder;

public class AdminContentProvider extends BaseContentProvider {
    /**
     * Built once when the class loads and shared by every call, which only reads it.
     */
    private static final UriMatcher uriMatcher = buildUriMatcher();

    /**
     * Only isCloseDatabaseUri tests for this code; buildQueryBuilder rejects it.
     */
    private static final int CLOSE_DATABASE = 100;

    /**
     * A code handled by none of doInsert, query's raw-SQL cases or buildQueryBuilder makes every
     * operation on its URI fail.
     */
    private static final int MEMBERS = 200;
    private static final int INVITEES = 201;
    private static final int SEARCH_MEMBERS = 202;
    private static final int PICK_SEARCH_MEMBERS = 203;
    private static final int SELECTED_MEMBERS = 204;
    private static final int TEAM_MEMBER = 205;
    private static final int TEAM_GROUP_MEMBER = 206;
    private static final int SHARE_MEMBER = 207;
    private static final int SHARE_GROUP_MEMBER = 208;

    /**
     * '#' accepts one numeric segment and '*' any single segment, so a parent path must arrive
     * packed into one segment, as TeamMembers encodes it. For example,
     * team_members/parent_path/X/opera/3 matches SHARE_GROUP_MEMBER, with X at segment 2 and 3 at
     * segment 4.
     */
    public static UriMatcher buildUriMatcher() {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = AdminContract.AUTHORITY;
        matcher.addURI(authority, "close_database", CLOSE_DATABASE);
        matcher.addURI(authority, "members", MEMBERS);
        matcher.addURI(authority, "invitees", INVITEES);
        matcher.addURI(authority, "search_members", SEARCH_MEMBERS);
        matcher.addURI(authority, "pick_search_members/#", PICK_SEARCH_MEMBERS);
        matcher.addURI(authority, "selected_members", SELECTED_MEMBERS);
        matcher.addURI(authority, "team_members", TEAM_MEMBER);
        matcher.addURI(authority, "team_members/parent_path/*", TEAM_GROUP_MEMBER);
        matcher.addURI(authority, "share_members", SHARE_MEMBER);
        matcher.addURI(authority, "team_members/parent_path/*/opera/#", SHARE_GROUP_MEMBER);
        return matcher;
    }

    @Override
    protected BaseDatabaseHelper createDatabaseHelper() {
        return new AdminDatabaseHelper(getContext());
    }

    /**
     * False for a null or empty value, so a URI built without an account is refused before the
     * database is opened.
     */
    private boolean isCurrentAccount(String bduss) {
        return !TextUtils.isEmpty(bduss) && bduss.equals(AccountManager.getInstance().getUserName());
    }

    @Override
    protected Uri doInsert(Uri uri, ContentValues values) {
        // Returns null when the account differs, no database is available, or the code has no
        // table here (close, pick and both parent-path URIs); otherwise it returns a URI.
        // Listeners hear only inserts with a positive row id. Every table replaces rows on a
        // unique conflict, so re-inserting a row with an existing key still gets a new id and
        // notifies.
        String bduss = AdminContract.getBduss(uri);
        if (!isCurrentAccount(bduss)) {
            uri = null;
        } else {
            SQLiteDatabase database = getDatabaseHelper().getWritableDatabase();
            if (database == null) {
                uri = null;
            } else {
                switch (uriMatcher.match(uri)) {
                    case MEMBERS:
                        if (database.insert("member_list", null, values) > 0) {
                            notifyInsert(uri, values);
                        }
                        break;
                    case INVITEES:
                        if (database.insert("invite_list", null, values) > 0) {
                            notifyInsert(uri, values);
                        }
                        break;
                    case SEARCH_MEMBERS:
                        if (database.insert("search_member_list", null, values) > 0) {
                            notifyInsert(uri, values);
                        }
                        break;
                    case SELECTED_MEMBERS:
                        if (database.insert("selected_members", null, values) > 0) {
                            notifyInsert(uri, values);
                        }
                        break;
                    case TEAM_MEMBER:
                        if (database.insert("team_member", null, values) > 0) {
                            notifyInsert(uri, values);
                        }
                        // The returned URI is rebuilt with only the bduss parameter; the incoming
                        // URI, with any is_notify, was already used for the notification.
                        uri = TeamMembers.buildUri(bduss);
                        break;
                    case SHARE_MEMBER:
                        if (database.insert("share_member_list", null, values) > 0) {
                            notifyInsert(uri, values);
                        }
                        break;
                    default:
                        uri = null;
                }
            }
        }
        return uri;
    }

    @Override
    protected int doDelete(Uri uri, String selection, String[] selectionArgs) {
        // Stays -1 when the account check fails or no database is available; otherwise it is the
        // deleted row count, and listeners are told even when that count is 0.
        int count = -1;
        String bduss = AdminContract.getBduss(uri);
        if (isCurrentAccount(bduss)) {
            int type = uriMatcher.match(uri);
            SQLiteDatabase database = getDatabaseHelper().getWritableDatabase();
            if (database != null) {
                // For TEAM_GROUP_MEMBER the builder already holds the parent-path condition when
                // the caller's selection is added.
                count = buildQueryBuilder(uri, type)
                        .where(selection, selectionArgs)
                        .delete(database);
                notifyDelete(uri);
            }
        }
        return count;
    }

    @Override
    protected int doUpdate(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Same account check, -1 result and thrown exception for unsupported URIs as
        // doDelete. Listeners are notified even when no row changed.
        int count = -1;
        String account = CloudFileContract.getBduss(uri);
        if (isCurrentAccount(account)) {
            int type = uriMatcher.match(uri);
            SQLiteDatabase database = getDatabaseHelper().getWritableDatabase();
            if (database != null) {
                count = buildQueryBuilder(uri, type)
                        .where(selection, selectionArgs)
                        .update(database, values);
                notifyUpdate(uri, values);
            }
        }
        return count;
    }

    @Override
    protected void prepareDatabase(SQLiteDatabase database) {

    }

    @Override
    protected boolean isTransactional() {
        // Always true: bulk inserts and batches run in one transaction.
        return true;
    }

    @Override
    protected boolean isCloseDatabaseUri(Uri uri) {
        return uriMatcher.match(uri) == CLOSE_DATABASE;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Reads use the writable database, as writes do. The result is null when the account check
        // fails or no database is available.
        String bduss = AdminContract.getBduss(uri);
        Cursor cursor;
        if (!isCurrentAccount(bduss)) {
            cursor = null;
        } else {
            SQLiteDatabase database = getDatabaseHelper().getWritableDatabase();
            if (database == null) {
                cursor = null;
            } else {
                int type = uriMatcher.match(uri);
                ContentResolver contentResolver = getContext().getContentResolver();
                switch (type) {
                    case PICK_SEARCH_MEMBERS:
                        // Segment 1 is the oper that buildPickUri placed after
                        // pick_search_members; for example, .../pick_search_members/2 gives 2.
                        String operaStr = uri.getPathSegments().get(1);
                        int oper = Integer.parseInt(operaStr);
                        cursor = database.rawQuery(buildSearchMembersQuery(oper), null);
                        if (cursor != null) {
                            // Registering the requested URI lets observers of this cursor hear
                            // notifications sent for that URI.
                            cursor.setNotificationUri(contentResolver, uri);
                        }
                        break;
                    case SHARE_GROUP_MEMBER:
                        // Parent path and oper come from segments 2 and 4. This case and the pick
                        // case ignore projection, selection, arguments and sort order.
                        cursor = database.rawQuery(buildTeamMembersQuery(TeamMembers.getParentPath(uri), TeamMembers.getOperaId(uri)), null);
                        if (cursor != null) {
                            cursor.setNotificationUri(contentResolver, uri);
                        }
                        break;
                    default:
                        // All other codes go through buildQueryBuilder, which throws for the close
                        // URI and for unmatched paths.
                        cursor = buildQueryBuilder(uri, type)
                                .where(selection, selectionArgs)
                                .query(database, projection, sortOrder);
                        if (cursor != null) {
                            cursor.setNotificationUri(contentResolver, uri);
                        }
                }
            }
        }
        return cursor;
    }

    /**
     * Lists every search_member_list row with two 0/1 flags: selected when its uk is in
     * selected_members, and added when it is in share_member_list under this oper. Both joins are
     * LEFT and both joined tables hold each gid_uk at most once, so every search row appears
     * exactly once. For an unmatched row the joined gid_uk is NULL, NULL>0 is not true, and the
     * flag falls to 0.
     */
    private String buildSearchMembersQuery(int oper) {
        String[] columns = new String[]{
                "search_member_list._id", "uk",
                "uname", "email",
                new CaseBuilder().when("selected_members.gid_uk>0").then("1").orElse("0").end("selected"),
                new CaseBuilder().when("share_member_list.gid_uk>0").then("1").orElse("0").end("added")
        };
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT ").append(TextUtils.join(",", columns))
                .append(" FROM ").append("search_member_list");
        builder.append(" LEFT JOIN ").append("selected_members")
                .append(" ON ")
                .append("uk").append("=").append("selected_members.gid_uk");
        // The oper test sits in the ON clause, not in a WHERE, so members shared under another
        // oper stay in the result with added 0 instead of being dropped.
        builder.append(" LEFT JOIN ").append("share_member_list")
                .append(" ON ").append("uk").append("=").append("share_member_list.gid_uk")
                .append(" AND ").append("share_oper").append("=").append(oper);
        return builder.toString();
    }

    /**
     * Same flags and join rules as buildSearchMembersQuery, but over the team_member rows of one
     * parent path. COLLATE NOCASE lets '/Docs' match a stored '/docs', the same as the
     * TEAM_GROUP_MEMBER condition in buildQueryBuilder.
     */
    private String buildTeamMembersQuery(String parentPath, int oper) {
        String[] columns = new String[]{
                "team_member._id", "team_member.parent_gid",
                "team_member.parent_path", "team_member.type",
                "team_member.gid_uk",
                "team_member.name",
                "team_member.status",
                "team_member.group_member_count_iter",
                new CaseBuilder().when("selected_members.gid_uk>0").then("1").orElse("0").end("selected"),
                new CaseBuilder().when("share_member_list.gid_uk>0").then("1").orElse("0").end("added")
        };
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT ").append(TextUtils.join(",", columns))
                .append(" FROM ").append("team_member");
        builder.append(" LEFT JOIN ").append("selected_members")
                .append(" ON ")
                .append("team_member.gid_uk").append("=").append("selected_members.gid_uk");
        builder.append(" LEFT JOIN ").append("share_member_list")
                .append(" ON ").append("team_member.gid_uk").append("=").append("share_member_list.gid_uk")
                .append(" AND ").append("share_oper").append("=").append(oper);
        // the path is quoted and escaped so that quotes in it cannot break the statement
        builder.append(" WHERE ").append("parent_path").append("=").append(DatabaseUtils.sqlEscapeString(parentPath)).append(" COLLATE NOCASE");
        return builder.toString();
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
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

    /**
     * Maps a match code to its table for deletes, updates and plain queries; TEAM_GROUP_MEMBER
     * also narrows rows to its decoded parent path, case-insensitively. The pick and share-group
     * codes have no entry and throw here, so those URIs can only be queried.
     */
    private SelectionBuilder buildQueryBuilder(Uri uri, int type) {
        SelectionBuilder queryBuilder = new SelectionBuilder();
        SelectionBuilder builder;
        switch (type) {
            case MEMBERS:
                builder = queryBuilder.table("member_list");
                break;
            case INVITEES:
                builder = queryBuilder.table("invite_list");
                break;
            case SEARCH_MEMBERS:
                builder = queryBuilder.table("search_member_list");
                break;
            case SELECTED_MEMBERS:
                builder = queryBuilder.table("selected_members");
                break;
            case TEAM_MEMBER:
                builder = queryBuilder.table("team_member");
                break;
            case TEAM_GROUP_MEMBER:
                String memberPath = TeamMembers.getParentPath(uri);
                builder = queryBuilder.table("team_member")
                        .where("parent_path=? COLLATE NOCASE", memberPath);
                break;
            case SHARE_MEMBER:
                builder = queryBuilder.table("share_member_list");
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return builder;
    }

    private void notifyUriChanged(Uri uri) {
        // Notification is skipped while suppressNotify is set or when is_notify is exactly
        // "false". A missing or any other value still notifies, without requesting a network sync.
        if (!suppressNotify.get() && !String.valueOf(false).equals(uri.getQueryParameter("is_notify"))) {
            getContext().getContentResolver().notifyChange(uri, null, false);
        }
    }
}
