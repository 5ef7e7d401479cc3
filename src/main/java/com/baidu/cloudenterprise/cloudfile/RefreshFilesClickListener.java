/*
 * Click listener that asks the file list fragment to reload its files on each click.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.view.View;

class RefreshFilesClickListener implements View.OnClickListener {
    final BaseFileListFragment fragment;
    
    RefreshFilesClickListener(final BaseFileListFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onClick(View view) {
        fragment.refreshFiles();
    }
}
