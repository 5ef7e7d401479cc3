/*
 * Builds team_members URIs for an account, optionally scoped to a parent path and an oper, and
 * reads those values back out for the provider.
 */
package com.baidu.cloudenterprise.teamadmin.storage.db;

import android.net.Uri;

public class TeamMembers implements AdminContract.TeamMemberColumns {

    private static final Uri teamMembersUri = AdminContract.BASE_URI.buildUpon().appendPath("team_members").build();

    public static Uri buildUri(String account) {
        return teamMembersUri.buildUpon()
                .appendQueryParameter("bduss", account)
                .build();
    }

    /**
     * The path is encoded by Uri.encode and then again by appendPath, so '/a/b' travels as
     * %252Fa%252Fb in a single segment. getPathSegments undoes one layer and getParentPath's
     * Uri.decode the other, giving back '/a/b'.
     */
    public static Uri buildParentPathUri(String parentPath, String account) {
        return teamMembersUri.buildUpon()
                .appendPath("parent_path")
                .appendPath(Uri.encode(parentPath))
                .appendQueryParameter("bduss", account)
                .build();
    }

    public static Uri buildParentPathUriNoNotify(String parentPath, String account) {
        return teamMembersUri.buildUpon()
                .appendPath("parent_path")
                .appendPath(Uri.encode(parentPath))
                .appendQueryParameter("bduss", account)
                .appendQueryParameter("is_notify", String.valueOf(false))
                .build();
    }

    public static Uri buildOperaUri(String parentPath, int oper, String account) {
        return teamMembersUri.buildUpon()
                .appendPath("parent_path")
                .appendPath(Uri.encode(parentPath))
                .appendPath("opera")
                .appendPath(Uri.encode(String.valueOf(oper)))
                .appendQueryParameter("bduss", account)
                .build();
    }

    /**
     * Segment 2 in both parent-path forms: team_members, parent_path, then the path.
     */
    public static String getParentPath(Uri uri) {
        return Uri.decode(uri.getPathSegments().get(2));
    }

    /**
     * Segment 4 follows opera; Integer.valueOf throws NumberFormatException on a non-numeric
     * segment.
     */
    public static int getOperaId(Uri uri) {
        return Integer.valueOf(uri.getPathSegments().get(4));
    }

}
