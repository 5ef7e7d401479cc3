package com.baidu.cloudenterprise.transfer.storage.db.upload;

import android.net.Uri;

import com.baidu.cloudenterprise.base.storge.db.BaseContract;

public class UploadTaskContract implements BaseContract {

    public static final String authority =  DB_CONSTANT + ".upload";

    /**
     * Root of every provider path; the matcher expects paths under transfer/.
     */
    public static final Uri contentUri = Uri.parse("content://" + UploadTaskContract.authority + "/transfer");
}
