/*
 * Builds the share_members URI for an account, always with is_notify=true, and tests whether an
 * oper code equals 1.
 */
package com.baidu.cloudenterprise.teamadmin.storage.db;

import android.net.Uri;

public class ShareMembers implements AdminContract.ShareMemberColumns {

    private static final Uri shareMembersUri = AdminContract.BASE_URI.buildUpon().appendPath("share_members").build();

    /**
     * Only the value 1 gives true; every other code, including 0, gives false.
     */
    public static boolean isAddOperation(int oper) {
        return oper == 1;
    }

    public static Uri buildUri(String account) {
        return shareMembersUri.buildUpon()
                .appendQueryParameter("bduss", account)
                .appendQueryParameter("is_notify", String.valueOf(true))
                .build();
    }
}
