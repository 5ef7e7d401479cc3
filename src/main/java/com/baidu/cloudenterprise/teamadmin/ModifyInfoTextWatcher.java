package com.baidu.cloudenterprise.teamadmin;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the edit fields of ModifyMemberInfoActivity and enables the title bar's finish button
 * only while the texts differ from the member's stored details.
 */
class ModifyInfoTextWatcher implements TextWatcher {
    final ModifyMemberInfoActivity activity;

    ModifyInfoTextWatcher(ModifyMemberInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.mTitleBar.setRightEnable(activity.isInfoModified());
    }
}
