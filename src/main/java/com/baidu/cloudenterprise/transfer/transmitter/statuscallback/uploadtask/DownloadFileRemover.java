/*
 * Collects the fid values of cloud file rows that match a remote path for an owner and the
 * signed-in user. It then passes that list to TransferApi.writeDownload, using the current
 * account's user name, stoken and company id. Lookup and API errors are swallowed, so callers get
 * no result either way.
 */
package com.baidu.cloudenterprise.transfer.transmitter.statuscallback.uploadtask;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.cloudfile.storage.db.CloudFileUris;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.transfer.io.TransferApi;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;

import org.json.JSONException;

public class DownloadFileRemover {
  private final ContentResolver resolver;

  public DownloadFileRemover(ContentResolver resolver) {
    this.resolver = resolver;
  }

  public void deleteFiles(String remoteUrl, long ownerUk) {
    // An empty or null path causes no lookup and no API call.
    if (TextUtils.isEmpty(remoteUrl)) {
      return;
    }

    Cursor cursor = null;
    ArrayList<Long> fidList = new ArrayList<Long>();
    try {
      cursor = resolver.query(new CloudFileUris(ownerUk).getFileUriWithName(AccountManager.getInstance().getUserName(), remoteUrl),
          new String[]{"fid"}, null, null, null);
      // A null cursor returns before any API call. A lookup that throws, by contrast, still falls
      // through and sends whatever ids were read, possibly none.
      if (cursor == null) {
        return;
      }
      if (cursor.moveToFirst()) {
        do {
          fidList.add(cursor.getLong(0));
        } while (cursor.moveToNext());
      }
    } catch (IllegalStateException e) {

    } catch (SQLiteException e) {

    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    deleteFileIds(fidList);
  }

  /**
   * Each listed exception is discarded without logging.
   */
  private void deleteFileIds(ArrayList<Long> fidList) {
    try {
      new TransferApi(AccountManager.getInstance().getUserName(), AccountManager.getInstance().getStoken(), AccountManager.getInstance().getCompanyId())
          .writeDownload(fidList);
    } catch (KeyManagementException e) {
    } catch (UnrecoverableKeyException e) {
    } catch (NoSuchAlgorithmException e) {
    } catch (KeyStoreException e) {
    } catch (IOException e) {
    } catch (JSONException e) {
    } catch (RemoteException e) {
    }
  }
}
