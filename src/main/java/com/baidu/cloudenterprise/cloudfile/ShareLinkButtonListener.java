/*
 * The button's role depends on its current text. While it reads the get-link string, a click
 * enters loading mode and fetches the link and password; otherwise it opens the share popup menu
 * anchored on it.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.view.View;

import com.baidu.cloudenterprise.R;

class ShareLinkButtonListener implements View.OnClickListener {
    final ShareLinkActivity activity;
    
    ShareLinkButtonListener(final ShareLinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.mCopyLink.getText().equals(activity.getResources().getString(R.string.get_share_link))) {
            activity.switch2LoadingMode();
            activity.getLinkAndPass();
        } else {
            activity.showShareItemPopupMenu(activity.mCopyLink);
        }
    }
}
