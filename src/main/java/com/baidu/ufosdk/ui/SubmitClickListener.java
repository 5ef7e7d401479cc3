/*
 * Handles the button that loads the hot list, acting only when NetworkUtil.isFastClick returns
 * false. It first shows the loading view. It then checks the network type string: if it contains
 * neither "UNKNOWN" nor "NONE", it calls the activity's requestData and shows the content view.
 * Otherwise it hides the loading view again, fills in the no-network text and shows the no-network
 * view.
 */
package com.baidu.ufosdk.ui;

import android.view.View;

import com.baidu.ufosdk.info.NetworkType;
import com.baidu.ufosdk.util.DensityUtil;
import com.baidu.ufosdk.util.NetworkUtil;

final class SubmitClickListener implements View.OnClickListener {
    final FeedbackHotActivity activity;

    SubmitClickListener(FeedbackHotActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // When isFastClick returns true, the click is ignored completely, and no view changes.
        if (!NetworkUtil.isFastClick()) {
            // Loading is shown before the network check, so in the offline branch it is turned
            // back off.
            activity.loadingView.setVisibility(View.VISIBLE);
            activity.noNetworkView.setVisibility(View.GONE);
            // getNetworkType is called twice with the same context. A type containing either
            // marker word counts as offline.
            if (!NetworkType
                    .getNetworkType(activity.getApplicationContext()).contains(
                            "UNKNOWN")
                    && !NetworkType.getNetworkType(
                    activity.getApplicationContext()).contains(
                    "NONE")) {
                activity.requestData();

                activity.noNetworkView.setVisibility(View.GONE);
                activity.contentView.setVisibility(View.VISIBLE);
            } else {
                activity.loadingView.setVisibility(View.GONE);
                // Fills activity.noNetworkText with the message before the no-network view is
                // shown.
                DensityUtil.applyNoNetworkText(
                        activity.getApplicationContext(),
                        activity.noNetworkText);

                activity.noNetworkView.setVisibility(View.VISIBLE);
            }
        }

    }
}
