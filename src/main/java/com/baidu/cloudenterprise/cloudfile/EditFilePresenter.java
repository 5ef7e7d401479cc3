/*
 * Runs file operations started from an editable file list: rename, delete, move, copy, share,
 * shared-directory settings and download. Batch actions store the chosen list indexes in
 * selectedPositions. The source is the single position passed in, or the view's selection when the
 * position is negative and the view is not in view mode. Later steps such as deleteSelected,
 * moveTo and copyTo read that stored field, so they depend on an earlier action having filled it.
 * Move and copy first open PickFilePathActivity, and moveTo and copyTo then build MoveCopyFile
 * lists and enqueue them through FileTaskDispatcher; result receivers report back to this
 * presenter. Downloads go to the DownloadTaskQueue service, and folders go through
 * AddFolderToDownloadTask.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.baidu.cloudenterprise.CloudApplication;
import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.storge.config.ServerFeatureConfig;
import com.baidu.cloudenterprise.base.storge.config.StoragePathConfig;
import com.baidu.cloudenterprise.cloudfile.api.FileTaskDispatcher;
import com.baidu.cloudenterprise.cloudfile.api.model.MoveCopyFile;
import com.baidu.cloudenterprise.cloudfile.model.FileWrapper;
import com.baidu.cloudenterprise.cloudfile.storage.db.FileManagerTasks;
import com.baidu.cloudenterprise.cloudfile.storage.prefs.DiffPrefs;
import com.baidu.cloudenterprise.cloudfile.storage.prefs.FileManagerPrefs;
import com.baidu.cloudenterprise.kernel.device.network.NetworkStateHelper;
import com.baidu.cloudenterprise.kernel.mime.FileUtils;
import com.baidu.cloudenterprise.kernel.util.CollectionUtil;
import com.baidu.cloudenterprise.statistics.StatisticsReporter;
import com.baidu.cloudenterprise.transfer.CloudFileVideoDownloadHelper;
import com.baidu.cloudenterprise.transfer.DownloadFlowAlertListener;
import com.baidu.cloudenterprise.transfer.IM3u8CloudFileDownloadDialogCallback;
import com.baidu.cloudenterprise.transfer.DownloadTaskGenerator;
import com.baidu.cloudenterprise.transfer.task.DownloadTaskQueue;
import com.baidu.cloudenterprise.transfer.task.enqueue.DownloadTaskCallback;
import com.baidu.cloudenterprise.widget.ToastUtils;
import com.baidu.cloudenterprise.widget.dialog.BaseDialogBuilder;
import com.baidu.cloudenterprise.widget.dialog.LoadingDialogManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EditFilePresenter {
    Activity activity;
    IEditFileView view;
    /**
     * Each receiver gets a Handler created during construction, so results are posted to the
     * looper of the thread that builds the presenter.
     */
    private final ResultReceiver moveReceiver = new EditFilePresenter$MoveResultReceiver(this, new Handler());
    private final ResultReceiver copyReceiver = new EditFilePresenter$CopyResultReceiver(this, new Handler());
    /**
     * Package-visible; deleteSelected passes it in ApiParams. Like renameReceiver, it holds this
     * presenter strongly, while the move and copy receivers hold it weakly.
     */
    final ResultReceiver deleteReceiver = new DeleteResultReceiver(this,new Handler());
    private final IM3u8CloudFileDownloadDialogCallback downloadCallback = new DownloadDialogCallback(this);
    private final ResultReceiver renameReceiver = new RenameResultReceiver(this, new Handler());
    /**
     * Looked up by name from the hosting activity in the constructor; addDownloadTasks enqueues
     * file downloads on it.
     */
    final DownloadTaskQueue downloadService;
    /**
     * Null until the first action that sets it. Each action replaces it, and deleteSelected,
     * moveTo, copyTo, hasSharedItem and the download steps iterate it.
     */
    private ArrayList<Integer> selectedPositions;

    /**
     * Package-visible so the move and copy receivers can dismiss the dialog that moveTo and copyTo
     * show.
     */
    LoadingDialogManager progressDialog;

    /**
     * The view must already return its activity here; the cast requires a BaseActivity, and any
     * other Activity type throws ClassCastException.
     */
    EditFilePresenter(IEditFileView view) {
        this.view = view;
        this.activity = view.getActivity();
        this.progressDialog = new LoadingDialogManager(activity);
        downloadService = (DownloadTaskQueue) ((BaseActivity) activity).getService("download_service");
    }

    public void rename(int position) {
        // Rename refuses to start while a file-manager task is recorded as running; that check
        // also shows the explanatory dialog.
        if (checkTaskRunning()) {
            return;
        }

        FileWrapper renameFile = view.getItem(position);
        String fullPath = getFilePath(renameFile);
        String name = renameFile.getFileName();
        boolean isDir = renameFile.isDirectory();
        // The dialog reports through renameReceiver and is given the item's path, name and
        // getSize() value.
        RenameFolderDialog renameFolderDialog = new RenameFolderDialog(activity, renameReceiver, fullPath, name,
                renameFile.getSize());
        renameFolderDialog.showRenameDialog(isDir);
        if(view.isShareFilePage()){
            StatisticsReporter.getInstance().record("share_file_rename_file");
        } else {
            StatisticsReporter.getInstance().record("cloud_file_rename_file");
        }
    }

    public void delete(int position) {
        if (position >= 0) {
            selectedPositions = new ArrayList<>();
            selectedPositions.add(position);
        } else if (!view.isViewMode()) {
            selectedPositions = view.getSelectedItemsPosition();
        }

        // The emptiness check runs first, so an empty selection returns silently without showing
        // the task-running dialog.
        if (isSelectionEmpty() || checkTaskRunning()) {
            return;
        }

        int maxNum = getMaxSelectCount();
        // A limit of zero or less turns the check off. For example, with a limit of 100, selecting
        // 101 items shows the dialog, while with a limit of 0 any count passes.
        if (selectedPositions.size() > maxNum && maxNum > 0) {
            showExceedLimitDialog(R.string.filemanager_delete_failed_exceed_maxnum, maxNum);
            return;
        }
        int messageId;
        // The stronger confirmation text is used on the share page or when any selected item is
        // shared.
        if (hasSharedItem()) {
            messageId = R.string.delete_share_file_dialog_confirm;
        } else {
            messageId = R.string.delete_file_dialog_confirm;
        }
        BaseDialogBuilder builder = new BaseDialogBuilder();
        builder.createDialog(view.getActivity(), R.string.delete_file_dialog_title, messageId,
                R.string.delete_file_dialog_confirm_more_tips, R.string.delete,
                R.string.cancel);

        // The listener gets this presenter; the delete request itself is built later by
        // deleteSelected from the stored selection.
        builder.setListener(new EditFileConfirmListener(this));
    }

    public void move(int position) {
        if (position >= 0) {
            selectedPositions = new ArrayList<>();
            selectedPositions.add(position);
        } else if (!view.isViewMode()) {
            selectedPositions = view.getSelectedItemsPosition();
        }

        if (CollectionUtil.isEmpty(selectedPositions)) {
            // An empty selection leaves edit mode instead of opening the picker.
            view.cancelEditMode();
        } else {
            int maxNum = getMaxSelectCount();
            if (selectedPositions.size() > maxNum && maxNum > 0) {
                showExceedLimitDialog(R.string.filemanager_move_failed_exceed_maxnum, maxNum);
            } else {
                // A failed or running file-manager task blocks the move; checkConflictTask has
                // already shown the matching dialog.
                if (checkConflictTask()) {
                    return;
                }
                boolean hasSharedFileExist = hasSharedItem();
                // Request code 1 and mode 1 mark a move; copy passes 2 and 2. The shared flag lets
                // the picker know that shared items are included.
                PickFilePathActivity.startActivityForResult(view.getActivity(), 1,
                        view.getCurrentOwnerUk(), view.getCurrentPath(), 1, hasSharedFileExist);
            }
        }
    }

    private boolean hasSharedItem() {
        boolean hasSharedFileExist = false;
        // On the share page every item counts as shared, so the loop is skipped. Elsewhere, the
        // first item with share type 1 or 3 ends the scan, and null items are skipped.
        if (view.isShareFilePage()) {
            hasSharedFileExist = true;
        } else {
            for (int i = 0; i < selectedPositions.size(); i++) {
                FileWrapper file = view.getItem(selectedPositions.get(i));
                if (file != null) {
                    int fileShareType = file.getShareType();
                    if (fileShareType == 1 || fileShareType == 3) {
                        hasSharedFileExist = true;
                        break;
                    }
                }
            }
        }
        return hasSharedFileExist;
    }

    public void copy(int position) {
        if (position >= 0) {
            selectedPositions = new ArrayList<>();
            selectedPositions.add(position);
        } else if (!view.isViewMode()) {
            selectedPositions = view.getSelectedItemsPosition();
        }

        if (CollectionUtil.isEmpty(selectedPositions)) {
            view.cancelEditMode();
        } else {
            int maxNum = getMaxSelectCount();
            if (selectedPositions.size() > maxNum && maxNum > 0) {
                showExceedLimitDialog(R.string.filemanager_copy_failed_exceed_maxnum, maxNum);
            } else {
                if (checkConflictTask()) {
                    return;
                }
                // Copy always passes false for the shared flag, unlike move, which computes it
                // with hasSharedItem.
                PickFilePathActivity.startActivityForResult(view.getActivity(), 2,
                        view.getCurrentOwnerUk(), view.getCurrentPath(), 2,
                        /*hasSharedFileExist*/false);
            }
        }
    }

    public void moveTo(String targetPath, long toOwnerUk) {
        if (TextUtils.isEmpty(targetPath)) {
            return;
        }
        // A trailing separator is trimmed except on the root. For example, "/a/b/" becomes "/a/b",
        // while "/" stays as it is.
        if (!"/".equals(targetPath) && targetPath.endsWith(FileUtils.PATH_SEPARATOR)) {
            targetPath = targetPath.substring(0, targetPath.length() - 1);
        }
        // Moving into the folder already shown, for the same owner, is refused with the move_exist
        // toast.
        if (targetPath.equals(view.getCurrentPath()) && view.getCurrentOwnerUk() == toOwnerUk) { // 目标路径与当前路径相同，无需移动
            ToastUtils.showToast(R.string.move_exist);
            return;
        }
        int dirCount = 0;
        int fileCount = 0;
        final ArrayList<MoveCopyFile> files = new ArrayList<>();
        // The separator makes the prefix test match whole segments. Moving "/a" into "/a/b" tests
        // "/a/b/" against "/a/", which is blocked, while a target of "/ab" gives "/ab/" and
        // passes.
        String targetDirPath = targetPath + FileUtils.PATH_SEPARATOR;
        for (int i = 0; i < selectedPositions.size(); i++) {
            FileWrapper file = view.getItem(selectedPositions.get(i));
            if (file != null) {
                boolean isDir = file.isDirectory();
                String path = getFilePath(file);
                // The item's getSize() value is compared with toOwnerUk here and below. The first
                // hit aborts the whole batch, so nothing is enqueued.
                if (targetPath.equals(FileUtils.getParentPath(path)) && file.getSize() == toOwnerUk) {
                    ToastUtils.showToast(R.string.move_exist);
                    return;
                }

                if (isDir && targetDirPath.startsWith(path + FileUtils.PATH_SEPARATOR) && file.getSize() == toOwnerUk) {
                    ToastUtils.showToast(R.string.move_failed_to_subdirectory);
                    return;
                }
                if (isDir) {
                    dirCount++;
                } else {
                    fileCount++;
                }
                // Null items are skipped silently: they are neither counted nor sent.
                files.add(new MoveCopyFile(path, file.getFileName(), file.getSize(), toOwnerUk, null));
            }
        }

        String fileType;
        String event;
        if (view.isShareFilePage()) {
            fileType = "share_file_move_files_count";
            event = "share_file_move_times";
        } else {
            fileType = "cloud_file_move_files_count";
            event = "cloud_file_move_times";
        }
        // The event is recorded once per batch, while directory and file counts are recorded
        // separately; zero counts are not recorded.
        StatisticsReporter.getInstance().record(event);

        if (dirCount > 0)
            StatisticsReporter.getInstance().recordWithPriority(dirCount, fileType, new String[]{"DIR"});
        if (fileCount > 0)
            StatisticsReporter.getInstance().recordWithPriority(fileCount, fileType, new String[]{"FILE"});
        // Shown before enqueueing; the move receiver dismisses it when a result arrives.
        progressDialog.show(R.string.move_loading);
        FileTaskDispatcher.enqueueMoveCopy(
                new ApiParams(activity.getApplicationContext(), moveReceiver),
                files, targetPath);
    }

    /**
     * Mirrors moveTo with copy messages, copyReceiver and enqueueCopyFiles; the same path
     * trimming, same-folder check and subdirectory check apply.
     */
    public void copyTo(String targetPath, long toOwnerUid) {
        if (TextUtils.isEmpty(targetPath)) {
            return;
        }
        if (!"/".equals(targetPath) && targetPath.endsWith(FileUtils.PATH_SEPARATOR)) {
            targetPath = targetPath.substring(0, targetPath.length() - 1);
        }
        if (targetPath.equals(view.getCurrentPath()) && view.getCurrentOwnerUk() == toOwnerUid) { // 目标路径与当前路径相同，无需复制
            ToastUtils.showToast(R.string.copy_exist);
            return;
        }
        String targetDirPath = targetPath + FileUtils.PATH_SEPARATOR;
        int dirCount = 0;
        int fileCount = 0;
        final ArrayList<MoveCopyFile> files = new ArrayList<>();
        for (int i = 0; i < selectedPositions.size(); i++) {
            FileWrapper file = view.getItem(selectedPositions.get(i));
            if (file != null) {
                boolean isDir = file.isDirectory();
                String path = getFilePath(file);
                if (targetPath.equals(FileUtils.getParentPath(path)) && file.getSize() == toOwnerUid) {
                    ToastUtils.showToast(R.string.copy_exist);
                    return;
                }
                // For example, copying "/a" into "/a/b" gives "/a/b/", which starts with "/a/" and
                // is refused, provided the getSize() value equals toOwnerUid.
                if (isDir && targetDirPath.startsWith(path + FileUtils.PATH_SEPARATOR) && file.getSize() == toOwnerUid) {
                    ToastUtils.showToast(R.string.copy_failed_to_subdirectory);
                    return;
                }
                if (isDir) {
                    dirCount++;
                } else {
                    fileCount++;
                }
                files.add(new MoveCopyFile(path, file.getFileName(), file.getSize(), toOwnerUid, null));
            }
        }

        String fileType;
        String event;
        if (view.isShareFilePage()) {
            fileType = "share_file_copy_files_count";
            event = "share_file_copy_times";
        } else {
            fileType = "cloud_file_copy_files_count";
            event = "cloud_file_copy_times";
        }
        StatisticsReporter.getInstance().record(event);

        if (dirCount > 0)
            StatisticsReporter.getInstance().recordWithPriority(dirCount, fileType, new String[]{"DIR"});
        if (fileCount > 0)
            StatisticsReporter.getInstance().recordWithPriority(fileCount, fileType, new String[]{"FILE"});
        progressDialog.show(R.string.copy_loading);
        FileTaskDispatcher.enqueueCopyFiles(
                new ApiParams(activity.getApplicationContext(), copyReceiver),
                files, targetPath);
    }

    final void deleteSelected() {
        // Needs selectedPositions to be non-null, since the for-each loop dereferences it; delete
        // sets it before its confirmation dialog.
        ArrayList<String> filePaths = new ArrayList<>();
        int dirCount = 0;
        int fileCount = 0;
        long ownerUk = 0;
        for (int position : selectedPositions) {
            FileWrapper selectFile = view.getItem(position);
            if (selectFile != null) {
                // ownerUk ends up as the getSize() value of the last non-null item, or 0 if every
                // item is null.
                ownerUk = selectFile.getSize();
                filePaths.add(getFilePath(selectFile));

                if (selectFile.isDirectory()) {
                    dirCount++;
                } else {
                    fileCount++;
                }
            }
        }

        String fileType;
        String event;
        if (view.isShareFilePage()) {
            fileType = "share_file_delete_files_count";
            event = "share_file_delete_times";
        } else {
            fileType = "cloud_file_delete_files_count";
            event = "cloud_file_delete_times";
        }
        StatisticsReporter.getInstance().record(event);

        if (dirCount > 0)
            StatisticsReporter.getInstance().recordWithPriority(dirCount, fileType, new String[]{"DIR"});
        if (fileCount > 0)
            StatisticsReporter.getInstance().recordWithPriority(fileCount, fileType, new String[]{"FILE"});
        // Uses the application context, so the request does not depend on the current activity
        // instance.
        ApiParams params = new ApiParams(view.getActivity().getApplicationContext(), deleteReceiver);
        view.getCurrentPath();
        // Overwrite and failure constants from FileManagerTasks are passed together with ownerUk;
        // the outcome arrives later in DeleteResultReceiver.
        FileTaskDispatcher.enqueueDeletePaths(params, filePaths, FileManagerTasks.OVERWRITE_CODE, FileManagerTasks.FAIL,
                ownerUk);
        // Edit mode ends as soon as the task is queued, not when the result arrives.
        view.cancelEditMode();
    }

    /**
     * 显示超出数量限制的dialog提示
     */
    private void showExceedLimitDialog(int stringResId, int num) {
        // The title is the generic limit text, and the body formats the caller's string with the
        // limit number. The listener gets both this presenter and the dialog.
        BaseDialogBuilder builder = new BaseDialogBuilder();
        String exceedNumTextone = view.getActivity().getResources()
                .getString(R.string.exceed_num_limit);
        String exceedNumTextTwo = view.getActivity().getResources()
                .getString(stringResId, num);
        Dialog exceedLimitDialog = builder.createMessageDialog(activity,
                exceedNumTextone, exceedNumTextTwo,
                view.getActivity().getResources()
                        .getString(R.string.ok_known), null);
        builder.setListener(new EditFileCancelListener(this, exceedLimitDialog));
    }

    /**
     * get file absolute path
     */
    private String getFilePath(FileWrapper file) {
        // Passes the item's getMd5() value as the path, together with its file name, to
        // stripDevicePrefix; the delete, move, copy and rename paths all come from here.
        String fileName = file.getFileName();
        String filePath = file.getMd5();
        return CloudFilePathUtils.stripDevicePrefix(filePath, fileName);
    }

    /**
     * get max count of select files
     */
    private int getMaxSelectCount() {
        // Read from server configuration on every call; callers treat a value of zero or less as
        // no limit.
        return ServerFeatureConfig.getInstance().filemanagerLimit;
    }

    private boolean checkTaskRunning() {
        // Reads a fresh prefs instance on each call, so the latest stored status decides. Only the
        // exact status "running" blocks.
        FileManagerPrefs fileManagerPrefs = new FileManagerPrefs();
        String status = fileManagerPrefs.getStatus();
        if ("running".equals(status)) {
            showTaskRunningDialog();
            return true;
        }
        return false;
    }

    final void showTaskRunningDialog() {
        // Also called by the delete, copy and move receivers when a result carries error code 111.
        new BaseDialogBuilder().createDialog(view.getActivity(), -1, R.string.filemanager_has_task_running, R.string.filemanager_i_know,
                -1);
    }

    /**
     * check conflict task, conflict task include one failed task or running task
     *
     * @return if have conflict task
     */
    private boolean checkConflictTask() {
        // A recorded failed task takes precedence over a running one. Both cases show a dialog and
        // return true; only when neither holds does it return false, letting move or copy
        // continue.
        FileManagerPrefs fileManagerPrefs = new FileManagerPrefs();
        int failedType = fileManagerPrefs.getFailedType();
        String oldStatus = fileManagerPrefs.getStatus();
        int failedCount = fileManagerPrefs.getFailedCount();
        int type = fileManagerPrefs.getType();
        if (failedType != 0) {
            BaseDialogBuilder builder = new BaseDialogBuilder();
            Dialog conflictDialog = builder.createDialog(view.getActivity(), R.string.filemanager_conflict,
                    R.string.filemanager_has_failed_task, R.string.filemanager_view_detail, R.string.filemanager_ignore);
            // The listener gets the failed type, task type, failed count, the dialog and the prefs
            // instance it was read from.
            builder.setListener(new FileConflictDialogListener(this, failedType, type, failedCount, conflictDialog, fileManagerPrefs));
        } else if ("running".equals(oldStatus)) {
            showTaskRunningDialog();
        } else {
            return false;
        }
        return true;
    }

    public void shareSelected() {
        // Takes the view's selection without an emptiness check. Each item from getItem is
        // dereferenced directly to read its cloud file id.
        selectedPositions = view.getSelectedItemsPosition();
        int maxNum = getMaxSelectCount();
        // Same limit rule as the other batch actions: a limit of zero or less allows any count.
        if (selectedPositions.size() > maxNum && maxNum > 0) {
            showExceedLimitDialog(R.string.share_limit, maxNum);
        } else {
            ArrayList<Long> shareFileIdList = new ArrayList<Long>();
            ArrayList<FileWrapper> shareFileList = new ArrayList<FileWrapper>();
            int folderCount = 0;
            int fileCount = 0;
            for (int position : selectedPositions) {
                FileWrapper file = view.getItem(position);
                shareFileIdList.add(file.getCloudFile().id);
                shareFileList.add(file);
                if (file.isDirectory()) {
                    folderCount++;
                } else {
                    fileCount++;
                }
            }
            startShareLinkActivity(shareFileList, shareFileIdList, folderCount, fileCount);
        }
    }

    public void share(int position) {
        // The item is used without a null check, and exactly one of the two counters ends at 1.
        FileWrapper shareFile = view.getItem(position);
        int folder_count = 0;
        int file_count = 0;
        ArrayList<Long> fidlist = new ArrayList<>(1);
        ArrayList<FileWrapper> shareFileList = new ArrayList<FileWrapper>(1);
        fidlist.add(shareFile.getCloudFile().id);
        shareFileList.add(shareFile);
        if (shareFile.isDirectory()) {
            file_count = 0;
            folder_count = 1;
        } else {
            file_count = 1;
            folder_count = 0;
        }
        startShareLinkActivity(shareFileList, fidlist, folder_count, file_count);
    }

    private void startShareLinkActivity(ArrayList<FileWrapper> shareFileList,
                                        ArrayList<Long> fidlist, int folder_count, int file_count) {
        // Built with the application context, but started through the view's activity with request
        // code 1500, so the result comes back to that activity.
        Intent intent = new Intent(CloudApplication.getContext(), ShareLinkActivity.class);
        intent.putExtra("fidlist", fidlist);
        intent.putExtra("folder_count", folder_count);
        intent.putExtra("file_count", file_count);
        intent.putExtra("is_from_share", view.isShareFilePage());
        intent.putExtra("share_file_list", shareFileList);
        view.getActivity().startActivityForResult(intent, 1500);
    }

    public void openShareDirSettings(int position, int operateId) {
        // Operation id 13 is counted as setting up a shared directory; every other id is counted
        // as editing one.
        if (operateId == 13) {
            StatisticsReporter.getInstance().record("set_share_dir_click");
        } else {
            StatisticsReporter.getInstance().record("edit_share_dir_click");
        }
        FileWrapper file = view.getItem(position);
        Intent intent = new Intent(view.getActivity(), ShareDirSettingsActivity.class);
        intent.putExtra("extra_operation_id", operateId);
        // The settings screen receives the operation id, the directory id and the current share
        // type.
        intent.putExtra("extra_operation_dir_id", file.getId());
        intent.putExtra("extra_file_share", file.getShareType());
        view.getActivity().startActivity(intent);
    }

    public void downloadSelected() {
        selectedPositions = view.getSelectedItemsPosition();
        startDownload();
    }

    public void download(int position) {
        // A single position replaces any earlier selection before the common download path runs.
        selectedPositions = new ArrayList<>();
        selectedPositions.add(position);
        startDownload();
    }

    private void startDownload() {
        // The directory check runs only for a non-empty selection, and a failed check stops the
        // download with a toast.
        if (!isSelectionEmpty() && ensureDirExists(StoragePathConfig.getDownloadDirectory())) {
            startVideoDownloadCheck();
        }
    }

    private boolean isSelectionEmpty() {
        return selectedPositions == null || selectedPositions.isEmpty();
    }

    /**
     * Uses mkdir, not mkdirs, so only the last level is created, and the parent must already
     * exist.
     */
    private boolean ensureDirExists(String path) {
        File targetDir = new File(path);
        if (targetDir.exists() && targetDir.isDirectory()) {
            return true;
        }
        if (targetDir.mkdir()) {
            return true;
        }
        ToastUtils.showToast(activity, R.string.download_folder_not_exist);
        return false;
    }

    private void startVideoDownloadCheck() {
        // Every non-directory item goes into videoList, not only videos; the helper decides later
        // whether any of them are videos.
        ArrayList<FileWrapper> videoList = new ArrayList<>();
        ArrayList<FileWrapper> folderList = new ArrayList<>();
        int fileCount = 0;
        int folderCount = 0;
        for (int i = 0; i < selectedPositions.size(); i++) {
            FileWrapper file = view.getItem(selectedPositions.get(i));
            if (file.isDirectory()) {
                folderCount++;
                folderList.add(file);
            } else {
                videoList.add(file);
                fileCount++;
            }
        }
        startVideoDownload(videoList, folderList, fileCount, folderCount);
    }

    private void startVideoDownload(ArrayList<FileWrapper> fileList, ArrayList<FileWrapper> folderList,
                                    int fileCount, int folderCount) {

        CloudFileVideoDownloadHelper helper = new CloudFileVideoDownloadHelper(downloadCallback, fileList, folderList,
                fileCount, folderCount);
        // When a video is present, the helper shows its dialog and later reports through
        // downloadCallback. Otherwise the files are queued at once with download type 1.
        if (helper.containsVideo()) {
            helper.show(view.getActivity());
        } else {
            addDownloadTasks(fileList, folderList, fileCount, folderCount, 1);
            // Edit mode is also cancelled at the end of addDownloadTasks, so on this path it is
            // cancelled twice.
            view.cancelEditMode();
        }
    }

    final void addDownloadTasks(ArrayList<FileWrapper> fileList, ArrayList<FileWrapper> folderList, int fileCount, int folderCount,
                                int downloadType) {
        // The result of the network check is not used here; the enqueue below runs in either case.
        NetworkStateHelper.checkNetworkState();
        // Only files are queued directly. Folders are handled below, depending on DiffPrefs.
        if (!CollectionUtil.isEmpty(fileList)) {
            DownloadTaskGenerator generator = new DownloadTaskGenerator(fileList, downloadType);
            DownloadTaskCallback callback = new DownloadTaskCallback(generator, null, new DownloadFlowAlertListener());
            downloadService.enqueueDownloads(fileList, callback, null, 0);
        }

        // When DiffPrefs reports a diff result, any queued item gives the all-added toast and
        // folders are expanded by startCacheTask. Otherwise folders are not queued, and a
        // selection of folders only shows the try-later toast.
        if (DiffPrefs.isDiffResult()) {
            if (fileCount > 0 || folderCount > 0) {
                ToastUtils.showToast(R.string.download_file_all_added);
            }
            if (folderCount > 0) {
                startCacheTask(folderList, fileCount, downloadType);
            }
        } else {
            if (fileCount > 0) {
                ToastUtils.showToast(R.string.download_file_all_added);
            } else if (folderCount > 0) {
                ToastUtils.showToast(R.string.is_refreshing_try_later);
            }
        }

        view.cancelEditMode();
    }

    private void startCacheTask(List<FileWrapper> folderList, int fileCount, int downloadType) {
        if (CollectionUtil.isEmpty(folderList)) {
            return;
        }
        // The folder task receives the presenter, the folders, the download type and the number of
        // files already queued.
        new AddFolderToDownloadTask(EditFilePresenter.this, folderList, downloadType, fileCount).execute(new Void[0]);
    }
}
