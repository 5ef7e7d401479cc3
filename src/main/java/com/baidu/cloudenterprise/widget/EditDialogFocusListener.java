/*
 * When the watched view gains focus, the edit dialog's window is set to keep the soft keyboard
 * shown. Losing focus leaves the window's soft input mode unchanged.
 */
package com.baidu.cloudenterprise.widget;

import android.view.View;
import android.view.WindowManager;

// 获取焦点时弹出软键盘
class EditDialogFocusListener implements View.OnFocusChangeListener {
    final EditLoadingDialog dialog;

    EditDialogFocusListener(EditLoadingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            dialog.getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
