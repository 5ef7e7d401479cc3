package com.baidu.cloudenterprise.message.storage.db;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

import com.baidu.cloudenterprise.base.storge.db.BaseContract;

/**
 * @category 数据库表结构协议
 */
public class MessageContract implements BaseContract {
    /**
     * authority name
     */
    public static final String AUTHORITY = DB_CONSTANT + ".message";

    /**
     * @category AUTHORITY Uri
     */
    public static final Uri CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY);

    /**
     * 消息表协议
     */
    public static class MessageInfo implements BaseColumns {
        /**
         * Content Uri of Message Info
         */
        public static final Uri MESSAGES_URI = CONTENT_URI.buildUpon().appendPath("messages").build();

        /**
         * Content Uri of System Message
         */
        public static final Uri SYSTEM_URI = MESSAGES_URI.buildUpon().appendPath("system").build();

        /**
         * Content Uri of Share Message
         */
        public static final Uri SHARE_URI = MESSAGES_URI.buildUpon().appendPath("share").build();

        /**
         * Content Uri of File Message
         */
        public static final Uri FILE_URI = MESSAGES_URI.buildUpon().appendPath("file").build();

        /**
         * 获取bduss参数
         */
        public static String getBduss(Uri uri) {
            // Returns null when the URI has no bduss parameter; the provider then ignores the
            // request.
            return uri.getQueryParameter("bduss");
        }

        /**
         * @category Build Uri of MessageInfo
         */
        public static Uri buildMessagesUri(String bduss) {
            // The value is encoded by appendQueryParameter, so getBduss returns it exactly as
            // given.
            return MESSAGES_URI.buildUpon().appendQueryParameter("bduss", bduss).build();
        }

        /**
         * @category Build Uri of SystemMessage
         */
        public static Uri buildSystemUri(String bduss) {
            return SYSTEM_URI.buildUpon().appendQueryParameter("bduss", bduss).build();
        }

        /**
         * @category Build Uri of ShareMessage
         */
        public static Uri buildShareUri(String bduss) {
            return SHARE_URI.buildUpon().appendQueryParameter("bduss", bduss).build();
        }

        /**
         * @category Build Uri of FileMessage
         */
        public static Uri buildFileUri(String bduss) {
            return FILE_URI.buildUpon().appendQueryParameter("bduss", bduss).build();
        }

        /**
         * @category Build Uri by MsgType
         */
        public static Uri buildUriByType(int msgType, String bduss) {
            // Type 1 is system, 2 share and 3 file, the same message_type values the views and
            // MessageProvider.buildTypedQuery use. Any other type, including 0, gives the URI for
            // all messages.
            Uri uri;
            switch (msgType) {
                case 1:
                    uri = buildSystemUri(bduss);
                    break;
                case 2:
                    uri = buildShareUri(bduss);
                    break;
                case 3:
                    uri = buildFileUri(bduss);
                    break;
                default:
                    uri = buildMessagesUri(bduss);
                    break;
            }

            return uri;
        }

        /**
         * @category 数据库查询protocol
         */
        public interface MessageInfoQuery {
            /**
             * Projection of MessageInfo
             */
            String[] PROJECTION = {
                    "_id",
                    "message_id",
                    "message_ctime",
                    "message_is_read",
                    "notice_content",
                    "normal_click_position",
                    "normal_click_length",
                    "share_path", "share_owner_uk",
                    "action_url", "notice_title"};
        }
    }
}
