/*
 * Picks the content URI for a file owner. When the stored ownerUk equals AccountManager's current
 * getUk(), it returns the own-files URIs from FileUris; otherwise it returns ShareFileUris URIs
 * scoped to that owner. The comparison is made on each call, not at construction.
 */
package com.baidu.cloudenterprise.cloudfile.storage.db;

import android.net.Uri;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.sharefile.storage.db.ShareFileUris;

/**
 * 根据文件所有者选择自己的文件URI或分享文件URI
 */
public class CloudFileUris {
  private long ownerUk;

  public CloudFileUris(long ownerUk) {
    this.ownerUk = ownerUk;
  }

  public Uri getFileUri(String accountName) {
    if (ownerUk == AccountManager.getInstance().getUk()) {
      return FileUris.buildFilesUri(accountName);
    } else {
      return ShareFileUris.ownerFilesUri(ownerUk, accountName);
    }
  }

  public Uri getFileUriWithName(String accountName, String name) {
    if (ownerUk == AccountManager.getInstance().getUk()) {
      return FileUris.buildServerPathUri(name, accountName);
    } else {
      return ShareFileUris.serverPathFilesUri(ownerUk, name, accountName);
    }
  }
}
