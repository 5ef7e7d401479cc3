/*
 * Lets the path picker's new-folder button call createDirectory on the activity.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.view.View;

class CreateDirectoryClickListener implements View.OnClickListener {

    final PickFilePathActivity activity;

    CreateDirectoryClickListener(PickFilePathActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // 创建文件夹
        activity.createDirectory();
    }

}
