/*
 * Closes the feedback hot-list screen when its view is clicked, then asks for a slide-from-left /
 * slide-to-right transition using animation resources looked up by name.
 */
package com.baidu.ufosdk.ui;

import android.view.View;

import com.baidu.ufosdk.util.DensityUtil;

final class CloseActivityClickListener implements View.OnClickListener {
    final FeedbackHotActivity activity;

    CloseActivityClickListener(FeedbackHotActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // finish comes first because overridePendingTransition only affects the transition that
        // follows finish or startActivity.
        activity.finish();
        try {
            // Failures are swallowed, for example when either named animation can't be resolved,
            // so a click still closes the screen, just without the custom animation.
            activity.overridePendingTransition(DensityUtil.getAnimResId(activity.getApplicationContext(), "ufo_slide_in_from_left"), DensityUtil.getAnimResId(activity.getApplicationContext(), "ufo_slide_out_to_right"));
        } catch (Exception e) {
        }
    }
}
