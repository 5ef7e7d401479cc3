/*
 * Builds the account-scoped invitees URI and holds the status filter applied to invitation rows.
 */
package com.baidu.cloudenterprise.teamadmin.storage.db;

import android.net.Uri;

public class Invitees implements AdminContract.InviteesColumns {

    private static final Uri inviteesUri = AdminContract.BASE_URI.buildUpon().appendPath("invitees").build();

    public static Uri buildUri(String account) {
        // Always sets is_notify=true, so writes notify unless suppressNotify is set.
        return inviteesUri.buildUpon()
                .appendQueryParameter("bduss", account)
                .appendQueryParameter("is_notify", String.valueOf(true))
                .build();
    }
    /**
     * 邀请记录需要显示的状态
     */
    public static final int[] statuses = new int[]{0, 1, 2};
    /**
     * Built from the array once, when the class loads: status IN (0,1,2). Later changes to the
     * array's elements do not alter this string.
     */
    public static final String statusSelection = "status IN (" + statuses[0] + "," + statuses[1] + "," + statuses[2] + ")";
}
