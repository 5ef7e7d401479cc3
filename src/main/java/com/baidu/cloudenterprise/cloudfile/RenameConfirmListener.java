/*
 * Handles the OK button of the rename dialog. It checks the typed name's byte length against the
 * path limit, trims and validates the name, and rejects an unchanged name. It then either enqueues
 * the rename task or, when a file's extension changes, asks RenameFolderDialog to confirm the
 * category change first.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.view.View;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.network.NetworkChecker;
import com.baidu.cloudenterprise.cloudfile.api.FileTaskDispatcher;
import com.baidu.cloudenterprise.cloudfile.storage.db.FileManagerTasks;
import com.baidu.cloudenterprise.kernel.mime.FileUtils;
import com.baidu.cloudenterprise.widget.LengthLimitedEditText;
import com.baidu.cloudenterprise.widget.ToastUtils;

import java.io.UnsupportedEncodingException;

class RenameConfirmListener implements View.OnClickListener {

    final RenameFolderDialog owner;
    final LengthLimitedEditText nameEdit;
    /**
     * True for folders; the value comes from the isFolder argument of showRenameDialog.
     */
    final boolean selectAll;
    /**
     * Holds the extension of the original name, not the whole name.
     */
    final String originalName;

    RenameConfirmListener(RenameFolderDialog owner, LengthLimitedEditText nameEdit,
            boolean selectAll, String originalName) {
        this.owner = owner;
        this.nameEdit = nameEdit;
        this.selectAll = selectAll;
        this.originalName = originalName;
    }

    @Override
    public void onClick(View v) {
        // 如果不是空的情况下需要判断在当前目录下是否超出最大路径长度
        String newName = nameEdit.getText().toString();

        if (!newName.equalsIgnoreCase("")) {
            int nameLength = 0;
            try {
                nameLength = newName.getBytes("UTF-8").length;
            } catch (UnsupportedEncodingException e) {
            }
            // The UTF-8 bytes of the untrimmed text plus the path bytes must not exceed 1024:
            // three Chinese characters are 9 bytes, so with a 1020-byte path the total of 1029 is
            // rejected.
            if (nameLength + owner.pathByteLength > 1024L) {
                owner.showErrorDialog(R.string.create_folder_path_over_length,
                        R.string.rename_failed_title);
                return;
            }
        }

        // Trimmed only after the length check; a name made only of spaces becomes empty and fails
        // isValidName.
        newName = newName.trim();
        if (!owner.isValidName(newName)) {
            // 验证文件名的合法性。
            owner.showErrorDialog(R.string.create_folder_not_valid,
                    R.string.rename_failed_title);
            return;
        }

        // The comparison is case-sensitive, so renaming "doc" to "Doc" goes through.
        if (newName.equals(owner.name)) {
            ToastUtils.showToast(R.string.rename_failed_exist);
            return;
        }

        final String newExtName = FileUtils.getExtension(newName);

        // Example: renaming a.doc to b.doc or to b goes straight to the task, while renaming a.doc
        // to b.pdf asks first.
        if (selectAll // isFolder
                || newExtName.isEmpty() || newExtName.equals(originalName)) {
            // 输入的名字和源文件相比，没有改变拓展名的情况。
            // （包括原来是文件夹，然后重命名为xx.doc[会同时修改拓展名]这种情况）
            NetworkChecker checker = new NetworkChecker(owner.activity);
            // With no network the checker notifies the user and nothing is enqueued.
            if (checker.checkNetworkAndNotify() == false) {
                return;
            }
            // The dialog shows loading while the task runs; the outcome comes back through
            // renameResultReceiver.
            owner.loadingDialog.switch2LoadingMode();
            // 拓展名没有改变，拓展名和文件一类的不用提示
            FileTaskDispatcher.enqueueTransfer(new ApiParams(
                            owner.activity.getApplicationContext(),
                            owner.renameResultReceiver), owner.path,
                    newName, FileManagerTasks.OVERWRITE_CODE, FileManagerTasks.FAIL,
                    owner.ownerUk);
        }
        else
        {
            owner.showChangeCategoryDialog(newName);
        }
    }
}
