/*
 * Resolves name conflicts left by a move or copy task, one row at a time. The loader reads the
 * current user's failed-list rows with failed_type 2, ordered by source and then target directory
 * flag, and each row is shown as a dialog. showNext moves the shared cursor forward, or, when
 * apply-to-all is checked, applies one choice to the remaining rows. Choices collect in
 * mMoveFiles. When the cursor runs out, they are sent as a new move or copy task to mDestPath and
 * the progress screen opens; if nothing was collected, success is recorded in preferences instead.
 * The result receivers show a toast and close this screen and the progress screen.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.widget.CheckBox;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.cloudfile.api.FileTaskDispatcher;
import com.baidu.cloudenterprise.cloudfile.api.model.MoveCopyFile;
import com.baidu.cloudenterprise.cloudfile.storage.db.CloudFileContract;
import com.baidu.cloudenterprise.cloudfile.storage.db.FailedListUris;
import com.baidu.cloudenterprise.cloudfile.storage.db.FileManagerTasks;
import com.baidu.cloudenterprise.cloudfile.storage.prefs.FileManagerPrefs;
import com.baidu.cloudenterprise.kernel.mime.FileUtils;
import com.baidu.cloudenterprise.kernel.storage.db.cursor.CursorUtils;
import com.baidu.cloudenterprise.kernel.util.IntentUtil;
import com.baidu.cloudenterprise.notification.NotificationHelper;
import com.baidu.cloudenterprise.widget.ToastUtils;
import com.baidu.cloudenterprise.widget.dialog.BaseDialogBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 处理移动/复制任务中的重名文件
 */
public class FileManagerDupFilesActivity extends BaseActivity implements
        LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "FileManagerDupFilesActivity";

    /**
     * Loader id checked in both onCreateLoader and onLoadFinished; any other id gets a null loader
     * and is ignored when loading finishes.
     */
    private static final int LOADER_ID_DUP = 1;

    /**
     * Destination folder for every resent file, taken once from the first conflict row when
     * loading finishes, so the whole batch goes to that one folder.
     */
    private String mDestPath;

    /**
     * 0 resends through enqueueMoveCopy with the move receiver; any other value goes through
     * enqueueCopyFiles with the copy receiver.
     */
    int mTaskType;

    public static final String EXTRA_FROM_NOTIFICATION = "extra_from_notification";

    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm");

    /**
     * Choices collected across rows; in showNext, an empty list means success is recorded and a
     * non-empty one means a new task is queued.
     */
    ArrayList<MoveCopyFile> mMoveFiles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra yields 0, so the screen then behaves as a move.
        mTaskType = IntentUtil.getIntExtraSafely(getIntent(), "extra_file_manager_task_type", 0);

        mMoveFiles = new ArrayList<MoveCopyFile>();

        // Starting the loader leads to onLoadFinished, which shows the first dialog or finishes
        // when there are no conflict rows.
        getSupportLoaderManager().initLoader(LOADER_ID_DUP, null, this);
        NotificationHelper.cancelFileManagerNotifications(this);
    }

    @Override
    protected int getLayoutId() {

        // The layout is empty; all interaction happens in the dialogs shown over it.
        return R.layout.activity_empty_layout;
    }


    @Override
    protected void initView() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds a dialog for the row the cursor points at now; the same cursor goes to the listener,
     * so later steps continue from this position.
     */
    private void showDupFileDialog(final Cursor cursor) {

        BaseDialogBuilder dialogBuilder = new BaseDialogBuilder();

        boolean srcIsDir = CloudFileContract.isDirectoryType(cursor.getInt(cursor
                .getColumnIndex("from_file_isdir")));
        boolean targetIsDir = CloudFileContract.isDirectoryType(cursor.getInt(cursor
                .getColumnIndex("to_file_isdir")));

        int titleResId = R.string.filemanager_dup_file_title;
        int confirmBtnTextResId = R.string.filemanager_dup_overwrite;
        int neutralBtnTextResId = -1;

        // Overwrite is offered only when both source and target are files: then it is the confirm
        // button and new copy is the neutral one. When either side is a directory, confirm is new
        // copy and the neutral id stays -1.
        if (srcIsDir) {
            titleResId = R.string.filemanager_dup_dir_title;
            confirmBtnTextResId = R.string.filemanager_dup_newcopy;
        } else {
            if (targetIsDir) {
                confirmBtnTextResId = R.string.filemanager_dup_newcopy;
            } else {
                neutralBtnTextResId = R.string.filemanager_dup_newcopy;
                confirmBtnTextResId = R.string.filemanager_dup_overwrite;
            }
        }

        int layoutResId = R.layout.file_manager_dup_file_layout;

        // Ignore is the negative button in every case.
        Dialog dialog = dialogBuilder.createDialogWithContentLayout(this, titleResId, confirmBtnTextResId,
                R.string.filemanager_ignore, neutralBtnTextResId, layoutResId);

        String srcFilePath = cursor.getString(cursor
                .getColumnIndex("from_file_path"));
        long srcOwnerUk = cursor.getLong(cursor
                .getColumnIndex("from_owner_uk"));
        long targetOwnerUk = cursor.getLong(cursor
                .getColumnIndex("to_owner_uk"));

        String srcFileName = FileUtils.getFileName(srcFilePath);

        // The checkbox state is what lets one answer apply to the remaining rows.
        final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.all_checkbox);

        DupFilesDialogHolder viewHolder = new DupFilesDialogHolder(this, (byte) 0);
        viewHolder.bindViews(dialog);
        viewHolder.bindData(cursor, srcIsDir, targetIsDir);

        dialogBuilder.setListener(new DupFilesDialogListener(this, dialog,
                srcIsDir, targetIsDir, srcFilePath, srcFileName, srcOwnerUk,
                targetOwnerUk, cursor, checkBox));
        // Not cancelable, so a row can only be left through one of its buttons.
        dialogBuilder.setCancelable(false);

        dialog.show();
    }

    /**
     * @param dupType
     *            如果没有钩选应用到多个, 不用检查type
     */
    final void showNext(final Cursor cursor, final boolean isAllDup,
            final String dupType) {

        // With apply-to-all and a dupType, the remaining rows after the current one get that
        // choice without dialogs. Overwrite cannot apply when either side is a directory, so the
        // loop stops at such a row and shows its dialog, while the rows before it stay in
        // mMoveFiles. Example: rows A (file over file) then B (file over directory) with overwrite
        // adds A and opens a dialog for B. A null dupType skips the loop and submits what was
        // already collected.
        if (isAllDup) {
            if (dupType != null) {
                while (cursor.moveToNext()) {

                    String srcFilePath = cursor.getString(cursor
                            .getColumnIndex("from_file_path"));
                    // The name is the text after the last slash, so "/docs/a.txt" gives "a.txt"; a
                    // path with no slash is used whole, since lastIndexOf returns -1.
                    String name = srcFilePath.substring(srcFilePath.lastIndexOf("/") + 1);
                    long fromOwnerUk = cursor.getLong(cursor
                            .getColumnIndex("from_owner_uk"));
                    long toOwerUk = cursor.getLong(cursor
                            .getColumnIndex("to_owner_uk"));
                    if (dupType.equals(FileManagerTasks.OVERWRITE)) {
                        boolean srcIsDir = CloudFileContract.isDirectoryType(cursor.getInt(cursor
                                .getColumnIndex("from_file_isdir")));
                        boolean targetIsDir = CloudFileContract.isDirectoryType(cursor.getInt(cursor
                                .getColumnIndex("to_file_isdir")));
                        if (srcIsDir || targetIsDir) {
                            showDupFileDialog(cursor);
                            return;
                        }
                    }

                    mMoveFiles.add(new MoveCopyFile(srcFilePath, name, fromOwnerUk, toOwerUk, dupType));
                }
            }

        } else {
            // Without apply-to-all, only the next row is shown; once moveToNext fails, the
            // collected list is submitted.
            if (cursor.moveToNext()) {
                showDupFileDialog(cursor);
                return;
            }
        }

        /**
         * 提出未解决的文件 解决完毕后，重新发起任务
         */
        if (mMoveFiles.size() > 0) {

            // The receiver matches the operation, so the result toast names a move or a copy.
            if (mTaskType == 0) {
                FileTaskDispatcher.enqueueMoveCopy(new ApiParams(this
                        .getApplicationContext(), mMoveResultReceiver),
                        mMoveFiles, mDestPath);
            } else {
                FileTaskDispatcher.enqueueCopyFiles(new ApiParams(this
                        .getApplicationContext(), mCopyResultReceiver),
                        mMoveFiles, mDestPath);
            }

            // The progress screen gets the same task type so it picks the matching dialog; this
            // screen finishes before starting it.
            Intent intent = new Intent(this, FileManagerProgressActivity.class);
            intent.putExtra("extra_file_manager_task_type", mTaskType);
            this.finish();
            startActivity(intent);
        } else {

            // With nothing to resend, success is recorded in preferences and no task is queued.
            FileManagerPrefs pref = new FileManagerPrefs();
            pref.markSuccess();

            this.finish();
        }

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        switch (id) {
            case LOADER_ID_DUP:
                // The failed list is scoped to the signed-in user name, and only rows with
                // failed_type 2 are loaded.
                String userName = AccountManager.getInstance().getUserName();
                Uri uri = FailedListUris.buildFailedListUri(
                        userName);

                /**
                 * 首先按照文件和目录排列
                 */
                cursorLoader = new CursorLoader(
                        this,
                        uri,
                        null,
                        "failed_type=2", null,
                        "from_file_isdir ASC,to_file_isdir ASC");
                break;
        }

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LOADER_ID_DUP:
                // No rows means nothing to resolve, so the screen closes without a dialog.
                if (CursorUtils.hasRows(cursor)) {

                    // The first row's to_file_path, passed through getParentPath, becomes the
                    // destination for the whole batch.
                    mDestPath = cursor.getString(cursor
                            .getColumnIndex("to_file_path"));

                    mDestPath = FileUtils.getParentPath(mDestPath);

                    showDupFileDialog(cursor);
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Sets the task-type extra that onCreate reads.
     */
    public static void startActivity(Activity activity, int taskType) {

        Intent intent = new Intent(activity, FileManagerDupFilesActivity.class);
        intent.putExtra("extra_file_manager_task_type", taskType);
        activity.startActivity(intent);
    }

    /**
     * Its Handler is created on the thread that constructs the activity, so results are delivered
     * there. Code 1 is success and 2 is failure; both show a toast, finish this screen and call
     * FileManagerProgressActivity.finishActivity. Any other code is ignored.
     */
    private final ResultReceiver mMoveResultReceiver = new ResultReceiver(new Handler()) {

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            String TAG = "MoveResultReceiver " + resultCode;

            super.onReceiveResult(resultCode, resultData);

            switch (resultCode) {
                case 1:
                    ToastUtils.showToast(FileManagerDupFilesActivity.this, R.string.filemanager_move_sucess);
                    finish();
                    FileManagerProgressActivity.finishActivity(FileManagerDupFilesActivity.this);
                    break;
                case 2:
                    // A network error in the result bundle gets the network message instead of the
                    // generic move failure.
                    if (ResultUtils.hasNetworkError(resultData)) {
                        ToastUtils.showToast(FileManagerDupFilesActivity.this,
                                R.string.network_exception_message);
                    } else {
                        ToastUtils.showToast(FileManagerDupFilesActivity.this, R.string.move_failed);
                    }
                    finish();
                    FileManagerProgressActivity.finishActivity(FileManagerDupFilesActivity.this);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Same handling as the move receiver, with the copy success and failure strings.
     */
    private final ResultReceiver mCopyResultReceiver = new ResultReceiver(new Handler()) {

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            String TAG = "MoveResultReceiver " + resultCode;

            super.onReceiveResult(resultCode, resultData);
            switch (resultCode) {
                case 1:
                    ToastUtils.showToast(FileManagerDupFilesActivity.this, R.string.filemanager_copy_sucess);
                    finish();
                    FileManagerProgressActivity.finishActivity(FileManagerDupFilesActivity.this);
                    break;
                case 2:
                    if (ResultUtils.hasNetworkError(resultData)) {
                        ToastUtils.showToast(FileManagerDupFilesActivity.this,
                                R.string.network_exception_message);
                    } else {
                        ToastUtils.showToast(FileManagerDupFilesActivity.this, R.string.copy_failed);
                    }
                    finish();
                    FileManagerProgressActivity.finishActivity(FileManagerDupFilesActivity.this);
                    break;
                default:
                    break;
            }
        }
    };
}
