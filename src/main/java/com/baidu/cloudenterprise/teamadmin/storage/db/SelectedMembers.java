/*
 * Builds the selected_members URI for an account, with or without an explicit is_notify flag.
 */
package com.baidu.cloudenterprise.teamadmin.storage.db;

import android.net.Uri;

public class SelectedMembers implements AdminContract.CommonShareMemberColumns {

    private static final Uri selectedMembersUri = AdminContract.BASE_URI.buildUpon().appendPath("selected_members").build();

    public static Uri buildUri(String account) {
        return selectedMembersUri.buildUpon()
                .appendQueryParameter("bduss", account)
                .build();
    }

    /**
     * isNotity false silences notifications for writes through this URI; true and buildUri both
     * notify unless suppressNotify is set.
     */
    public static Uri buildUriWithNotify(String account, boolean isNotity) {
        return selectedMembersUri.buildUpon()
                .appendQueryParameter("bduss", account)
                .appendQueryParameter("is_notify", String.valueOf(isNotity))
                .build();
    }
}
