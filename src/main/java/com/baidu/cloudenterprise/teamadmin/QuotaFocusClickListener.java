package com.baidu.cloudenterprise.teamadmin;

import android.view.View;

class QuotaFocusClickListener implements View.OnClickListener {
    final ModifyMemberInfoActivity activity;

    QuotaFocusClickListener(ModifyMemberInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // focus the quota field and move the cursor to its end
        activity.mQuota.requestFocus();
        // The keyboard is shown after requestFocus, so it attaches to the quota field and not to
        // the view that had focus before.
        activity.showSoftKeyboard();
        activity.mQuota
                .setSelection(activity.mQuota.getText().toString().length());
    }
}
