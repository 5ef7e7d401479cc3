/*
 * Builds the members URI for an account; it sets no is_notify, so writes through it notify unless
 * suppressNotify is set.
 */
package com.baidu.cloudenterprise.teamadmin.storage.db;

import android.net.Uri;

public class Members implements AdminContract.MemberColumns {

    private static final Uri membersUri = AdminContract.BASE_URI.buildUpon().appendPath("members").build();

    public static Uri buildUri(String account) {
        return membersUri.buildUpon()
                .appendQueryParameter("bduss", account)
                .build();
    }

}
