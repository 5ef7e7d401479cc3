/*
 * Drives one cloud-unzip operation as a chain of dialogs over an empty layout, with the requested
 * mode carried in the key_show_type extra. onCreate reads the intent extras and beginProcess
 * routes modes 1 and 3 to a listing request and modes 2, 4 and 5 to an unzip-copy request, both
 * made through CloudUnzipPresenter, which reports back through the listener callbacks implemented
 * here. A synchronous answer finishes straight away, while an "Operating" callback brings a task
 * id: a progress dialog is shown, a progress receiver is registered and the presenter polls that
 * task. Modes 4 and 5 then start a diff job whose result arrives in mDiffResultReceiver, and every
 * failure path goes through handleReceiverFailed.
 */
package com.baidu.cloudenterprise.preview.cloudunzip;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.base.storge.config.StoragePathConfig;
import com.baidu.cloudenterprise.kernel.mime.FileUtils;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore2;
import com.baidu.cloudenterprise.preview.cloudunzip.io.UnzipJobs;
import com.baidu.cloudenterprise.widget.ToastUtils;
import com.baidu.cloudenterprise.widget.dialog.BaseDialogBuilder;
import com.baidu.cloudenterprise.widget.dialog.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The package-private fields below are reachable by the listener, receiver and task helper classes
 * in this package, each of which is constructed with this activity.
 */
public class UnzipShowDialogActivity extends BaseActivity
        implements CloudUnzipPresenter.UnzipListQueryTaskListener, CloudUnzipPresenter.UnzipCopyFinishListener,
        CloudUnzipPresenter.UnzipCopyQueryTaskListener, CloudUnzipPresenter.UnzipListFinishListener {
    private static final String TAG = UnzipShowDialogActivity.class.getSimpleName();
    /* 网盘压缩包路径 */
    String mPath;
    /**
     * Sent with mPath to the listing request and its task query, and stored in the saved task
     * info.
     */
    private String mSubPath;
    /* 网盘压缩包路径列表 */
    private ArrayList<String> mSubPaths;
    /* 网盘压缩包大小 */
    private long mSize = 0;
    /* 压缩包转存后的路径 */
    String mToPath;
    /* 压缩包拥有者uk */
    private long mOwnerUk;
    /* 转存到uk */
    private long mToUk;
    /* 文件md5 */
    private String mFileMd5;
    /* 操作密码 */
    String mPassword;
    /* 操作类型 */
    int mType;
    /* 接收 diffCloudFile 启动的比对任务结果 */
    final ResultReceiver mDiffResultReceiver =
            new ResultReceiver(new Handler()) {

                // The Handler is created while the activity is being constructed, so results are
                // delivered on that thread's looper, which is the main thread for an activity.
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    super.onReceiveResult(resultCode, resultData);

                    // Code 1 for mode 4 queues the unzipped folder for download and does not
                    // finish here, while mode 5 returns RESULT_OK and any other mode just
                    // finishes. Code 2 maps the error with a message for mode 4 or 5, does nothing
                    // for other modes, and other codes are ignored.
                    switch (resultCode) {
                        case 1:
                            if (mType == 4) {
                                String destDirPath = FileUtils.getParentPath(mToPath);
                                // The first argument is only checked for being non-empty. The
                                // folder handed to the download task is mToPath itself.
                                addFolder2DownloadList(destDirPath, mToPath, 1);
                            } else if (mType == 5) {
                                // An empty task id means the copy finished without polling, so
                                // only the loading dialog is up. Otherwise the copy progress
                                // dialog is showing and is set to 100% before finishing. The null
                                // check covers a copy dialog that was never built.
                                if (TextUtils.isEmpty(mCurrentTaskId)) {
                                    dismissLoadingDialog();
                                } else {
                                    mUnzipCopyProgress = 100;
                                    if (mUnzipCopyProgressText != null) {
                                        mUnzipCopyProgressText.setText(mUnzipCopyProgress + "%");
                                    }
                                }

                                Intent intent = getIntent();
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                finish();
                            }
                            break;
                        case 2:
                            if (mType == 4) {
                                handleReceiverFailed(resultData, R.string.unzip_file_download_error);
                            } else if (mType == 5) {
                                handleReceiverFailed(resultData, R.string.unzip_file_preview_error);
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
    CloudUnzipPresenter mCloudUnzipPresenter;
    Dialog mPasswordDialog;
    EditText mPwdEditText;
    private Dialog mErrorDialog;
    Dialog mUnzipListDialog;
    TextView mUnzipListProgressText;
    /**
     * Starts at 0. The query-success paths set it to 100 before finishing.
     */
    int mUnzipListProgress = 0;
    private BroadcastReceiver mUnzipListReceiver;
    /**
     * Stays null until an Operating callback assigns the server task id. The diff receiver and
     * saveUnzipListTaskInfo read it to tell a polled task from a synchronous one.
     */
    String mCurrentTaskId;
    Dialog mUnzipCopyDialog;
    TextView mUnzipCopyProgressText;
    int mUnzipCopyProgress = 0;
    private BroadcastReceiver mUnzipCopyReceiver;
    /**
     * Counts password prompts. From the second prompt on, the "again" title is used.
     */
    private int mPwdDialogShowCount = 0;
    /**
     * The single loading dialog. showLoadingDialog reuses it while it is showing.
     */
    private Dialog mProgressDialog;
    /**
     * Stays -1 unless a mode-4 poll reports success, so the diff job gets -1 for mode 5 and for
     * synchronous copies.
     */
    private int mCopySuccessFileSize = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCloudUnzipPresenter = new CloudUnzipPresenter(UnzipShowDialogActivity.this);

        mType = getIntent().getIntExtra("key_show_type", -1);
        mPath = getIntent().getStringExtra("extra_key_path");
        mSubPath = getIntent().getStringExtra("extra_key_subpath");
        mSubPaths = getIntent().getStringArrayListExtra("extra_key_subpaths");
        mSize = getIntent().getLongExtra("extra_key_size", 0);
        mToPath = getIntent().getStringExtra("extra_key_topath");
        mOwnerUk = getIntent().getLongExtra("extra_key_owner_uk", 0);
        mToUk = getIntent().getLongExtra("extra_key_to_uk", 0);
        mFileMd5 = getIntent().getStringExtra("extra_key_file_md5");

        beginProcess();
    }

    /**
     * Unknown modes, including the -1 default, finish at once. mPassword is sent as it stands, and
     * it is not assigned anywhere in this class.
     */
    final void beginProcess() {
        switch (mType) {
            case 1:
            case 3:
                showUnzipListProcess();
                break;
            case 2:
            case 4:
            case 5:
                showUnzipCopyProcess();
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * The size check runs before any request. An oversized archive only gets an error dialog that
     * quotes the presenter's limit text, and the constants 0 and 50 are passed through unchanged.
     */
    private void showUnzipListProcess() {
        if (mCloudUnzipPresenter.isPackageSizeWithinLimit(mSize)) {
            String loadingTitle = getString(R.string.unzip_file_list_loading);
            showLoadingDialog(loadingTitle);
            mCloudUnzipPresenter.requestUnzipList(mPath, mSubPath, 0,
                    50, mOwnerUk, mPassword, UnzipShowDialogActivity.this);
        } else {
            showErrorDialog(getString(R.string.unzip_file_size_large_dialog_title),
                    getString(R.string.unzip_file_size_large_dialog_content,
                            mCloudUnzipPresenter.getLimitPackageSizeText()));
        }
    }

    private void showUnzipCopyProcess() {
        String loadingTitle = "";

        // Each mode gets its own loading title. The same copy request is then sent with the
        // sub-path list, target path and both uk values.
        if (mType == 2) {
            loadingTitle = getString(R.string.unzip_file_copy_loading);
        } else if (mType == 4) {
            loadingTitle = getString(R.string.unzip_file_download_loading);
        } else if (mType == 5) {
            loadingTitle = getString(R.string.unzip_file_preview_loading);
        } else {
            finish();
        }

        showLoadingDialog(loadingTitle);
        mCloudUnzipPresenter.requestUnzipCopy(mPath, mSubPaths, mToPath, mOwnerUk, mToUk, mPassword,
                UnzipShowDialogActivity.this);
    }

    private void showErrorDialog(String errTitle, String errMessage) {
        // The dialog is made non-cancelable, so it can only be closed through its listener.
        BaseDialogBuilder dialogBuildr = new BaseDialogBuilder();
        mErrorDialog = dialogBuildr.createMessageDialog3(UnzipShowDialogActivity.this,
                errTitle, errMessage, getString(R.string.know_it));
        dialogBuildr.setListener(new UnzipActivityFinishListener(this));
        dialogBuildr.setCancelable(false);
    }

    /**
     * The context is handed to the password listener. The counter is raised only after the dialog
     * has been shown.
     */
    private void showPasswordDialog(int dialogTitle, final Context context) {
        BaseDialogBuilder dialogBuildr = new BaseDialogBuilder();
        mPasswordDialog = dialogBuildr.createTwoButtonDialog(UnzipShowDialogActivity.this,
                dialogTitle, R.string.ok, R.string.cancel,
                R.layout.unzip_password_dialog_layout);
        mPwdEditText = mPasswordDialog.findViewById(R.id.password_edittext);
        mPwdEditText.setFocusable(true);
        // The keyboard is opened by UnzipKeyboardShowTask 200 ms later, running on a new Timer's
        // background thread rather than right away.
        showSoftKeyboard(mPwdEditText);
        dialogBuildr.setListener(new UnzipPasswordDialogListener(this, context));
        dialogBuildr.setCancelable(false);

        mPasswordDialog.show();
        mPwdDialogShowCount++;
    }

    /**
     * The keyboard is hidden through the given context's input method service, using the field's
     * window token.
     */
    final void hideSoftKeyboard(EditText et, Context context) {
        InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    private void showSoftKeyboard(EditText et) {
        Timer timer = new Timer();
        timer.schedule(new UnzipKeyboardShowTask(this, et), 200);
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
        // Each dialog still showing is dismissed so that no window outlives the activity. The
        // receivers exist only once an Operating callback has registered them, which is why they
        // are null-checked before being unregistered.
        super.onDestroy();
        if (mErrorDialog != null && mErrorDialog.isShowing()) {
            mErrorDialog.dismiss();
        }

        if (mPasswordDialog != null && mPasswordDialog.isShowing()) {
            mPasswordDialog.dismiss();
        }

        if (mUnzipListDialog != null && mUnzipListDialog.isShowing()) {
            mUnzipListDialog.dismiss();
        }

        if (mUnzipCopyDialog != null && mUnzipCopyDialog.isShowing()) {
            mUnzipCopyDialog.dismiss();
        }

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        if (null != mUnzipListReceiver) {
            unregisterReceiver(mUnzipListReceiver);
        }

        if (null != mUnzipCopyReceiver) {
            unregisterReceiver(mUnzipCopyReceiver);
        }
    }

    // 压缩包列表进度
    private void showUnzipListDialog() {
        // Built only after a list task id arrives. It shows whatever mUnzipListProgress holds at
        // that moment, starts the animation and quotes the size limit text.
        int titleRes = R.string.unzip_file_list_dialog_title;
        int leftRes = R.string.unzip_dialog_hide_btn;
        int rightRes = R.string.cancel;
        BaseDialogBuilder dialogBuildr = new BaseDialogBuilder();
        mUnzipListDialog = dialogBuildr.createTwoButtonDialog(UnzipShowDialogActivity.this,
                titleRes, leftRes, rightRes, R.layout.unzip_progress_dialog_layout);

        startTransportAnim(mUnzipListDialog);
        mUnzipListProgressText = mUnzipListDialog.findViewById(R.id.progress_text);
        mUnzipListProgressText.setText(mUnzipListProgress + "%");

        ImageView leftImage = mUnzipListDialog.findViewById(R.id.left_image);
        leftImage.setImageResource(R.drawable.filemanager_zipfile_icon);
        TextView descText = mUnzipListDialog.findViewById(R.id.desc_text);
        descText.setText(getString(R.string.unzip_file_list_dialog_content,
                mCloudUnzipPresenter.getLimitPackageSizeText()));

        dialogBuildr.setListener(new UnzipListDialogListener(this));
        dialogBuildr.setCancelable(false);

        mUnzipListDialog.show();
    }

    private void startTransportAnim(Dialog dialog) {
        View transportingLayout = dialog.findViewById(R.id.unzipping_anim);
        AnimationSet transportingAnim = (AnimationSet) AnimationUtils.loadAnimation(this,
                R.anim.cloud_unzipping);
        // Clearing the animation first makes a second call restart it instead of leaving the old
        // animation in place.
        transportingLayout.clearAnimation();
        transportingLayout.startAnimation(transportingAnim);
    }

    /**
     * Clears the animation that startTransportAnim set on the same view of the dialog.
     */
    final void endTransportAnim(Dialog dialog) {
        View transportingLayout = dialog.findViewById(R.id.unzipping_anim);
        transportingLayout.clearAnimation();
    }

    private void showUnzipCopyDialog() {
        int titleRes;
        int contentRes;
        int leftRes = R.string.unzip_dialog_hide_btn;
        // Mode 2 passes -1 as the right button resource and keeps hide on the left. Mode 4 uses
        // hide and cancel, and mode 5 uses cancel on the left with -1 on the right.
        int rightRes = -1;
        BaseDialogBuilder dialogBuildr = new BaseDialogBuilder();

        if (mType == 2) {
            titleRes = R.string.unzip_file_copy_dialog_title;
            contentRes = R.string.unzip_file_copy_dialog_content;
        } else if (mType == 4) {
            titleRes = R.string.unzip_file_download_dialog_title;
            contentRes = R.string.unzip_file_download_dialog_content;
            rightRes = R.string.cancel;
        } else if (mType == 5) {
            titleRes = R.string.unzip_file_preview_dialog_title;
            contentRes = R.string.unzip_file_preview_dialog_content;
            leftRes = R.string.cancel;
        } else {
            // For an unknown mode no dialog is built and mUnzipCopyProgressText stays null, which
            // the diff receiver guards against.
            finish();
            return;
        }

        mUnzipCopyDialog = dialogBuildr.createTwoButtonDialog(UnzipShowDialogActivity.this,
                titleRes, leftRes, rightRes, R.layout.unzip_progress_dialog_layout);

        startTransportAnim(mUnzipCopyDialog);
        mUnzipCopyProgressText = mUnzipCopyDialog.findViewById(R.id.progress_text);
        mUnzipCopyProgressText.setText(mUnzipCopyProgress + "%");

        ImageView leftImage = mUnzipCopyDialog.findViewById(R.id.left_image);
        leftImage.setImageResource(R.drawable.filemanager_zipfile_icon);
        TextView descText = mUnzipCopyDialog.findViewById(R.id.desc_text);
        descText.setText(contentRes);

        dialogBuildr.setListener(new UnzipCopyDialogListener(this));
        dialogBuildr.setCancelable(false);

        mUnzipCopyDialog.show();
    }

    // 注册列表广播
    private void registerUnzipListBroadcast() {
        // Any earlier receiver is unregistered before it is replaced, so at most one list receiver
        // is live. The permission argument accepts broadcasts only from senders that hold it.
        if (null != mUnzipListReceiver) {
            unregisterReceiver(mUnzipListReceiver);
        }
        mUnzipListReceiver = new UnzipListProgressReceiver(this);

        IntentFilter wsUploadFilter = new IntentFilter(
                "com.baidu.cloudenterprise.ACTION_UNZIP_LIST_PROGRESS");
        registerReceiver(mUnzipListReceiver, wsUploadFilter,
                "com.baidu.cloudenterprise.permission.SEND_BROADCAST", null);
    }

    // 注册解压转存进度广播
    private void registerUnzipDialogBroadcast() {
        // Follows the same replace-then-register rule as the list receiver, using the copy
        // progress action.
        if (null != mUnzipCopyReceiver) {
            unregisterReceiver(mUnzipCopyReceiver);
        }
        mUnzipCopyReceiver = new UnzipCopyProgressReceiver(this);

        IntentFilter wsUploadFilter = new IntentFilter(
                "com.baidu.cloudenterprise.ACTION_UNZIP_DIALOG_PROGRESS");
        registerReceiver(mUnzipCopyReceiver, wsUploadFilter,
                "com.baidu.cloudenterprise.permission.SEND_BROADCAST", null);
    }

    @Override
    public void onUnzipListSuccess(String path, int totalCount) {
        dismissLoadingDialog();
        if (mType == 1) {
            UnzipFileListActivity.startUnzipFileListActivity(this, mPath, mSubPath, mOwnerUk,
                    mToUk, mFileMd5, mPassword);
        } else if (mType == 3) {
            setResult(RESULT_OK, getIntent());
        }
        finish();
    }

    @Override
    public void onUnzipListFailed(Bundle resultData, int whichMsg) {
        dismissLoadingDialog();
        handleReceiverFailed(resultData, whichMsg);
    }

    @Override
    public void onUnzipListOperating(String taskId) {
        // The steps run in order: close the loading dialog, register the receiver before showing
        // the dialog, then store the task id before polling starts so that later callbacks can see
        // it.
        dismissLoadingDialog();
        registerUnzipListBroadcast();
        showUnzipListDialog();
        mCurrentTaskId = taskId;
        mCloudUnzipPresenter.queryUnzipListTask(taskId, mPath, mSubPath, UnzipShowDialogActivity.this);
    }

    final void dismissLoadingDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private void showLoadingDialog(String message) {
        // While a loading dialog is showing, a second call keeps it and its first message, and the
        // new message is ignored.
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = LoadingDialog.show(this, message);
            mProgressDialog.setOnKeyListener(new UnzipDialogKeyListener(this));
        }
    }

    @Override
    public void onUnzipListQueryTaskSuccess(String status, int errorNo) {
        // Statuses other than "success" and "failed" change nothing. The progress text exists here
        // because onUnzipListOperating built the dialog before the polling began.
        if ("success".equals(status)) {
            mUnzipListProgress = 100;
            mUnzipListProgressText.setText(mUnzipListProgress + "%");
            if (mType == 1) {
                UnzipFileListActivity.startUnzipFileListActivity(this, mPath, mSubPath, mOwnerUk,
                        mToUk, mFileMd5, mPassword);
            } else if (mType == 3) {
                setResult(RESULT_OK, getIntent());
            }
            finish();
        } else if ("failed".equals(status)) {
            // The error number is wrapped under the key that handleReceiverFailed reads, so a
            // 31180 from the task, for example, opens the password dialog.
            Bundle failedBundle = new Bundle();
            failedBundle.putInt("com.baidu.cloudenterprise.ERROR", errorNo);
            handleReceiverFailed(failedBundle, R.string.unzip_file_list_error);
        }
    }

    @Override
    public void onUnzipListQueryTaskFailed(Bundle resultData, int whichMsg) {
        handleReceiverFailed(resultData, whichMsg);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onUnzipCopySuccess() {
        // The copy finished without a task. Mode 2 returns a fresh intent holding the target path,
        // mode 4 checks the download folder first, and mode 5 goes straight to the diff job.
        if (mType == 2) {
            dismissLoadingDialog();
            ToastUtils.showToast(R.string.unzip_file_copy_done_toast);
            Intent intent = new Intent();
            intent.putExtra("extra_key_topath", mToPath);
            setResult(RESULT_OK, intent);
            finish();
        } else if (mType == 4) {
            downloadZipDir();
        } else if (mType == 5) {
            diffCloudFile();
        }
    }

    @Override
    public void onUnzipCopyFailed(Bundle resultData, int whichMsg) {
        dismissLoadingDialog();
        handleReceiverFailed(resultData, whichMsg);
    }

    @Override
    public void onUnzipCopyOperating(String taskId) {
        // The presenter polls the task with the parent folder of mPath and the target path.
        dismissLoadingDialog();
        registerUnzipDialogBroadcast();
        showUnzipCopyDialog();
        mCurrentTaskId = taskId;
        mCloudUnzipPresenter.queryUnzipCopyTask(taskId, FileUtils.getParentPath(mPath), mToPath,
                mType, mToUk, UnzipShowDialogActivity.this);
    }

    @Override
    public void onUnzipCopyQueryTaskSuccess(String status, int errorNo, int fileSize) {
        if ("success".equals(status)) {
            if (mType == 2) {
                mUnzipCopyProgress = 100;
                mUnzipCopyProgressText.setText(mUnzipCopyProgress + "%");

                // Unlike the synchronous path, this reuses the launching intent and adds the
                // target path to it.
                Intent intent = getIntent();
                intent.putExtra("extra_key_topath", mToPath);
                setResult(RESULT_OK, intent);
                ToastUtils.showToast(R.string.unzip_file_copy_done_toast);
                finish();
            } else if (mType == 4) {
                // The reported size decides the outcome. With 0 or less, for example an empty
                // folder, the empty-dir toast is shown and the activity finishes without a diff or
                // a download.
                mCopySuccessFileSize = fileSize;
                if (mCopySuccessFileSize > 0) {
                    downloadZipDir();
                } else {
                    ToastUtils.showToast(R.string.download_empty_dir);
                    finish();
                }
            } else if (mType == 5) {
                diffCloudFile();
            } else {
                finish();
            }
        } else if ("failed".equals(status)) {
            // 预览时目标已存在(-8)也继续比对
            if (mType == 5 && errorNo == -8) {
                diffCloudFile();
            } else {
                Bundle failedBundle = new Bundle();
                failedBundle.putInt("com.baidu.cloudenterprise.ERROR", errorNo);
                handleReceiverFailed(failedBundle, R.string.unzip_file_copy_error);
            }
        }
    }

    @Override
    public void onUnzipCopyQueryTaskFailed(Bundle resultData, int whichMsg) {
        handleReceiverFailed(resultData, whichMsg);
    }

    /**
     * If the folder cannot be created, ensureDefaultFolderExist has already shown a toast and the
     * activity finishes. Otherwise queueing waits for the diff result with code 1.
     */
    private void downloadZipDir() {
        String downloadDirPath = StoragePathConfig.getDownloadDirectory();
        boolean isDirExist = ensureDefaultFolderExist(downloadDirPath);
        if (!isDirExist) {
            finish();
        } else {
            diffCloudFile();
        }
    }

    /**
     * mkdir creates only the last path segment, so a missing parent gives false. A plain file at
     * the path also fails, because mkdir cannot replace it.
     */
    private boolean ensureDefaultFolderExist(String dirPath) {
        boolean isExist = true;

        File dir = new File(dirPath);
        if ((!dir.exists() || !dir.isDirectory()) && !dir.mkdir()) {
            ToastUtils.showToast(R.string.download_folder_not_exist);
            isExist = false;
        }

        return isExist;
    }

    private void diffCloudFile() {
        // The result comes back to mDiffResultReceiver. The job gets the parent folder of mPath,
        // mCopySuccessFileSize, which may be -1, and the constant 1.
        String newParentPath = FileUtils.getParentPath(mPath);
        UnzipJobs.startDiffTask(
                new ApiParams(getApplicationContext(), mDiffResultReceiver),
                mToPath, newParentPath, mType, mSubPaths, mCopySuccessFileSize,
                1);
    }

    public void addFolder2DownloadList(String dirPath, String dirName, int type) {
        // An empty argument returns quietly. The download task runs with an empty argument array.
        if (TextUtils.isEmpty(dirPath) || TextUtils.isEmpty(dirName)) {
            return;
        }
        UnzipFolderDownloadTask task = new UnzipFolderDownloadTask(this, dirName, type);
        task.execute(new Void[0]);
    }

    /* 保存转存解析等信息 */
    final void saveUnzipListTaskInfo() {
        // Nothing is saved without a task id. Otherwise one JSON record is appended with a ";"
        // separator, so an existing "{...}" becomes "{...};{...}", and the store is committed.
        JSONObject saveObj;
        String savedStr;
        String allTaskinfo = ConfigStore2.getInstance().getString("unzip_file_task_info");

        if (!TextUtils.isEmpty(mCurrentTaskId)) {
            saveObj = new JSONObject();
            try {
                saveObj.put("taskid", mCurrentTaskId);
                saveObj.put("type", mType);
                saveObj.put("path", mPath);
                saveObj.put("subPath", mSubPath);
                saveObj.put("size", mSize);
                saveObj.put("ownerUk", mOwnerUk);
                saveObj.put("toUk", mToUk);
            } catch (JSONException e) {
                // 保存已写入的字段
            }

            if (!TextUtils.isEmpty(allTaskinfo)) {
                savedStr = allTaskinfo + ";" + saveObj.toString();
                ConfigStore2.getInstance().putString("unzip_file_task_info",
                        savedStr);
            } else {
                savedStr = saveObj.toString();
                ConfigStore2.getInstance().putString("unzip_file_task_info"
                        , savedStr);
            }
            ConfigStore2.getInstance().commit();
        }
    }

    final void handleReceiverFailed(Bundle resultData, int errMessage) {
        // The checks run in order of priority: network error, then the error code in the bundle,
        // then the generic message. resultData is dereferenced whenever ResultUtils reports no
        // network error.
        if (ResultUtils.hasNetworkError(resultData)) {
            ToastUtils.showToast(R.string.network_exception_message);
        } else if (resultData.containsKey("com.baidu.cloudenterprise.ERROR")) {
            int errCode = resultData.getInt("com.baidu.cloudenterprise.ERROR");
            // 31180: 压缩包需要密码
            if (errCode == 31180) {
                // A password prompt returns without finishing, leaving its dialog open.
                int dialogTitle = R.string.unzip_password_dialog_title;
                if (mPwdDialogShowCount > 0) {
                    dialogTitle = R.string.unzip_password_dialog_title_again;
                }
                showPasswordDialog(dialogTitle, UnzipShowDialogActivity.this);
                return;
            } else {
                // Codes that call for a dialog return and leave their error dialog open. 31183
                // also fills in the limit text, and any other code is shown as a toast before the
                // activity finishes.
                if (UnzipErrorMessages.isDialogErrorCode(errCode)) {
                    // 31183: 压缩包超过大小限制
                    if (errCode == 31183) {
                        showErrorDialog(getString(UnzipErrorMessages.getErrorTitle(errCode,
                                errMessage)), getString(UnzipErrorMessages.getErrorContent
                                (errCode, errMessage), mCloudUnzipPresenter
                                .getLimitPackageSizeText()));
                        return;
                    } else {
                        showErrorDialog(getString(UnzipErrorMessages.getErrorTitle(errCode,
                                errMessage)), getString(UnzipErrorMessages.getErrorContent
                                (errCode, errMessage)));
                        return;
                    }
                } else {
                    ToastUtils.showToast(UnzipErrorMessages.getErrorMessage(errCode, errMessage));
                }
            }
        } else {
            ToastUtils.showToast(errMessage);
        }
        finish();
    }
}
