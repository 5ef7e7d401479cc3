/*
 * Underlined white link at the end of the guide text. A click switches the login web view to quick
 * registration and scrolls to the login page. It then refreshes the web view 500 ms later through
 * RegisterSpanDelayTask.
 */
package com.baidu.cloudenterprise.account;

import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.statistics.StatisticsReporter;

class RegisterAccountSpan extends ClickableSpan {
    final UserGuideFragment fragment;

    RegisterAccountSpan(UserGuideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(true);
        ds.setColor(ContextCompat.getColor(fragment.getContext(), R.color.white));
    }

    @Override
    public void onClick(View widget) {
        // Ignored while the login page is already showing, so taps there neither reload the page
        // nor record another click.
        if (fragment.mLoginPos != fragment.mViewPagerManager.getCurrentShowItemPos()) {
            fragment.mLoginView.setQuickRegMode(true);
            fragment.mLoginView.loadQuickRegPage();
            fragment.mViewPagerManager.scroll2Positon(fragment.mLoginPos);
            StatisticsReporter.getInstance().record("register_account_click");
            fragment.mHandler.postDelayed(new RegisterSpanDelayTask(this),
                    500L);
        }
    }
}
