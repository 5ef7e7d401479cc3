/*
 * Enforces a display-width limit on the edit dialog's input as the text changes. onTextChanged
 * enables or disables the confirm button, colors the counter, and shows the width as half-units
 * over half the limit. afterTextChanged then clears input that is only whitespace, or trims
 * trailing characters while the width exceeds the limit.
 */
package com.baidu.cloudenterprise.widget;

import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.kernel.util.StringUtil;

/**
 *监听输入框文字变化，限制输入长度
 */
class InputLimitWatcher implements TextWatcher {
    final EditLoadingDialog dialog;
    final int maxLength;

    InputLimitWatcher(EditLoadingDialog dialog, int maxLength) {
        this.dialog = dialog;
        this.maxLength = maxLength;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int fetchCharNumber = StringUtil.getDisplayWidth(s.toString());

        // 允许为空或输入不为空时“确定”可用
        dialog.mRightBtn.setEnabled(dialog.mAcceptEmpty || !TextUtils.isEmpty(s));

        if (fetchCharNumber > maxLength) {
            dialog.mInputNumText.setTextColor(ContextCompat.getColor(dialog
                    .getContext(), R.color.red));
        }else {
            dialog.mInputNumText.setTextColor(ContextCompat.getColor(dialog
                    .getContext(), R.color.black_main));
        }
        // +1 消除奇数时作为整数而舍弃的一个字符
        dialog.mInputNumText.setText((fetchCharNumber+1)/2 + "/" + maxLength/2);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String str = s.toString();
        // Whitespace-only input is wiped, so blank text never stays in the field.
        if (TextUtils.isEmpty(str.trim())) {
            s.clear();
        } else {
            int fetchCharNumber = StringUtil.getDisplayWidth(str);
            String debugInfo = "fetchCharNumber:" + fetchCharNumber + ",length:"
                    + maxLength;
            // diff is the overshoot in width. Above 4, it deletes diff/2 trailing chars at once
            // (width 30 against a limit of 20 removes 5); otherwise it deletes one. Each deletion
            // calls this method again, so trimming repeats until the text fits.
            int diff = fetchCharNumber - maxLength;
            if (diff > 4) {
                s.delete(s.length() - diff / 2, s.length());
            } else if (diff > 0) {
                s.delete(s.length() - 1, s.length());
            }
        }

    }
}
