/*
 * Decides whether a selection of cloud files and folders holds any video, and can show a dialog
 * that lets the user pick a video quality for download. Callers build it with the callback, the
 * selection and the click action, then call show. show stores an inflater and builds the dialog,
 * whose list rows come from ListDialogAdapter; clicks and cancellation go to listener classes that
 * hold this helper. containsVideo works on its own: it checks the file list by file name first,
 * then queries the local file database for video rows beneath the given folders.
 */
package com.baidu.cloudenterprise.transfer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.cloudenterprise.CloudApplication;
import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.utils.FileType;
import com.baidu.cloudenterprise.cloudfile.model.FileWrapper;
import com.baidu.cloudenterprise.cloudfile.storage.db.CloudFileContract;
import com.baidu.cloudenterprise.cloudfile.storage.db.FileUris;
import com.baidu.cloudenterprise.kernel.mime.FileUtils;
import com.baidu.cloudenterprise.kernel.storage.db.cursor.ObjectCursor;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载m3u8视频文件的帮助类
 */
public class CloudFileVideoDownloadHelper {
    IM3u8CloudFileDownloadDialogCallback callback;
    private CloudFileVideoDownloadHelper$ListDialogAdapter adapter;

    /**
     * 为多个文件、文件夹创建下载对话框的构造函数
     * 
     * @param callback 用户选择清晰度后回调的对象
     * @param files 需要处理的文件列表
     * @param folders 需要处理的文件夹列表
     */
    public CloudFileVideoDownloadHelper(IM3u8CloudFileDownloadDialogCallback callback, ArrayList<FileWrapper> files,
            ArrayList<FileWrapper> folders, int itemClickAction, int selectionMode) {
        this.callback = callback;
        this.files = files;
        this.folders = folders;
        this.initialSelection = itemClickAction;
        this.selectionMode = selectionMode;
    }

    /**
     * 创建一个下载对话框的构造函数，不包含文件夹
     * 
     * @param callback 用户选择清晰度后回调的对象
     * @param files 需要处理的文件列表
     */
    public CloudFileVideoDownloadHelper(IM3u8CloudFileDownloadDialogCallback callback, ArrayList<FileWrapper> files,
            int itemClickAction) {
        this.callback = callback;
        this.files = files;
        // Without folders, containsVideo only inspects the file list, and the list runs in
        // CHOICE_MODE_NONE.
        this.folders = null;
        this.initialSelection = itemClickAction;
        this.selectionMode = ListView.CHOICE_MODE_NONE;
    }

    public void show(Activity context) {
        // This must happen before buildDialog attaches the adapter, since the adapter inflates its
        // rows with this field.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        buildDialog(context);
    }

    LayoutInflater inflater;

    private void buildDialog(Activity context) {
        dialog = new Dialog(context, R.style.AppWidget_Dialog);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View content = inflater.inflate(R.layout.dialog_video_dowload_layout, null);
        dialog.setContentView(content);
        // Touches outside the dialog do not cancel it; the cancel button below gets a
        // DismissDialogClickListener bound to this helper.
        dialog.setCanceledOnTouchOutside(false);

        Button cancelButton = (Button) dialog.findViewById(R.id.dialog_button_cancel);
        cancelButton.setText(R.string.cancel);
        cancelButton.setOnClickListener(new DismissDialogClickListener(this));

        TextView titleView = (TextView) dialog.findViewById(R.id.txt_confirmdialog_title);
        titleView.setText(R.string.m3ufile_download_dialog_title);
        TextView rightTopView = (TextView) dialog.findViewById(R.id.text_sdcard);
        rightTopView.setVisibility(View.GONE);
        ListView listview = (ListView) dialog.findViewById(R.id.list_content);
        adapter = new CloudFileVideoDownloadHelper$ListDialogAdapter(this);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new VideoDownloadItemClickListener(this));
        // The dialog is built even for a finishing activity but is shown only while the activity
        // is alive, so it never shows on a window that is going away.
        if (context != null && !context.isFinishing()) {
            dialog.show();
        }
    }

    ArrayList<FileWrapper> files;
    ArrayList<FileWrapper> folders;

    Dialog dialog;
    int initialSelection;
    int selectionMode;

    /**
     * 返回所选的文件、文件夹中是否包含视频文件
     *
     * @return 包含视频返回true，否则返回false
     */
    public boolean containsVideo() {
        // 优先在文件中查找视频
        if ((files != null && !files.isEmpty()) || (folders != null && !folders.isEmpty())) {
            // Files are checked first and need no database work. The first file whose name maps to
            // FileType.VIDEO ends the search with true.
            if (files != null && !files.isEmpty()) {
                for (FileWrapper file : files) {
                    if (file != null && FileType.getFileType(file.getFileName(), false).equals(FileType.VIDEO)) {
                        return true;
                    }
                }
            }

            if (folders != null && !folders.isEmpty()) {
                // 构建查询条件
                StringBuilder sb = new StringBuilder();
                // Builds a query for non-directory rows under any listed folder. For example, two
                // usable folders give "isdir=0 AND (server_path LIKE ? ESCAPE ... OR server_path
                // LIKE ? ESCAPE ... )" with one argument each, escaped with a backslash.
                sb.append("isdir=0 AND (");
                int length = folders.size();
                List<String> arg = new ArrayList<String>();
                for (int i = 0; i < length; i++) {
                    FileWrapper folder = folders.get(i);
                    // A folder that is null or has an empty getMd5() value adds neither a clause
                    // nor an argument. The OR is inserted only once an earlier argument exists.
                    if (folder != null && !TextUtils.isEmpty(folder.getMd5())) {
                        if (!arg.isEmpty()) {
                            sb.append(" OR ");
                        }
                        sb.append("server_path LIKE ? ESCAPE '\\'");
                        // The value goes through FileUtils.escapeLikePattern, paired with the
                        // backslash ESCAPE clause. The '/%' suffix then matches any path below it
                        // at any depth, because % also matches slashes.
                        arg.add(FileUtils.escapeLikePattern(folder.getMd5()) + "/%");
                    }
                }
                sb.append(" )");
                // If no folder added an argument, the clause would be empty, so false is returned
                // without a query; the files were already checked above.
                if (arg.isEmpty()) {
                    return false;
                }
                String[] args = arg.toArray(new String[] {});
                ObjectCursor<FileWrapper> cursor = null;
                try {
                    // Queries the current user's file table with the standard projection;
                    // ObjectCursor turns each row into a FileWrapper.
                    Cursor objCursor = CloudApplication
                            .getContext()
                            .getContentResolver()
                            .query(FileUris.buildFilesUri(AccountManager.getInstance().getUserName()),
                                    CloudFileContract.Query.PROJECTION, sb.toString(), args, null);
                    cursor = new ObjectCursor<FileWrapper>(objCursor, FileWrapper.EMPTY);
                    while (cursor.moveToNext()) {
                        FileWrapper dbItem = cursor.createObject();
                        if (dbItem != null && FileType.getFileType(dbItem.getFileName(), false).equals(FileType.VIDEO)) {
                            // Returns on the first video row, and the finally block still closes
                            // the cursor.
                            return true;
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return false;
    }
}
