/*
 * Retries loading the URL captured when the listener was made; BaseWebViewFragment attaches it to
 * its empty view's refresh action.
 */
package com.baidu.cloudenterprise.base.webview;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    final BaseWebViewFragment fragment;
    final String url;
    RefreshClickListener(BaseWebViewFragment fragment, String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        // load adds the parameters again and rebuilds the config, so a retry runs the same steps
        // as the first load.
        fragment.load(url);
    }
}
