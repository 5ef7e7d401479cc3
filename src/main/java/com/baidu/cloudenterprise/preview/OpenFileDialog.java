/*
 * Runs the cloud-file preview screen. It shows a progress dialog, downloads the file into the
 * preview directory, watches the download row, and opens the finished file with a local viewer
 * app. onCreate reads the extras and hands the decision to PreviewPresenter. The view callbacks
 * onDownloadFile and onOpenFile then either start a download or open a local file directly.
 * Downloading checks the network, external storage and free space, then runs DownloadFileTask,
 * which fills mTask and mDownloadTaskUri and calls initLoader. onLoadFinished sends each cursor to
 * progress, finished or failed handling by its state, and isFinishDialog stops all handling once
 * an outcome is reached.
 */
package com.baidu.cloudenterprise.preview;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.cloudenterprise.CloudApplication;
import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.base.network.NetworkChecker;
import com.baidu.cloudenterprise.base.storge.config.StoragePathConfig;
import com.baidu.cloudenterprise.kernel.device.network.NetworkUtils;
import com.baidu.cloudenterprise.kernel.device.storage.DeviceStateChecker;
import com.baidu.cloudenterprise.kernel.storage.db.cursor.CursorUtils;
import com.baidu.cloudenterprise.kernel.util.FileSizeUtil;
import com.baidu.cloudenterprise.transfer.util.FileNameUtil;
import com.baidu.cloudenterprise.transfer.storage.db.preview.PreviewUris;
import com.baidu.cloudenterprise.transfer.task.DownloadTask;
import com.baidu.cloudenterprise.widget.ToastUtils;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * 文件打开 <br>
 * 显示打开文件进度框打开文件 ；
 */
public class OpenFileDialog extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener, IOpenFileDialogView {
    private static final String TAG = "OpenFileDialog";

    /**
     * 打开文件的任务
     */
    DownloadTask mTask = null;

    /**
     * 远端文件路径
     */
    String mRemotePath = "/";

    /**
     * 下载到外置存储SD卡的下载路径
     */
    String downloadFilePath;

    /**
     * 远端文件的MD5码
     */
    String mServerMD5;

    /**
     * 文件的大小
     */
    long mSize = 0;

    /**
     * 文件所有者UK
     */
    long mOwnerUk;

    /**
     * 打开文件的dialog取消按钮
     */
    Button mCancelButton;

    /**
     * 显示下载速度的文本
     */
    TextView mRateView;
    /**
     * 显示打开进度的文本
     */
    TextView mContentText;

    /**
     * 下载文件在下载表中的行Uri
     */
    Uri mDownloadTaskUri = null;

    /**
     * 跳转传递的值
     */
    private Bundle mBundle;

    /**
     * 打开文件时显示进度的弹出框
     */
    private OpeningDialog mOpeningDialog;

    /**
     * 进度条最大的值
     */
    private static final int MAX_PROGRESS = 100;
    /**
     * 3 * 1024 * 1024 = 3,145,728 bytes. Files smaller than this never get rate text.
     */
    private static final int DISPLAY_RATE_SIZE = 3 * 1024 * 1024;
    private File mFile;

    // 启动参数
    /**
     * 远端文件路径
     */
    public static final String EXTRA_KEY_REMOTE_PATH = "remote_path";
    /**
     * 远端文件的父目录
     */
    public static final String EXTRA_KEY_PARENT_PATH = "parent_path";
    /**
     * 远端文件的大小
     */
    public static final String EXTRA_KEY_SIZE = "size";
    /**
     * 远端文件的MD5码
     */
    public static final String EXTRA_KEY_SERVER_MD5 = "server_md5";
    /**
     * 远端文件的文件所有者
     */
    public static final String EXTRA_KEY_OWNER_UK = "owner_uk";
    /**
     * 请求的来源
     */
    public static final String EXTRA_KEY_TRANSMITTER_TYPE = "transmitter_tag";
    /**
     * 文件名称
     */
    public static final String EXTRA_KEY_FILE_NAME = "file_name";
    private static final int RELOAD_FILE_INIT_LOADER = 1;

    /**
     * Once true, onLoadFinished ignores every later cursor. It is set on finish, on failure, on a
     * refused download, and in onDestroy.
     */
    private boolean isFinishDialog = false;

    // 打开文件的presenter
    PreviewPresenter mOpenFilePresenter;
    // 请求来源
    String mTransmitterType = "0";

    // 运行中的任务id集合，在当前预览结束时恢复
    final ArrayList<Integer> mRunningTaskIds = new ArrayList<Integer>();

    private String mParentPath;

    private String mFileName;

    /**
     * Set when a cancel hands the task row to removePreviewTask, which ends the preview once the
     * row is gone; otherwise onDestroy ends it.
     */
    private boolean mRemovingTask = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the extras check because onDestroy, which still runs after the early
        // finish below, calls the presenter without a null check.
        mOpenFilePresenter = new PreviewPresenter(this);

        // Read at the very start of onCreate, before this screen sends any broadcast, and later
        // passed to showPreviewDialog.
        boolean hasOtherPreviewDialog = FileNameUtil.hasOtherPreviewDialog();

        mBundle = getIntent().getExtras();
        // With no extras the early return skips the dialog setup, so mOpeningDialog stays null;
        // onDestroy checks for that.
        if (mBundle == null) {
            finish();
            return;
        }
        mOpeningDialog = new OpeningDialog(this, this);
        mOpeningDialog.setCanceledOnTouchOutside(false);
        mOpeningDialog.setContentView(R.layout.preview_file_dialog);
        // OpeningDialog writes to mContentText, mRateView and mCancelButton through its
        // back-reference, so all three must be assigned before any progress update or back key.
        mContentText = (TextView) mOpeningDialog.findViewById(R.id.button_icon);
        String content = getResources().getString(R.string.open_file_with_progress, "0%");
        mContentText.setText(content);
        mCancelButton = (Button) mOpeningDialog.findViewById(R.id.alertdialog_btn_cancel);
        mRateView = (TextView) mOpeningDialog.findViewById(R.id.textview_rate);
        mRateView.setVisibility(View.GONE);

        mCancelButton.setOnClickListener(this);

        // 读取传入的参数
        mRemotePath = mBundle.getString(EXTRA_KEY_REMOTE_PATH);
        mParentPath = mBundle.getString(EXTRA_KEY_PARENT_PATH);
        mSize = mBundle.getLong(EXTRA_KEY_SIZE);
        mServerMD5 = mBundle.getString(EXTRA_KEY_SERVER_MD5);
        mOwnerUk = mBundle.getLong(EXTRA_KEY_OWNER_UK);
        // getString returns null when the key is absent, which is why the empty check follows.
        mTransmitterType = mBundle.getString(EXTRA_KEY_TRANSMITTER_TYPE);
        // 未传入来源时使用默认值
        if (TextUtils.isEmpty(mTransmitterType)) {
            mTransmitterType = "0";
        }
        mFileName = mBundle.getString(EXTRA_KEY_FILE_NAME);
        // Sent once the extras are read: the end of the cancelled dialog may be announced at once.
        mOpenFilePresenter.sendCancelTaskBroadcast(this);
        mOpenFilePresenter.showPreviewDialog(hasOtherPreviewDialog, mRemotePath, mServerMD5);

        mOpeningDialog.show();

        // Paired with unregisterCancelReceiver in onDestroy.
        mOpenFilePresenter.registerCancelReceiver(this);
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps the dialog window from outliving the activity. isFinishDialog then
        // blocks any loader callback still in flight, as it does once a task has finished or failed.
        mOpenFilePresenter.unregisterCancelReceiver(this);
        mOpenFilePresenter.unregisterCancelFinishReceiver(this);

        if (mOpeningDialog != null && mOpeningDialog.isShowing()) {
            mOpeningDialog.dismiss();
            isFinishDialog = true;
        }
        // Receives the ids collected by DownloadFileTask. The list is empty if no download was
        // started.
        mOpenFilePresenter.resumeRunningTasks(mRunningTaskIds);
        if (!mRemovingTask) {
            onUnRegisterCancelPreviewFinishBroadcast();
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_empty_layout;
    }

    @Override
    protected void initView() {

    }


    @Override
    public void onDownloadFile() {
        // When the network check fails, isDownload has not set isFinishDialog, so it is set here
        // before finishing.
        if (isDownload()) {
            downFileTemp();
        } else {
            isFinishDialog = true;
            finish();
        }
    }

    private boolean isDownload() {
        boolean isLoad = false;
        NetworkChecker networkChecker = new NetworkChecker(this);
        // A failed network check returns false at once and skips the storage checks.
        if (!networkChecker.checkNetworkAndNotify()) {
            return isLoad;
        }

        // SD卡不可用时给出提示并禁止下载
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtils.showToast(this, R.string.sdcard_unmounted);
            isFinishDialog = true;
        } else {
            String targetDir = StoragePathConfig.getPreviewDirectory();

            // SD卡可用，比较剩余空间和文件实际大小
            boolean isStorageEnough = mOpenFilePresenter.isStorageEnough(mSize, targetDir);

            if (!isStorageEnough) {
                isFinishDialog = true;
            } else {
                //是否启动下载
                isLoad = true;
            }

        }

        return isLoad;
    }

    private void downFileTemp() {
        // No separator is added, so the remote path has to start with "/". For "/docs/a.pdf", the
        // target is the preview directory followed by "/docs/a.pdf".
        downloadFilePath = StoragePathConfig.getPreviewDirectory() + mRemotePath;
        // A null or empty remote path returns with no download, leaving the dialog open with no
        // task.
        if (TextUtils.isEmpty(downloadFilePath) || TextUtils.isEmpty(mRemotePath)) {
            return;
        }
        // A ".." segment could resolve the target to a place outside the preview directory, so
        // such a path is not downloaded.
        if (containsParentReference(mRemotePath)) {
            return;
        }
        new DownloadFileTask(this).execute(new Void[0]);

    }

    /**
     * 路径中是否包含指向上级目录的片段
     */
    private static boolean containsParentReference(final String path) {
        // Splits on both slash and backslash. "a/../b" gives the segments a, .., b and matches;
        // "a..b" is one segment and does not.
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 更新下载进度
     */
    private void handleProcessingTask(final Cursor cursor) {
        long fileSize = cursor.getLong(cursor.getColumnIndex("size"));

        // For example, a 5 MB file shows the rate and a 1 MB file does not.
        if (fileSize >= DISPLAY_RATE_SIZE) {
            long downloadRate = cursor.getLong(cursor.getColumnIndex("rate"));
            String bytesStrEnding = FileSizeUtil.formatFileSize(downloadRate);
            String pattern = getString(R.string.formatter_rate);
            mOpeningDialog.setRateText(MessageFormat.format(pattern, bytesStrEnding));
        }
        int progress = 0;
        if (fileSize > 0) {
            long downloadSize = cursor.getLong(cursor.getColumnIndex("offset_size"));
            // The product is computed in long before dividing. For example, 1,500,000 of 3,000,000
            // bytes gives 50. A size of 0 leaves progress at 0 and avoids dividing by zero.
            progress = (int) (downloadSize * MAX_PROGRESS / fileSize);
        }

        int oriProgress = mOpeningDialog.getProgress();
        // Progress only moves forward, so a cursor with a smaller offset never moves the shown
        // percentage backward.
        if (progress > oriProgress) {
            mOpeningDialog.setProgress(progress);
        }
    }

    /**
     * 文件下载完成时，使用对应的应用打开文件。
     */
    private void handleFinishedTask() {
        // A later cursor, delivered before the screen is destroyed, finds the dialog finished.
        isFinishDialog = true;
        mOpeningDialog.setProgress(MAX_PROGRESS);
        mFile = mTask.getLocalFile();

        // When the task has no local file, nothing is opened and the screen simply finishes.
        if (null != mFile) {

            DeviceStateChecker.scanFile(mOpeningDialog.getContext(), mFile.getAbsolutePath());

            // 跳转到本地文件打开界面
            new FileOpener().openLocalFile(mFile, this);
        }
        // Runs whether or not a viewer app was found; openLocalFile shows its own toast when it
        // cannot launch one.
        finish();
    }

    /**
     * Preview file failed
     */
    private void handleFailedTask() {
        isFinishDialog = true;
        // SD卡不可用时给出提示
        String externalStorageState = Environment.getExternalStorageState();
        // Only the first matching case shows a toast: storage state, then error code 3, then
        // network, then the generic error.
        if (!externalStorageState.equals(Environment.MEDIA_MOUNTED)) {
            ToastUtils.showToast(mOpeningDialog.getContext(), R.string.sdcard_unmounted);
        } else if (mTask.errorCode == 3) {
            // SD卡没有可用空间时给出提示
            ToastUtils.showToast(mOpeningDialog.getContext(), R.string.download_failed_no_sdcard_space);
        } else if (!NetworkUtils.isNetworkAvailable(CloudApplication.getInstance())) {
            // 无网络提示
            ToastUtils.showToast(mOpeningDialog.getContext().getApplicationContext(), R.string.network_exception_message);
        } else {
            ToastUtils.showToast(mOpeningDialog.getContext().getApplicationContext(), R.string.open_file_error);
        }
        finish();
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case android.R.id.text1:
                ToastUtils.showToast(getApplicationContext(), R.string.open_video_file_button_install_toast);
                // After the toast, the cancel path removes the task and finishes the screen.
                mCancelButton.performClick();
                break;

            case R.id.alertdialog_btn_cancel:
                // mTask is null if cancel comes before DownloadFileTask has run. Then
                // mRemovingTask stays false and onDestroy ends the preview.
                if (null != mTask) {
                    mRemovingTask = true;
                    mOpenFilePresenter.removePreviewTask(mTask);
                }
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // Without a task row yet, this queries the current user's whole preview task list. Once
        // the row Uri is known, it queries only that row, still through the list's Uri: the
        // transfer engine writes the row through the preview scheduler's Uri, and only observers
        // of the list (an ancestor of it) are told of those writes.
        String currentBduss = AccountManager.getInstance().getUserName();
        Uri uri = PreviewUris.buildPreviewTasksUri(currentBduss);
        String selection = null;
        String[] selectionArgs = null;
        if (mDownloadTaskUri != null) {
            selection = "_id=?";
            // The id is the row Uri's trailing segment, bound as a parameter to select only that
            // row.
            selectionArgs = new String[]{String.valueOf(ContentUris.parseId(mDownloadTaskUri))};
        }

        return new CursorLoader(getApplicationContext(),
                uri,
                new String[]{
                        "offset_size",
                        "size", "rate", "state",
                        "_id"
                }, selection, selectionArgs, null);
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {

        // 进入界面立即打开，此时可能下载任务还没加入，cursor可能为null
        if (!isFinishDialog) {

            try {
                if (CursorUtils.hasRows(cursor)) {
                    // State 110 goes to the finished handler, state 106 to the failed handler, and
                    // any other value is treated as still in progress.
                    int state = cursor.getInt(cursor.getColumnIndex("state"));

                    switch (state) {
                        case 110:
                            handleFinishedTask();
                            break;
                        case 106:
                            handleFailedTask();
                            break;
                        default: {
                            // 仅在已创建下载任务时更新进度
                            if (mDownloadTaskUri != null) {
                                handleProcessingTask(cursor);
                            }
                        }
                        break;
                    }
                }

            } catch (Exception e) {
                // 忽略
            }
        }

    }


    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {

    }

    @Override
    public void onUnRegisterCancelPreviewFinishBroadcast() {
        // Clears the shared preview-dialog state before the finish broadcast goes out to any
        // waiting dialog.
        mOpenFilePresenter.unregisterCancelFinishReceiver(this);
        FileNameUtil.clearPreviewDialogState();
        // A dialog opened meanwhile waits for this to go on with its own preview.
        mOpenFilePresenter.sendCancelFinishBroadcast(this);
    }

    @Override
    public void onCancelPreview() {
        if (null != mCancelButton) {
            // Reuses the cancel button's handler, so a cancel from here removes the task exactly
            // as a tap on the button would.
            mCancelButton.performClick();
        }
    }

    @Override
    public void onDownloadProcess() {
        // Passing false runs the presenter's decision again as if no other preview dialog were
        // open.
        mOpenFilePresenter.showPreviewDialog(false, mRemotePath, mServerMD5);
    }

    @Override
    public Activity getActivity() {
        return OpenFileDialog.this;
    }

    @Override
    public void onOpenFile(final String filePath, final int status) {
        // The status argument is not used here. The open and finish steps match handleFinishedTask
        // but skip its media scan.
        File file = new File(filePath);
        mOpeningDialog.setProgress(MAX_PROGRESS);
        FileOpener fileOpener = new FileOpener();
        fileOpener.openLocalFile(file, OpenFileDialog.this);
        OpenFileDialog.this.finish();
    }

    final void initLoader() {
        // initLoader reuses an existing loader with id 0 instead of creating a new one. The query
        // built by onCreateLoader on its first call therefore stays in use afterward.
        getSupportLoaderManager().initLoader(0, null, OpenFileDialog.this);
    }
}
