/*
 * A clickable span that renders underlined in the admin-notice color. On tap it calls
 * onFeedbackAdmin on the guide view's probationary listener, looked up through the guide view at
 * click time.
 */
package com.baidu.cloudenterprise.widget;

import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.baidu.cloudenterprise.R;

class AdminFeedbackSpanThree extends ClickableSpan {
    final ProbationaryGuideView guideView;

    AdminFeedbackSpanThree(ProbationaryGuideView guideView) {
        this.guideView = guideView;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The super call sets the standard link color and underline, and the color is then
        // replaced below.
        super.updateDrawState(ds);
        ds.setColor(ContextCompat.getColor(guideView.mContext, R.color
                .speed_up_guide_notice_admin));
        ds.setUnderlineText(true);
    }

    @Override
    public void onClick(View widget) {
        // If the listener is unset, the click is ignored.
        if (null != guideView.mOnProbationaryListener) {
            guideView.mOnProbationaryListener.onFeedbackAdmin();
        }
    }
}
