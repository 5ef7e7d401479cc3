/*
 * Shows a non-cancelable progress dialog for a move (type 0), delete (1) or copy (3) task, chosen
 * by the task-type extra. While the dialog is up, a receiver for the progress broadcast action is
 * registered, limited by a send permission and given priority 100; it is unregistered and the
 * dialog dismissed in onDestroy. A launch without the extra reads -1, registers nothing and
 * finishes, which is how finishActivity closes this screen.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.kernel.util.IntentUtil;
import com.baidu.cloudenterprise.widget.dialog.BaseDialogBuilder;

/**
 * 显示移动/复制/删除任务的进度
 */
public class FileManagerProgressActivity extends BaseActivity {

    private static final String TAG = "FileManagerProgressActivity";

    Dialog mProgressDialog;

    /**
     * Initial percentage from the intent, 0 when absent.
     */
    int mProgress;

    TextView mProgressText;

    int mTaskType;

    /**
     * Created with the activity. It is set to null when never registered, so onDestroy does not
     * unregister a receiver that was not registered, which the platform rejects.
     */
    private BroadcastReceiver mFileManagerReceiver = new FileManagerResultReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 marks a launch without a task type, such as the one from finishActivity.
        mTaskType = IntentUtil.getIntExtraSafely(getIntent(), "extra_file_manager_task_type", -1);

        String logMessage = "onCreate " + mTaskType;

        if (mTaskType < 0) {
            mFileManagerReceiver = null;
            finish();
        } else {
            mProgress = IntentUtil.getIntExtraSafely(getIntent(), "extra_file_manager_progress", 0);
            IntentFilter iFilter = new IntentFilter("com.baidu.cloudenterprise.ACTION_FILE_MANAGER_PROGRESS");
            // Priority 100 places this receiver among ordered-broadcast receivers for the progress
            // action; the permission argument limits delivery to senders that hold it.
            iFilter.setPriority(100);
            registerReceiver(mFileManagerReceiver, iFilter,
                    "com.baidu.cloudenterprise.permission.SEND_BROADCAST", null);

            showProgressDialog();

        }
    }

    private void showProgressDialog() {

        // Only types 0, 1 and 3 are handled; any other non-negative type shows no dialog and
        // leaves the empty screen open.
        switch (mTaskType) {
            case 3:
                showCopyDialog();
                break;
            case 0:
                showMoveDialog();
                break;
            case 1:
                showDeleteDialog();
                break;
        }

    }

    @Override
    protected int getLayoutId() {

        return R.layout.activity_empty_layout;
    }


    @Override
    protected void initView() {
    }

    @Override
    public void onDestroy() {
        // Pairs with the null assignment in onCreate, so only a registered receiver is
        // unregistered.
        if (mFileManagerReceiver != null) {
            unregisterReceiver(mFileManagerReceiver);
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    private void showDeleteDialog() {

        BaseDialogBuilder dialogBuilder = new BaseDialogBuilder();

        mProgressDialog = dialogBuilder.createTwoButtonDialog(this, R.string.filemanage_delete,
                R.string.filemanage_hide_dialog,
                -1,
                R.layout.file_manager_progress_dialog_layout);

        mProgressText = (TextView) mProgressDialog.findViewById(R.id.progress_text);
        // The percent string is formatted with mProgress, so a launch with progress 40 opens at
        // 40.
        mProgressText.setText(getString(R.string.progress_percent, mProgress));

        TextView descText = (TextView) mProgressDialog.findViewById(R.id.desc_text);
        ImageView rightImage = (ImageView) mProgressDialog.findViewById(R.id.right_image);
        descText.setText(R.string.filemanager_delete_running_desc);
        // Delete uses its own icon; copy and move share the folder icon.
        rightImage.setImageResource(R.drawable.filemanager_delete_icon);

        dialogBuilder.setListener(new DeleteProgressDialogListener(this));
        // Not cancelable, so the dialog is left only through its buttons, handled by the listener.
        dialogBuilder.setCancelable(false);

        mProgressDialog.show();
    }

    private void showCopyDialog() {

        BaseDialogBuilder dialogBuilder = new BaseDialogBuilder();

        mProgressDialog = dialogBuilder.createTwoButtonDialog(this, R.string.filemanage_copy,
                R.string.filemanage_hide_dialog,
                -1,
                R.layout.file_manager_progress_dialog_layout);

        mProgressText = (TextView) mProgressDialog.findViewById(R.id.progress_text);
        mProgressText.setText(getString(R.string.progress_percent, mProgress));

        TextView descText = (TextView) mProgressDialog.findViewById(R.id.desc_text);
        ImageView rightImage = (ImageView) mProgressDialog.findViewById(R.id.right_image);
        descText.setText(R.string.filemanager_copy_running_desc);
        rightImage.setImageResource(R.drawable.filemanager_folder_icon);

        dialogBuilder.setListener(new CopyProgressDialogListener(this));
        dialogBuilder.setCancelable(false);

        mProgressDialog.show();
    }

    private void showMoveDialog() {

        BaseDialogBuilder dialogBuilder = new BaseDialogBuilder();

        mProgressDialog = dialogBuilder.createTwoButtonDialog(this, R.string.filemanage_move,
                R.string.filemanage_hide_dialog,
                -1,
                R.layout.file_manager_progress_dialog_layout);

        mProgressText = (TextView) mProgressDialog.findViewById(R.id.progress_text);
        mProgressText.setText(getString(R.string.progress_percent, mProgress));

        TextView descText = (TextView) mProgressDialog.findViewById(R.id.desc_text);
        ImageView rightImage = (ImageView) mProgressDialog.findViewById(R.id.right_image);
        descText.setText(R.string.filemanager_move_running_desc);
        rightImage.setImageResource(R.drawable.filemanager_folder_icon);

        dialogBuilder.setListener(new MoveProgressDialogListener(this));
        dialogBuilder.setCancelable(false);

        mProgressDialog.show();
    }

    /**
     * CLEAR_TOP removes activities above an existing instance. The intent carries no task type, so
     * an instance created from it reads -1 and finishes at once.
     */
    public static void finishActivity(Context context) {

        Intent intent = new Intent(context, FileManagerProgressActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
