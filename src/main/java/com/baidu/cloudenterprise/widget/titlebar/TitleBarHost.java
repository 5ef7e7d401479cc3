/*
 * When edit mode is shown, hides the host TitleBarView's normal view; a false notice changes
 * nothing.
 */
package com.baidu.cloudenterprise.widget.titlebar;

import android.view.View;

class TitleBarHost implements EditModeLayout.EditModeLayoutVisibleListener {
    final TitleBarView titleBarHost;

    TitleBarHost(TitleBarView host) {
        titleBarHost = host;
    }

    @Override
    public void onVisibilityChanged(boolean visibility) {
        if (visibility) {
            titleBarHost.getNormalView().setVisibility(View.GONE);
        }
    }
}
