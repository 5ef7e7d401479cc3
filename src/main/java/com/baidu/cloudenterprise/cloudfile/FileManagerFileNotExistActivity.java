/*
 * Shows a message dialog that tells how many files of a move or copy did not exist, using the
 * extras set by startActivity. With a count of zero or less it finishes without showing anything.
 * File-manager notifications are cancelled in either case.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.kernel.util.IntentUtil;
import com.baidu.cloudenterprise.notification.NotificationHelper;
import com.baidu.cloudenterprise.widget.dialog.BaseDialogBuilder;

/**
 * 文件不存在提示
 * 
 */
public class FileManagerFileNotExistActivity extends BaseActivity {

    private static final String TAG = "FileManagerFileNotExistActivity";

    private static final int LOADER_ID_FAILED = 0;

    int mTaskType;

    public int mFailedType;

    public static final String EXTRA_FROM_NOTIFICATION = "extra_from_notification";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Task type 0 selects the move wording; any other value selects the copy wording.
        mTaskType = IntentUtil.getIntExtraSafely(getIntent(), "extra_file_manager_task_type", 0);
        mFailedType = IntentUtil.getIntExtraSafely(getIntent(),
                "extra_file_manager_failed_type", 1);

        // Defaults to 0 when absent, which leads straight to finish.
        int failedCount = IntentUtil.getIntExtraSafely(getIntent(),
                "extra_file_manager_failed_count", 0);
        
        NotificationHelper.cancelFileManagerNotifications(this);

        if (failedCount > 0) {
            showFileNotExistDialog(failedCount);
        } else {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_empty_layout;
    }

    private void showFileNotExistDialog(int failedCnt) {

        BaseDialogBuilder dialogBuilder = new BaseDialogBuilder();

        String message;
        // The count fills the chosen string's format argument, so three missing files give 3.
        if (mTaskType == 0) {
            message = getString(R.string.filemanager_move_file_not_exist_content, failedCnt);
        } else {
            message = getString(R.string.filemanager_copy_file_not_exist_content, failedCnt);
        }

        Dialog dialog = dialogBuilder.createMessageDialog(this,
                getString(R.string.filemanager_file_not_exist_title),
                message,
                null,
                getString(R.string.filemanager_i_know));

        dialogBuilder.setListener(new FileNotExistDialogListener(this, dialog));
    }

    @Override
    protected void initView() {

    }

    /**
     * Writes the three extras that onCreate reads back.
     */
    public static void startActivity(Context context, int taskType, int failedType, int failedCount) {

        Intent intent = new Intent(context, FileManagerFileNotExistActivity.class);
        intent.putExtra("extra_file_manager_task_type", taskType);
        intent.putExtra("extra_file_manager_failed_type", failedType);
        intent.putExtra("extra_file_manager_failed_count", failedCount);
        context.startActivity(intent);
    }
}
