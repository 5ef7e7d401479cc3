/*
 * Persists and broadcasts the outcome of one download task, addressed by an account key and a row
 * id. onProgress writes the offset and rate only while the row is in state 104. onFailed turns an
 * error code into a state and an extra number, stores them, and broadcasts them with the task's
 * paths. onCompleted stores state 110, then reads the row back to broadcast success, hand the
 * remote path to DownloadFileRemover, and count statistics. It then either deletes a matching
 * smooth video task or adds a local file record.
 */
package com.baidu.cloudenterprise.transfer.transmitter.statuscallback.uploadtask;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.utils.FileType;
import com.baidu.cloudenterprise.base.utils.MessageDispatcher;
import com.baidu.cloudenterprise.cloudfile.storage.db.CloudFileUris;
import com.baidu.cloudenterprise.kernel.encode.Md5Util;
import com.baidu.cloudenterprise.kernel.mime.FileUtils;
import com.baidu.cloudenterprise.statistics.StatisticsReporter;
import com.baidu.cloudenterprise.transfer.report.TransferErrorReporter;
import com.baidu.cloudenterprise.transfer.storage.DownloadTaskStorage;
import com.baidu.cloudenterprise.transfer.storage.db.download.DownloadContract;
import com.baidu.cloudenterprise.transfer.transmitter.statuscallback.IStatusCallback;

import java.io.File;

public class DownloadStatusCallback implements IStatusCallback {
  private final int taskId;
  private final ContentResolver resolver;
  private final DownloadTaskStorage storage;
  /**
   * Reused by onProgress, which clears it first so that no column from an earlier call carries
   * over.
   */
  private final ContentValues contentValues;
  private final String taskKey;
  /**
   * Base tasks uri; onCompleted appends taskId to it to read a single row.
   */
  private final Uri taskUri;
  /**
   * State and progress updates go to this processing uri rather than to taskUri.
   */
  private final Uri taskUpdateUri;

  public DownloadStatusCallback(ContentResolver resolver,
                                String key, int taskId) {
    this.resolver = resolver;
    this.taskId = taskId;
    this.storage = new DownloadTaskStorage(key);
    this.taskKey = key;
    this.taskUri = DownloadContract.DownloadTasks.getTasksUri(key);
    this.taskUpdateUri = DownloadContract.DownloadTasks.getProcessingUri(taskKey);
    this.contentValues = new ContentValues();
  }

  @Override
  public void onFailed(int errorCode) {
    int state = 100;
    int extraNum = 0;

    final String errorLog = "onFailed:" + errorCode;

    // codes 101 to 103 keep state 100, all other codes set state 106
    switch (errorCode) {
      // Only 103 is echoed back as its own extra number; 101 and 102 leave the extra number at 0.
      case 103:
        extraNum = errorCode;
        break;
      case 101:
      case 102:
        // do nothing
        break;
      // Example: code 1000 stores state 106 with extra number 3, while an unlisted code such as
      // 500 stores 106 with 0.
      case 1000:
        extraNum = 3;
        state = 106;
        break;
      case 1004:
        extraNum = 7;
        state = 106;
        break;
      case -7:
        extraNum = 4;
        state = 106;
        break;
      case 31390:
      case 2234:
        extraNum = 6;
        state = 106;
        break;
      case 31244:
      case 31844:
        extraNum = 8;
        state = 106;
        break;
      case 31066:
        extraNum = 1;
        state = 106;
        break;
      default:
        state = 106;
        break;
    }

    storage.updateTaskStateAt(resolver, taskUpdateUri, taskId, state, extraNum);
    // Same row uri as the field taskUri with the id appended; this local name shadows the field.
    final Uri taskUri = ContentUris.withAppendedId(DownloadContract.DownloadTasks.getTasksUri(taskKey), taskId);
    // The broadcast runs after the state is stored, and nothing is sent if the row cannot be read.
    notifyTaskFailed(taskUri, state, extraNum);
  }

  @Override
  public void onCompleted(String resultMsg) {
    // State 110 is stored before anything else, so it remains even if the later lookups or side
    // effects fail.
    storage.updateTaskStateAt(resolver, taskUpdateUri, taskId, 110, 0);

    Cursor cursor = null;
    final Uri taskUri = ContentUris.withAppendedId(this.taskUri, taskId);

    // This query sits outside the try, so an exception thrown here reaches the caller. The column
    // indexes 0 to 4 used below follow this projection order.
    cursor = resolver.query(taskUri,
        new String[]{
            "local_url",
            "remote_url",
            "transmitter_type",
            "type",
            "owner_uk"
        },
        null, null, null);

    try {
      if (cursor != null && cursor.moveToFirst()) {
        // Reports the row's type column, index 3.
        TransferErrorReporter.report(cursor.getInt(3));

        String localUrl = cursor.getString(0);
        String transmitterType = cursor.getString(2);
        String remoteUrl = cursor.getString(1);
        long ownerUk = cursor.getLong(4);
        // Success is broadcast before DownloadFileRemover and the statistics run, so listeners are
        // notified even if those steps fail quietly.
        notifyTaskSucceeded(remoteUrl, localUrl);
        DownloadFileRemover fileRemover = new DownloadFileRemover(resolver);
        fileRemover.deleteFiles(remoteUrl, ownerUk);
        recordStatistics(localUrl, ownerUk, transmitterType);
        // transmitter_type is read as a string and compared with "1"; any other value, including
        // null, takes the file-record branch.
        if ("1".equals(transmitterType)) {
          // remove the matching smooth video task
          resolver.delete(DownloadContract.DownloadSmoothVideoTasks.getUriForBduss(taskKey),
              "local_url=?",
              new String[]{localUrl});
        } else {
          Cursor fileCursor = null;
          try {
            // record the local file only if the remote file is in the cloud file list
            fileCursor = resolver.query(new CloudFileUris(ownerUk).getFileUriWithName(taskKey, remoteUrl),
                new String[]{"_id"}, null, null, null);
            if (fileCursor != null) {
              if (fileCursor.moveToFirst()) {
                insertFileRecord(localUrl, remoteUrl, ownerUk);
              }
              // Returning here still runs both finally blocks, which close fileCursor and cursor.
              return;
            }
          } catch (IllegalStateException e) {

          } catch (SQLiteException e) {

          } finally {
            if (fileCursor != null)
              fileCursor.close();
          }
        }
      }
    } catch (Exception e) {
    } finally {
      if (cursor != null)
        cursor.close();
    }
  }

  @Override
  public int onProgress(long offset, long smoothRateKBps) {
    contentValues.clear();
    contentValues.put("offset_size", offset);
    if (smoothRateKBps >= 0) {
      contentValues.put("rate", smoothRateKBps);
    }
    return resolver.update(taskUpdateUri, contentValues,
        "_id=? AND state=?",
        new String[]{
            String.valueOf(taskId),
            String.valueOf(104)
        });
  }

  private void insertFileRecord(String localUrl, String remoteUrl, long ownerUk) {
    // The media scanner is notified about the file before its MD5 and modification time are
    // stored.
    scanMediaFile(BaseApplication.getContext(), localUrl);
    String bdstoken = Md5Util.fileMd5(localUrl);
    // File.lastModified yields 0 when the file does not exist, and that value is stored as is.
    storage.insertTaskFile(
        DownloadContract.DownloadTaskFiles.getUriForBduss(taskKey),
        resolver, remoteUrl,
        bdstoken, localUrl,
        new File(localUrl).lastModified(), ownerUk
    );
  }

  private void scanMediaFile(Context context, String url) {
    Uri fileUri = Uri.parse("file://" + url);
    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
    context.sendBroadcast(intent);
  }

  private void notifyTaskSucceeded(String remoteUrl, String readableLocalUrl) {
    Bundle bundle = new Bundle(2);
    bundle.putString("remote_url", remoteUrl);
    bundle.putString("local_url", readableLocalUrl);
    // Message 103 carries taskId and the state 110 just stored, together with both paths.
    MessageDispatcher.broadcastMessage(103,
        taskId, 110, bundle);
  }

  /**
   * Re-reads the urls from the row. If there is no row or the read fails, no message is sent, and
   * any exception is discarded.
   */
  private void notifyTaskFailed(Uri taskUri, int state, int extraNum) {
    Cursor cursor = resolver.query(taskUri,
        new String[]{
            "remote_url",
            "local_url"
        },
        null, null, null);

    if (cursor != null) {
      try {
        if (cursor.moveToFirst()) {
          String remoteUrl = cursor.getString(0);
          String readableLocalUrl = cursor.getString(1);
          final String logInfo = "remoteUrl:" + remoteUrl + ",localUrl:" + readableLocalUrl;
          Bundle bundle = new Bundle(3);
          bundle.putString("remote_url", remoteUrl);
          bundle.putString("local_url", readableLocalUrl);
          bundle.putInt("extra_info_num", extraNum);
          MessageDispatcher.broadcastMessage(103,
              taskId, state, bundle);
        }
      } catch (Exception e) {

      } finally {
        cursor.close();
      }
    }
  }

  /**
   * Counts download_file_count, then own versus shared by comparing owner_uk with the signed-in
   * uk. It then counts at most one category: the first match in the order image, video, document,
   * zip, music. Example: a.jpg from another user's uk counts download_file_count,
   * share_file_download_file_count and download_image_count.
   */
  private void recordStatistics(String localUrl, long owner_uk, String transType) {
    if (TextUtils.isEmpty(localUrl)) {
      return;
    }
    String suffix = FileUtils.getExtension(localUrl);
    StatisticsReporter.getInstance().record("download_file_count");
    if (owner_uk == AccountManager.getInstance().getUk()) {
      StatisticsReporter.getInstance().record("cloud_file_download_file_count");
    } else {
      StatisticsReporter.getInstance().record("share_file_download_file_count");
    }
    if (FileType.isImage(suffix)) {
      StatisticsReporter.getInstance().record("download_image_count");
    } else if (FileType.isVideo(suffix) || "1".equals(transType)) {
      StatisticsReporter.getInstance().record("download_video_count");
    } else if (FileType.isDocument(suffix)) {
      StatisticsReporter.getInstance().record("download_document_count");
    } else if (FileType.isZip(suffix)) {
      StatisticsReporter.getInstance().record("download_zip_count");
    } else if (FileType.isMusic(suffix)) {
      StatisticsReporter.getInstance().record("download_music_count");
    }
  }
}
