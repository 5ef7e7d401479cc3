/*
 * Builds and runs the rename dialog for a file or folder. showRenameDialog sets up the shared
 * edit/loading dialog and caps the name's byte length by what the path leaves of 1024 bytes. It
 * also preselects the text and wires up RenameConfirmListener, which validates the name and either
 * enqueues the rename or calls showChangeCategoryDialog. Task results come back through
 * renameResultReceiver.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Selection;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.kernel.mime.FileUtils;
import com.baidu.cloudenterprise.widget.EditLoadingDialog;
import com.baidu.cloudenterprise.widget.LengthLimitedEditText;
import com.baidu.cloudenterprise.widget.dialog.BaseDialogBuilder;

/**
 * 重命名文件夹(文件)。
 * 
 */
public class RenameFolderDialog extends BaseFileDialog
{
    protected ResultReceiver resultReceiver = null;

    Dialog categoryDialog = null;

    /**
     * new Handler() binds to the looper of the constructing thread, so this dialog must be built
     * on a thread with a looper, such as the main thread.
     */
    final ResultReceiver renameResultReceiver = new RenameFolderHelper$1(this,
            new Handler());

    public RenameFolderDialog(Activity activity, ResultReceiver resultReceiver, String path,
            String name, long ownerUk)
    {
        this.activity = activity;
        this.resultReceiver = resultReceiver;
        this.path = path;
        this.name = name;
        this.ownerUk = ownerUk;
    }

    public void showRenameDialog(boolean isFolder)
    {
        // An existing loading dialog is reused; dismissLoadingDialog clears it once it closes.
        if (loadingDialog == null)
        {
            loadingDialog = EditLoadingDialog.build(activity);
        }

        loadingDialog.setTitle(R.string.rename_title);
        loadingDialog.setRightBtnText(R.string.ok);
        final Button rightBtn = loadingDialog.getRightBtn();
        // OK starts disabled; FolderNameLengthWatcher updates it as the text changes.
        rightBtn.setEnabled(false);
        final LengthLimitedEditText editText = loadingDialog.getEditText();

        // 把扩展名找出来
        final String extName = FileUtils.getExtension(name);

        loadingDialog.show();
        loadingDialog.setRightBtnOnClickListener(new RenameConfirmListener(this, editText, isFolder,
                extName));
        loadingDialog.setLeftBtnOnClickListener(new DialogDismissListener(this));

        // Example: a 900-byte path leaves 124 bytes, and a 0-byte path gives 1024, capped to 255;
        // a path of 1024 bytes or more closes the dialog with a toast.
        int limit = 1024 - pathByteLength;
        if (limit <= 0)
        {
            loadingDialog.dismiss(); // 路径名已经超出最大长度，不能重命名
            Toast.makeText(activity, R.string.create_folder_path_over_length, Toast.LENGTH_SHORT)
                    .show();
        }
        else
        {
            editText.setMaxByteLength(limit > 255 ? 255
                    : limit);
            editText.setHint(null);
            editText.setText(name);
            if (isFolder)
            {
                // Folders select the whole name; files select only the part before the extension,
                // so typing keeps the extension.
                Selection.selectAll(editText.getText());
            }
            else
            {
                editText.setSelection(0, FileUtils.getNameWithoutExtension(editText.getText().toString()).length());
            }

            // 根据输入内容更新确认按钮状态
            editText.setEditTextWatcher(new FolderNameLengthWatcher(this, rightBtn));
        }

    }

    final void showChangeCategoryDialog(String target)
    {
        BaseDialogBuilder builder = new BaseDialogBuilder();
        categoryDialog = builder.createDialog(activity, R.string.dialog_title_change_file_category,
                R.string.judge_category_content, R.string.ok, R.string.cancel);
        builder.setListener(new OperationDialogListener(this, builder, target));
        // With dismiss-on-click off, OperationDialogListener decides when the category dialog
        // closes.
        builder.setDismissOnClick(false);
        categoryDialog.show();
    }
}
