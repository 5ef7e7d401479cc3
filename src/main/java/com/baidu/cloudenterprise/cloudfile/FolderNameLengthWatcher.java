/*
 * Watches the new folder name's length. The confirm button is enabled only when the name is 1 to
 * 255 characters and the owner's pathByteLength plus the name length stays within 1024; either
 * overflow shows an error dialog.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.widget.Button;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.widget.LengthLimitedEditText.EditTextWatcher;

/**
 * EditText数字监听.
 *
 */
class FolderNameLengthWatcher implements EditTextWatcher {
    final RenameFolderDialog owner;
    final Button button;
    
    FolderNameLengthWatcher(final RenameFolderDialog owner, final Button button) {
        this.owner = owner;
        this.button = button;
    }
    
    @Override
    public void onTextLengthChanged(int length) {
        if (length <= 255) {
            // For example, pathByteLength 1000 and a 30-character name give 1030, so the button is
            // disabled and the path-too-long error is shown.
            if ((owner.pathByteLength + length) > 1024) {
                button.setEnabled(false);
                owner.showErrorDialog(R.string.create_folder_path_over_length, R.string.rename_failed_title);
            } else {
                if ((owner.pathByteLength + length) == 0) {
                    button.setEnabled(false);
                } else if (length == 0) {
                    button.setEnabled(false);
                } else {
                    button.setEnabled(true);
                }
            }
        } else {
            button.setEnabled(false);
            owner.showErrorDialog(R.string.create_folder_over_length, R.string.rename_failed_title);
        }
    }

    @Override
    public void onTextOverLength() {
        owner.showErrorDialog(R.string.create_folder_over_length, R.string.rename_failed_title);
    }
}
