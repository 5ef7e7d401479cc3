/*
 * Click listener that passes the clicked view to the fragment's showAction.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.view.View;

class FileListActionClickListener implements View.OnClickListener {

    final BaseFileListFragment fragment;

    FileListActionClickListener(BaseFileListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showAction(v);
    }

}
