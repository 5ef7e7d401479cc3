/*
 * Builds the account-scoped URIs for the search member list and for the picker query that joins it
 * with selection and share state.
 */
package com.baidu.cloudenterprise.teamadmin.storage.db;

import android.net.Uri;

public class SearchMembers implements AdminContract.MemberColumns {

    private static final Uri searchMembersUri = AdminContract.BASE_URI.buildUpon().appendPath("search_members").build();

    public static Uri buildUri(String account) {
        return searchMembersUri.buildUpon()
                .appendQueryParameter("bduss", account)
                .build();
    }

    /**
     * Passing false makes writes through this URI skip listener notification.
     */
    public static Uri buildUriWithNotify(String account, boolean isNotity) {
        return searchMembersUri.buildUpon()
                .appendQueryParameter("bduss", account)
                .appendQueryParameter("is_notify", String.valueOf(isNotity))
                .build();
    }

    /**
     * appendEncodedPath adds the oper unchanged; for example, oper 3 gives
     * pick_search_members/3?bduss=..., which the provider reads back from segment 1.
     */
    public static Uri buildPickUri(String account, int oper) {
        return AdminContract.BASE_URI.buildUpon()
                .appendEncodedPath("pick_search_members")
                .appendEncodedPath(String.valueOf(oper))
                .appendQueryParameter("bduss", account)
                .build();
    }
}
