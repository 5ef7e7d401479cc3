/*
 * Runs 500 ms after a register-link click to refresh the login web view once scrolling has
 * started.
 */
package com.baidu.cloudenterprise.account;

class RegisterSpanDelayTask implements Runnable {
    final RegisterAccountSpan span;

    RegisterSpanDelayTask(RegisterAccountSpan span) {
        this.span = span;
    }

    @Override
    public void run() {
        span.fragment.mLoginView.refreshWebView();
    }
}
