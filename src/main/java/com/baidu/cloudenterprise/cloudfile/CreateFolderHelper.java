/*
 * Builds and shows the create-folder dialog for a parent path and wires its parts. The dialog gets
 * a byte limit on the name, confirm and cancel listeners, a name-length watcher and, when asked, a
 * toggleable checkbox row. The helper is the shared state of those listeners: they read and write
 * its name, dialog, path byte length and checkbox result. The result receiver built here is what
 * the confirm listener passes with the create request.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.app.Activity;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.widget.EditLoadingDialog;
import com.baidu.cloudenterprise.widget.LengthLimitedEditText;

import java.io.UnsupportedEncodingException;

class CreateFolderHelper extends BaseFileDialog {

    /**
     * Set from the constructor's last argument. It decides whether the checkbox row is shown.
     */
    private boolean showCheckbox = false;
    /**
     * Written by the confirm listener with the checkbox state when the request is sent.
     */
    boolean checkboxChecked = false;
    protected int type = -1;
    /**
     * new Handler() binds to the constructing thread's Looper, so the helper must be built on a
     * thread that has one, such as the main thread.
     */
    final ResultReceiver resultReceiver = new CreateFolderResultReceiver(this, new Handler());

    public CreateFolderHelper(Activity activity, String path, long ownerUk, int type,
            boolean boolDialog) {
        this.activity = activity;
        this.path = path;
        this.type = type;
        this.ownerUk = ownerUk;
        showCheckbox = boolDialog;
    }

    public CreateFolderHelper(Activity activity, String path, long ownerUk, int type) {
        // This form never shows the checkbox row.
        this(activity, path, ownerUk, type, false);
    }

    /**
     * The type parameter, not the field, is what goes to the confirm listener.
     */
    public void showCreateFolderDialog(int type) {
        final int maxLength = 255;
        if (activity != null) {
            // An existing dialog is reused, so listeners and limits are set again on every call.
            if (loadingDialog == null) {
                loadingDialog = EditLoadingDialog.build(activity);
            }

            // The checkbox is looked up even when its row stays hidden, and the confirm listener
            // always reads it.
            final CheckBox checkBox = (CheckBox) loadingDialog
                    .findViewById(R.id.dialog_textview_checkbox);
            if (showCheckbox) {
                View checkBoxView = loadingDialog.findViewById(R.id.check_layout);
                checkBoxView.setVisibility(View.VISIBLE);
                checkBoxView.setOnClickListener(new CheckBoxToggleListener(this, checkBox));
            }
            loadingDialog.show();
            LengthLimitedEditText editText = loadingDialog.getEditText();
            editText.setSelection(editText.getText().length());
            editText.setHint(R.string.create_folder);
            Button rightBtn = loadingDialog.getRightBtn();

            try {
                // pathByteLength is the parent path's UTF-8 length. If encoding fails, it keeps
                // its previous value.
                pathByteLength = path.getBytes("UTF-8").length;
            } catch (UnsupportedEncodingException e) {
                //Ignore
            }

            // A 1000-byte path leaves 24 bytes, so the name limit is 24. A 100-byte path leaves
            // 924, so the limit is capped at 255.
            int createFolderMaxByteLength = 1024 - pathByteLength;
            if (createFolderMaxByteLength <= 0) {
                // When the path alone reaches 1024 bytes, the just-shown dialog is dismissed with
                // a toast and no listeners are attached.
                loadingDialog.dismiss();
                Toast.makeText(activity, R.string.create_folder_path_over_length, Toast.LENGTH_SHORT)
                        .show();
            } else {
                if (createFolderMaxByteLength <= maxLength) {
                    editText.setMaxByteLength(createFolderMaxByteLength);
                } else {
                    editText.setMaxByteLength(maxLength);
                }
                loadingDialog.setRightBtnOnClickListener(
                        new CreateFolderConfirmListener(this, editText, checkBox, type));

                loadingDialog.setLeftBtnOnClickListener(new CreateFolderCancelListener(this));

                editText.setEditTextWatcher(new CreateFolderNameWatcher(this, rightBtn));
            }
        }
    }

}
