package com.baidu.cloudenterprise.cloudfile;

import android.widget.Button;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.widget.LengthLimitedEditText.EditTextWatcher;

/**
 * Reacts to name length changes in the create-folder edit text: it enables the confirm button only
 * when the name fits both the 255 limit and the 1024-byte total with the parent path, and shows
 * the matching error otherwise.
 */
class CreateFolderNameWatcher implements EditTextWatcher {

    final CreateFolderHelper helper;
    final Button button;

    CreateFolderNameWatcher(CreateFolderHelper helper, Button button) {
        this.helper = helper;
        this.button = button;
    }

    @Override
    public void onTextLengthChanged(int length) {
        if (length <= 255) {
            // With pathByteLength 1000, a length of 30 totals 1030, which disables the button and
            // shows the path-too-long error. A length of 24 totals 1024 and stays enabled.
            if (helper.pathByteLength + length > 1024) {
                button.setEnabled(false);
                helper.showErrorDialog(R.string.create_folder_path_over_length,
                        R.string.create_folder);
            } else {
                button.setEnabled(true);
            }
        } else {
            // Above 255, the button is disabled and the name-too-long error is shown, whatever the
            // path length.
            button.setEnabled(false);
            helper.showErrorDialog(R.string.create_folder_over_length, R.string.create_folder);
        }
    }

    @Override
    public void onTextOverLength() {
        // Shows the name-too-long error but leaves the button state unchanged.
        helper.showErrorDialog(R.string.create_folder_over_length, R.string.create_folder);
    }

}
