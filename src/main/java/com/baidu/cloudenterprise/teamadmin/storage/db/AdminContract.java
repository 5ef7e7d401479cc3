package com.baidu.cloudenterprise.teamadmin.storage.db;

import android.net.Uri;
import android.provider.BaseColumns;

import com.baidu.cloudenterprise.base.storge.db.BaseContract;
import com.baidu.cloudenterprise.kernel.AppInfo;

public class AdminContract implements BaseContract {

    /**
     * The authority is the app package name plus ".teamadmin".
     */
    public static final String AUTHORITY = AppInfo.packageName + ".teamadmin";
    static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY).buildUpon().build();

    public static String getBduss(Uri uri) {
        // Returns null when absent; the provider then rejects the URI.
        return uri.getQueryParameter("bduss");
    }

    /**
     * Columns of member_list and search_member_list; adds nothing beyond the _ID and _COUNT of
     * BaseColumns.
     */
    public interface MemberColumns extends BaseColumns {
    }

    /**
     * Columns of invite_list; adds nothing beyond the _ID and _COUNT of BaseColumns.
     */
    public interface InviteesColumns extends BaseColumns {
    }

    /**
     * Columns the member picker tables share; adds nothing beyond the _ID and _COUNT of
     * BaseColumns.
     */
    public interface CommonShareMemberColumns extends BaseColumns {
    }

    /**
     * Columns of share_member_list; adds nothing to the common share member columns.
     */
    public interface ShareMemberColumns extends CommonShareMemberColumns {
    }

    /**
     * Columns of team_member; adds nothing to the common share member columns.
     */
    public interface TeamMemberColumns extends CommonShareMemberColumns {
    }
}
