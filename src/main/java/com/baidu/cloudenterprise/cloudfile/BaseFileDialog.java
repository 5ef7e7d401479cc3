/*
 * Shared base for file dialogs such as rename. Subclasses fill in the host activity, target path,
 * current name, owner id and the byte length of the containing path. They then use the helpers
 * here to validate a new name, hide the keyboard, show an error dialog and close the edit/loading
 * dialog. These fields are the state that those helpers and the subclass listeners read.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.constant.AccountErrorCode;
import com.baidu.cloudenterprise.base.api.ErrorCode;
import com.baidu.cloudenterprise.widget.EditLoadingDialog;
import com.baidu.cloudenterprise.widget.dialog.BaseDialogBuilder;

import java.util.regex.Pattern;

/**
 * 文件相关对话框(如重命名)的基类。 提供基本的方法以及字段
 * 
 */
abstract class BaseFileDialog implements AccountErrorCode, ErrorCode
{
    // 合法性判断：名字不能包含下列字符：|:<>/\"?*
    private static final Pattern validNamePattern = Pattern.compile("[^|:<>\\*\\?/\\\\\"]+");

    protected Activity activity = null;
    protected EditLoadingDialog loadingDialog = null;
    protected String path = null;
    protected String name = null;

    protected Dialog dialog;

    protected long ownerUk;

    /**
     * Byte length of the containing path; the rename code subtracts it from a 1024-byte limit.
     */
    protected int pathByteLength = 0;

    /**
     * 隐藏键盘
     * 
     * @param editView
     *            输入框
     */
    protected void hideKeyboard(final EditText editView)
    {
        // Needs activity to be set before it is called.
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editView.getWindowToken(), 0);
    }

    /**
     * 判断文件名是否合法
     * 
     * @param edit
     *            用户输入的文件名
     * @return 是否合法
     */
    protected boolean isValidName(final String edit)
    {
        // 不能是null,不能begin with '.'
        if (edit == null || edit.startsWith("."))
        {
            return false;
        }

        // matches() needs the whole string to be one or more characters, none of them from the
        // excluded set, so an empty name fails, "a:b" fails and "report.doc" passes.
        return validNamePattern.matcher(edit).matches();
    }

    /**
     * 显示一个错误的对话框
     * 
     * @param errorId
     *            错误信息id
     * @param titleId
     *            对话框的标题id
     */
    protected void showErrorDialog(final int errorId, final int titleId)
    {
        // A new error dialog is built only when none is showing, so repeated failures do not stack
        // dialogs.
        if (dialog == null || !dialog.isShowing())
        {
            dialog = new BaseDialogBuilder().createDialog(activity, titleId, errorId,
                    R.string.ok, -1);
        }
    }

    protected void dismissLoadingDialog()
    {
        if (loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
            // Cleared so that a later showRenameDialog builds a new one; a dialog that is not
            // showing is kept as it is.
            loadingDialog = null;
        }
    }
}
