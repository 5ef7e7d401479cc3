package com.baidu.cloudenterprise.teamadmin;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.widget.ToastUtils;

/**
 * Watches the per-member quota field of GenInviteLinkFragment: warns about a zero quota or one
 * above the space left while typing, and in modify mode enables the save button once the quota
 * is changed to a usable value.
 */
class QuotaTextWatcher implements TextWatcher {
    final GenInviteLinkFragment fragment;

    QuotaTextWatcher(GenInviteLinkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // These toasts only warn while typing. The blocking check is in getQuotaSize.
        if (!TextUtils.isEmpty(s.toString()) && Integer.valueOf(s.toString()) == 0) {
            ToastUtils.showToast(R.string.illegal_zero_quota_size);
        }

        if (!TextUtils.isEmpty(s.toString())
                && Integer.valueOf(s.toString()) > fragment.mAvailableQuota) {
            ToastUtils.showToast(R.string.illegal_quota_over_last);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only in modify mode does an edit update the save button. In create mode the button is
        // left alone.
        if (fragment.getArguments().getBoolean(GenInviteLinkFragment.EXTRA_MODIFY_LINK_FLAG)) {
            // Empty text counts as 0, which leaves the button in its pressed look.
            int inputQuotaSize = 0;
            if (!TextUtils.isEmpty(s.toString())) {
                inputQuotaSize = Integer.valueOf(s.toString());
            }

            if (inputQuotaSize < fragment.mAvailableQuota) {
                if (inputQuotaSize != 0) {
                    fragment.mGenLinkButton.setPressed(false);
                    fragment.mGenLinkButton.setEnabled(true);
                } else {
                    fragment.mGenLinkButton.setPressed(true);
                }
            } else if (inputQuotaSize == fragment.mAvailableQuota) {
                fragment.mGenLinkButton.setPressed(true);
            }
        }
    }
}
