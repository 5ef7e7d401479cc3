/*
 * Toggles the share password controls. Checked enables the random password field, its create
 * button and the parent layout, and shows the create item. Unchecked disables them and hides the
 * item. turnToGetLink follows in both cases.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.view.View;

import com.baidu.cloudenterprise.widget.BaseSettingsItemView.OnCheckBoxChanged;

class SharePassCheckListener implements OnCheckBoxChanged {
    final ShareLinkActivity activity;
    
    SharePassCheckListener(final ShareLinkActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onCheckedChanged(boolean isChecked) {
        if (isChecked) {
            activity.mRandomPass.setEnabled(true);
            activity.mCreateRandomPass.setEnabled(true);
            activity.createPassParentLayout.setEnabled(true);
            activity.mCreatePassItem.setVisibility(View.VISIBLE);
        } else {
            activity.createPassParentLayout.setEnabled(false);
            activity.mRandomPass.setEnabled(false);
            activity.mCreateRandomPass.setEnabled(false);
            // Only the unchecked branch touches the copy-link button; the checked branch leaves it
            // as it was.
            activity.mCopyLink.setEnabled(true);
            activity.mCreatePassItem.setVisibility(View.GONE);
        }
        
        activity.turnToGetLink();
    }
}
