/*
 * Resets one account's local storage on the background thread that
 * AccountLogoutHelper.resetAccountData starts after the account logout. It receives the user name
 * that was read before logout2 ran and passes it as the uid to each per-account store. It then
 * calls the reset, clear and close methods of the team member, cloud file, share file, download,
 * upload, message and video record stores one after another.
 */
package com.baidu.cloudenterprise.account;

import android.content.Context;

import com.baidu.cloudenterprise.cloudfile.storage.db.CloudFileDao;
import com.baidu.cloudenterprise.message.storage.db.MessageDbOperations;
import com.baidu.cloudenterprise.preview.video.db.VideoRecordStore;
import com.baidu.cloudenterprise.sharefile.storage.db.ShareFileDao;
import com.baidu.cloudenterprise.teamadmin.storage.db.TeamMemberDb;
import com.baidu.cloudenterprise.transfer.storage.DownloadTaskStorage;
import com.baidu.cloudenterprise.transfer.storage.UploadTaskStorage;

class AccountDataResetTask implements Runnable {
    final AccountLogoutHelper owner;
    final String uid;
    final Context context;

    AccountDataResetTask(AccountLogoutHelper owner,String uid,
                                Context context) {
        this.owner = owner;
        this.uid = uid;
        this.context = context;
    }

    // 清理该账号的本地存储
    @Override
    public void run() {
        // All steps share one try block, so an exception in any step skips every later step and is
        // swallowed instead of ending the thread.
        try{
            new TeamMemberDb(uid).invalidateMembers(context);
            CloudFileDao mCloudFileDao = new CloudFileDao(uid);
            mCloudFileDao.clearSearchFiles(context);
            ShareFileDao mShareFileDao = new ShareFileDao(uid);
            mShareFileDao.resetAll(context);
            DownloadTaskStorage downloadTaskStorage =new DownloadTaskStorage(uid);
            downloadTaskStorage.resetDownloadTaskIds(context);
            downloadTaskStorage.resetPreviewTaskIds(context);
            UploadTaskStorage uploadTaskStorage =new UploadTaskStorage(uid);
            uploadTaskStorage.resetUploadTaskIds(context);
            new MessageDbOperations(uid).closeDatabase(context);
            new VideoRecordStore(uid).closeDatabase(context);
        }catch (Exception e){
            String message = "resetAccountInfo error:"+e.toString();
        }

    }
}
