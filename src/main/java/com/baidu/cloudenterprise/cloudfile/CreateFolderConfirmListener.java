/*
 * Confirm button of the create-folder dialog: it takes the typed name or the default, checks
 * length and validity, joins it onto the parent path and requests folder creation. Errors are
 * shown through the helper's error dialog and stop the request. If the network check passes, the
 * dialog switches to loading mode and the request is queued with the helper's result receiver.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.view.View;
import android.widget.CheckBox;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.network.NetworkChecker;
import com.baidu.cloudenterprise.cloudfile.api.FileTaskDispatcher;
import com.baidu.cloudenterprise.kernel.mime.FileUtils;
import com.baidu.cloudenterprise.widget.LengthLimitedEditText;

import java.io.UnsupportedEncodingException;

class CreateFolderConfirmListener implements View.OnClickListener {

    final CreateFolderHelper helper;
    final LengthLimitedEditText editText;
    final CheckBox checkBox;
    final int type;

    CreateFolderConfirmListener(CreateFolderHelper helper, LengthLimitedEditText editText,
            CheckBox checkBox, int type) {
        this.helper = helper;
        this.editText = editText;
        this.checkBox = checkBox;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        helper.name = editText.getText().toString();
        // Only an empty entry counts as default. Whitespace-only text stays as typed until the
        // trim, and then faces isValidName.
        boolean isDefaultName = helper.name.equalsIgnoreCase("");
        if (isDefaultName) {
            helper.name = helper.activity.getResources().getString(R.string.new_folder);
            int nameLength = 0;
            try {
                // The byte count is UTF-8. If the encoding is unavailable, it stays 0 and the
                // check below cannot fail.
                nameLength = helper.name.getBytes("UTF-8").length;
            } catch (UnsupportedEncodingException e) {
                //Ingore
            }

            // The 1024-byte limit on path plus name is checked here only for the default name.
            // Typed names are already limited by the edit text's byte cap and the name watcher.
            if (helper.pathByteLength + nameLength > 1024) {
                helper.showErrorDialog(R.string.create_folder_path_over_length,
                        R.string.create_folder);
                return;
            }
        }
        // The trim happens after the default is chosen, so a trimmed typed name is what
        // isValidName sees.
        helper.name = helper.name.trim();
        if (!helper.isValidName(helper.name)) {
            helper.showErrorDialog(R.string.create_folder_not_valid, R.string.create_folder);
        } else {
            String path = helper.path;
            String postData = "directory=" + helper.path;

            // A separator is added only when missing: "/docs" plus "a" gives "/docs/a", and "/"
            // plus "a" gives "/a".
            if (!path.endsWith(FileUtils.PATH_SEPARATOR)) {
                path += FileUtils.PATH_SEPARATOR;
            }

            path = path + helper.name;
            helper.hideKeyboard(editText);

            NetworkChecker networklChecker = new NetworkChecker(helper.activity);
            // If the network check fails, the dialog stays in edit mode and nothing is sent.
            if (networklChecker.checkNetworkAndNotify()) {
                helper.loadingDialog.switch2LoadingMode();
                // The checkbox state is copied onto the helper before the request is queued.
                helper.checkboxChecked = checkBox.isChecked();

                ApiParams param = new ApiParams(helper.activity, helper.resultReceiver);
                FileTaskDispatcher.enqueueCreateFile(param, path, true, type, helper.ownerUk);
            }
        }
    }

}
