/*
 * Content provider for the message table. URI_MATCHER maps the all-messages path, the three
 * per-type paths and close_database to codes. Insert, delete, query and update each first check
 * that the URI's bduss parameter equals the current account's user name. Queries read the per-type
 * views or message_info. Updates and deletes run on message_info, adding a message_type filter for
 * typed URIs, and inserts always go into message_info. Writes notify ContentObservers unless
 * suppressNotify is set, and createDatabaseHelper builds a helper whose file is per account.
 */
package com.baidu.cloudenterprise.message.storage.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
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
import com.baidu.cloudenterprise.message.storage.db.MessageContract.MessageInfo;

/**
 * 消息模块的contentProvider
 * 
 */
public class MessageProvider extends BaseContentProvider {
    /* 支持的URI.... */
    private static final int MATCH_BASE = MessageProvider.class.hashCode();
    /**
     * Consecutive codes derived from the class hash, so all five differ from one another.
     */
    private static final int MATCH_CLOSE_DATABASE = MATCH_BASE + 1;
    private static final int MATCH_SYSTEM_MESSAGES = MATCH_CLOSE_DATABASE + 1;
    private static final int MATCH_SHARE_MESSAGES = MATCH_SYSTEM_MESSAGES + 1;
    private static final int MATCH_FILE_MESSAGES = MATCH_SHARE_MESSAGES + 1;
    private static final int MATCH_MESSAGES = MATCH_FILE_MESSAGES + 1;

    /** UriMatcher 用于映射URI **/
    private static final UriMatcher URI_MATCHER = createUriMatcher();

    /**
     * @category 用于匹配Uri到消息<br/>
     *           {@link MessageContract#CONTENT_URI}
     *           <ul>
     *           <li>{@code messages/}: All messages</li>
     *           <li>{@code messages/share}: Share messages</li>
     *           <li>{@code messages/system}: System messages</li>
     *           <li>{@code messages/file}: File messages</li>
     *           <li>{@code close_database}: Close database</li>
     *           </ul>
     */
    public static UriMatcher createUriMatcher() {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        String authority = MessageContract.AUTHORITY;
        // Matching uses path segments only, so the bduss and is_notify query parameters never
        // change the code. The messages entry matches only that exact path, not deeper ones.
        matcher.addURI(authority, "close_database", MATCH_CLOSE_DATABASE);
        matcher.addURI(authority, "messages/system", MATCH_SYSTEM_MESSAGES);
        matcher.addURI(authority, "messages/share", MATCH_SHARE_MESSAGES);
        matcher.addURI(authority, "messages/file", MATCH_FILE_MESSAGES);
        matcher.addURI(authority, "messages", MATCH_MESSAGES);

        return matcher;
    }

    /** 数据库操作帮助类 ***/
    private static BaseDatabaseHelper sDatabaseHelper;

    /** @override */
    @Override
    public boolean onCreate() {
        return true;
    }

    /** @override */
    @Override
    protected Uri doInsert(Uri uri, ContentValues values) {
        Uri insertedUri = null;
        /* 仅处理当前账号的请求 */
        String bduss = MessageContract.MessageInfo.getBduss(uri);
        // With a missing or foreign bduss, nothing is written and null is returned.
        if (isCurrentAccount(bduss)) {
            SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
            if (db == null) {
                // With no database, a URI ending in -1 comes back and no notice is sent.
                insertedUri = ContentUris.withAppendedId(uri, -1);
            }
            else {
                long id = 0;
                try {
                    // Inserts into message_info whatever the URI path is; a duplicate message_id
                    // writes nothing because of the table's ON CONFLICT IGNORE.
                    id = db.insert("message_info", null, values);
                } catch (SQLiteDiskIOException e) {
                    e.toString();
                }
                // A disk I/O error leaves id at 0, and the notice is still sent.
                notifyInsert(uri, values);
                insertedUri = ContentUris.withAppendedId(uri, id);
            }
        }

        return insertedUri;
    }

    /** @override */
    @Override
    protected int doDelete(Uri uri, String selection, String[] selectionArgs) {
        int affectRow = -1;
        /* 仅处理当前账号的请求 */
        String bduss = MessageContract.MessageInfo.getBduss(uri);
        // A foreign or missing bduss returns -1 with nothing deleted.
        if (isCurrentAccount(bduss)) {
            final int matchCode = URI_MATCHER.match(uri);
            SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
            /* 数据库查询类 */
            final SelectionBuilder builder = buildTypedQuery(matchCode);
            // buildTypedQuery never returns null, so only a null database skips the delete. For
            // example, SHARE_URI with is_feedback=0 gets message_type=? bound to 2 before the
            // caller's selection is added.
            if (builder != null && db != null) {
                affectRow = builder.where(selection, selectionArgs).delete(db);
                notifyDelete(uri);
            }
        }
        return affectRow;
    }

    /** @override */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor result = null;
        /* 仅处理当前账号的请求 */
        String bduss = MessageContract.MessageInfo.getBduss(uri);
        // Returns null for a foreign bduss, a null database or an unmatched URI.
        if (isCurrentAccount(bduss)) {
            final int matchCode = URI_MATCHER.match(uri);

            SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
            /* 数据库查询类 */
            final SelectionBuilder builder = buildQuery(matchCode);
            // Typed queries read the views, which carry exactly the columns of
            // MessageInfoQuery.PROJECTION; message_type and is_feedback are only readable through
            // the all-messages URI.
            if (builder != null && db != null) {

                result = builder.where(selection, selectionArgs).query(db, projection, sortOrder);
                if (result != null) {
                    // Registers the request URI so that observers of this cursor hear later change
                    // notices.
                    result.setNotificationUri(getContext().getContentResolver(), uri);
                }
            }
        }
        return result;
    }

    /** @override */
    @Override
    public String getType(Uri uri) {
        // No MIME type is given for any URI.
        return null;
    }

    /** @override */
    @Override
    protected int doUpdate(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int affectRow = -1;
        /* 仅处理当前账号的请求 */
        String bduss = MessageContract.MessageInfo.getBduss(uri);
        if (isCurrentAccount(bduss)) {
            final int matchCode = URI_MATCHER.match(uri);
            SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
            final SelectionBuilder builder = buildTypedQuery(matchCode);
            if (builder != null && db != null) {
                affectRow = builder.where(selection, selectionArgs).update(db, values);
                // notifyUpdate also notifies the typed URI when the values carry message_type.
                notifyUpdate(uri, values);
            }
        }

        return affectRow;
    }

    /**
     * @category ContentProvider查询类型
     */
    private SelectionBuilder buildQuery(int matchCode) {
        // Each type code reads its view and the all-messages code reads message_info. Any other
        // code, close_database included, gives null.
        final SelectionBuilder builder = new SelectionBuilder();
        if (MATCH_SYSTEM_MESSAGES == matchCode) {
            return builder.table("v_system_message");
        }
        else if (MATCH_SHARE_MESSAGES == matchCode) {
            return builder.table("v_share_message");
        }
        else if (MATCH_FILE_MESSAGES == matchCode) {
            return builder.table("v_file_message");
        }
        else if (MATCH_MESSAGES == matchCode) {
            return builder.table("message_info");
        }
        else {
            return null;
        }
    }

    /**
     * @category ContentProvider查询类型
     */
    private SelectionBuilder buildTypedQuery(int matchCode) {
        SelectionBuilder builder = new SelectionBuilder();

        int msgType = 0;
        if (MATCH_SYSTEM_MESSAGES == matchCode) {
            msgType = 1;
        }
        else if (MATCH_SHARE_MESSAGES == matchCode) {
            msgType = 2;
        }
        else if (MATCH_FILE_MESSAGES == matchCode) {
            msgType = 3;
        }
        else {
            // Unlike buildQuery, every code other than the three types, including an unmatched
            // one, gets the whole message_info table without a filter.
            return builder.table("message_info");
        }

        // For example, the share code yields message_info WHERE message_type=? with the argument
        // 2, the same value the v_share_message view filters on.
        return builder.table("message_info").where("message_type=?", String.valueOf(msgType));
    }

    /**
     * 对于消息模块，可以不用判断是否需要通知
     */
    public boolean shouldNotify() {
        // Always true, so only suppressNotify can stop notifications.
        return true;
    }

    /**
     * @category 根据URI和Content Value的ID，发送ContentObserver通知<br/>
     *           URI不含is_notify参数或其值为true时，将通知ContentObserver
     * @override
     */
    @Override
    public void notifyInsert(Uri uri, ContentValues values) {
        boolean notify = false;

        String notifyParam = uri.getQueryParameter("is_notify");
        // A missing or empty is_notify means notify. Otherwise Boolean.parseBoolean decides, so
        // true in any letter case notifies while yes or 1 does not.
        notify = TextUtils.isEmpty(notifyParam) ? true : Boolean.parseBoolean(notifyParam);

        int uriCode = URI_MATCHER.match(uri);
        if (notify) {
            notifyChangeIfAllowed(getContext().getContentResolver(), uri);
        }
    }

    /**
     * @category 根据URI和Content Value的ID，发送ContentObserver通知</br>
     *           判断是否需要通知，若需要则最后通知
     * @override
     */
    @Override
    public void notifyUpdate(Uri uri, ContentValues values) {
        final int matchCode = URI_MATCHER.match(uri);
        final ContentResolver resolver = getContext().getContentResolver();

        /* 判断是否需要通知 */
        boolean consumed = notifyChangeIfAllowed(resolver, uri);
        // Typed notices follow only when the generic one was sent and the values carry
        // message_type. For example, 2 also notifies SHARE_URI, which has no bduss parameter.
        // Other values send nothing extra.
        if (consumed && values.containsKey("message_type")) {
            switch (values.getAsInteger("message_type")) {
                case 1:
                    resolver.notifyChange(MessageInfo.SYSTEM_URI, null, false);
                    break;
                case 2:
                    resolver.notifyChange(MessageInfo.SHARE_URI, null, false);
                    break;
                case 3:
                    resolver.notifyChange(MessageInfo.FILE_URI, null, false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * @category 根据URI，发送ContentObserver通知</br>
     *           判断是否需要通知，若需要则最后通知
     * @override
     */
    @Override
    public void notifyDelete(Uri uri) {
        final int matchCode = URI_MATCHER.match(uri);
        final ContentResolver resolver = getContext().getContentResolver();

        // Deletes send only the generic notice for the request URI.
        notifyChangeIfAllowed(resolver, uri);
    }

    private boolean notifyChangeIfAllowed(ContentResolver resolver, Uri uri) {
        boolean consumed = false;
        // Nothing is sent while suppressNotify is set. The return value tells notifyUpdate
        // whether the typed notices may follow.
        if (!suppressNotify.get() && shouldNotify()) {
            resolver.notifyChange(uri, null, false);
            consumed = true;
        }

        return consumed;
    }

    /** @override */
    @Override
    public int doBulkInsert(Uri uri, ContentValues[] values) {
        // Bulk inserts are refused; MessageDbOperations inserts through applyBatch instead.
        throw new UnsupportedOperationException();
    }

    /** @override */
    @Override
    protected void prepareDatabase(SQLiteDatabase db) {}

    /** @override */
    @Override
    protected boolean isTransactional() {
        return true;
    }

    /** @override */
    @Override
    protected boolean isCloseDatabaseUri(Uri uri) {
        // Query parameters do not affect matching, so any close_database URI under the authority
        // counts.
        return URI_MATCHER.match(uri) == MATCH_CLOSE_DATABASE;
    }

    /** @override */
    @Override
    protected BaseDatabaseHelper createDatabaseHelper() {
        // Each call replaces the static helper, whose file name comes from the account at that
        // moment.
        sDatabaseHelper = new MessageDatabaseHelper(getContext());
        return sDatabaseHelper;
    }

    /**
     * @category 判断是否是当前账号
     */
    private boolean isCurrentAccount(String bduss) {
        // The bduss parameter is compared with the account's user name, case-sensitively; an empty
        // or null value never matches.
        boolean ret = true;
        // 判断bduss是否为当前账号
        if (TextUtils.isEmpty(bduss) || !bduss.equals(AccountManager.getInstance().getUserName())) {
            ret = false;
        }

        return ret;
    }
}
