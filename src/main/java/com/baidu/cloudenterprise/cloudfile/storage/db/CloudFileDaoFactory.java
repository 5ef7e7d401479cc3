package com.baidu.cloudenterprise.cloudfile.storage.db;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.sharefile.storage.db.ShareFileDao;

public class CloudFileDaoFactory {

  /**
   * An ownerUk equal to AccountManager's getUk() value selects the own-files DAO. Any
   * other value gets a share DAO bound to that owner.
   */
  public static CloudFileOperations createDao(String accountName, long ownerUk) {
    if (ownerUk == AccountManager.getInstance().getUk()) {
      return new CloudFileDao(accountName);
    } else {
      return new ShareFileDao(accountName, ownerUk);
    }
  }

  /**
   * The share DAO created here is not bound to any owner.
   */
  public static CloudFileOperations createDaoByShareFlag(String accountName, boolean isShareFile) {
    if (!isShareFile) {
      return new CloudFileDao(accountName);
    } else {
      return new ShareFileDao(accountName);
    }
  }
}
