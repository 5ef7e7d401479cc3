/*
 * Click listener that asks the share settings activity to load its shared users on each click.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.view.View;

class ShareUsersClickListener implements View.OnClickListener {
    final ShareDirSettingsActivity activity;
    
    ShareUsersClickListener(final ShareDirSettingsActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        activity.getSharedUsers();
    }
}
