/*
 * TimerTask that brings up the soft keyboard for the given password field when its Timer fires;
 * run executes on the Timer's thread, not the caller's.
 */
package com.baidu.cloudenterprise.preview.cloudunzip;

import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.TimerTask;

class UnzipKeyboardShowTask extends TimerTask {
    final UnzipShowDialogActivity activity;
    final EditText inputField;

    UnzipKeyboardShowTask(UnzipShowDialogActivity activity, EditText pwdEditText) {
        this.activity = activity;
        inputField = pwdEditText;
    }

    @Override
    public void run() {
        // "input_method" is the value of Context.INPUT_METHOD_SERVICE, and flag 0 requests the
        // keyboard with no extra options.
        InputMethodManager inputmethodmanager = (InputMethodManager)inputField.getContext().getSystemService("input_method");
        inputmethodmanager.showSoftInput(inputField, 0);
    }
}
