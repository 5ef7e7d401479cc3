/*
 * Builds search URIs under CloudFileContract.CONTENT_URI plus search: one for results and a
 * histories child for past queries. Each is tagged with the account in a bduss query parameter,
 * and searchUri is built once and then extended through buildUpon on each call.
 */
package com.baidu.cloudenterprise.cloudfile.storage.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class SearchUris implements BaseColumns, CloudFileContract.FilesColumns {
  private final static Uri searchUri = CloudFileContract.CONTENT_URI.buildUpon().appendPath("search").build();

  public static Uri getSearchUri(String bduss) {
    return searchUri.buildUpon().appendQueryParameter("bduss", bduss).build();
  }

  public static Uri getSearchHistoriesUri(String accountName) {
    return searchUri.buildUpon().appendPath("histories").
            appendQueryParameter("bduss", accountName).build();
  }
}
