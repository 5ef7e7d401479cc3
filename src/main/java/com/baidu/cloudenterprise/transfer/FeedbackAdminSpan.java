/*
 * Clickable text span drawn underlined in the admin-notice color; a tap on it calls the fragment's
 * onFeedbackAdmin.
 */
package com.baidu.cloudenterprise.transfer;

import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.baidu.cloudenterprise.R;

class FeedbackAdminSpan extends ClickableSpan {
    final DownloadListFragment fragment;

    FeedbackAdminSpan(DownloadListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The base styling is applied first, so the color and underline set after it take effect.
        super.updateDrawState(ds);
        ds.setColor(ContextCompat.getColor(fragment.getContext(),
                R.color.speed_up_guide_notice_admin));
        ds.setUnderlineText(true);
    }

    @Override
    public void onClick(View widget) {
        fragment.onFeedbackAdmin();
    }
}
