/*
 * Fills the duplicate-file dialog, which compares a source entry with the destination entry it
 * clashes with. bindViews must run first, because bindData writes into the views it looks up.
 * bindData then reads one cursor row of paths, sizes and times and renders the source and
 * destination panes, choosing move or copy wording from the activity's task type. The number of
 * cursor rows still to come drives the apply-to-all section.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.imageloader.ImageLoaderHelper;
import com.baidu.cloudenterprise.base.imageloader.ThumbnailSizeType;
import com.baidu.cloudenterprise.base.utils.FileType;
import com.baidu.cloudenterprise.kernel.mime.FileUtils;
import com.baidu.cloudenterprise.kernel.util.FileSizeUtil;

import java.util.Date;

class DupFilesDialogHolder {

    /**
     * Source-side views; these and the destination views stay null until bindViews is called.
     */
    TextView srcDesc;
    ImageView srcIcon;
    TextView srcName;
    TextView srcSize;
    TextView srcMtime;
    TextView destDesc;
    ImageView destIcon;
    TextView destName;
    TextView destSize;
    TextView destMtime;
    TextView allCheckDesc;
    View allCheckLayout;
    final FileManagerDupFilesActivity activity;

    private DupFilesDialogHolder(FileManagerDupFilesActivity activity) {
        this.activity = activity;
    }

    // The extra argument is ignored
    DupFilesDialogHolder(FileManagerDupFilesActivity activity, byte marker) {
        this(activity);
    }

    public void bindViews(Dialog dialog) {
        srcDesc = (TextView) dialog.findViewById(R.id.src_desc);
        srcIcon = (ImageView) dialog.findViewById(R.id.src_fileicon);
        srcName = (TextView) dialog.findViewById(R.id.src_filename);
        srcSize = (TextView) dialog.findViewById(R.id.src_filesize);
        srcMtime = (TextView) dialog.findViewById(R.id.src_filemtime);
        destDesc = (TextView) dialog.findViewById(R.id.dest_desc);
        destIcon = (ImageView) dialog.findViewById(R.id.dest_fileicon);
        destName = (TextView) dialog.findViewById(R.id.dest_filename);
        destSize = (TextView) dialog.findViewById(R.id.dest_filesize);
        destMtime = (TextView) dialog.findViewById(R.id.dest_filemtime);
        allCheckDesc = (TextView) dialog.findViewById(R.id.all_check_desc);
        allCheckLayout = dialog.findViewById(R.id.all_check_layout);
    }

    /**
     * Expects the cursor already positioned on the duplicate row to show; the two boolean flags,
     * not the row, decide the folder or file layout for each side.
     */
    public void bindData(Cursor cursor, boolean srcIsDir, boolean destIsDir) {
        int descId;
        String fromPath = cursor.getString(cursor.getColumnIndex("from_file_path"));

        String fromName = FileUtils.getFileName(fromPath);
        srcName.setText(fromName);

        int type = activity.mTaskType;
        // Task type 0 selects the move wording for the source description; any other value gets
        // the copy wording.
        boolean isSrcMove = (type == 0);

        // The icon resource depends on name, folder flag and parent directory; image names get a
        // thumbnail loaded by path, with that icon passed along.
        int iconId = CloudFilePathUtils.getFileIconRes(fromName, srcIsDir, FileUtils.getDirName(fromPath, fromPath));
        if (FileType.isImage(fromName)) {
            // Show thumbnail for image file
            ImageLoaderHelper.getInstance().displayThumbnail(fromPath, fromPath, iconId,
                    ThumbnailSizeType.LIST_THUMBNAIL_SIZE, srcIcon, null);
        } else {
            ImageLoaderHelper.getInstance().displayResourceImage(iconId, srcIcon);
        }

        // Folders hide the size field, and no size column is read for them.
        if (srcIsDir) {
            srcSize.setVisibility(View.GONE);
            descId = isSrcMove ? R.string.filemanager_move_src_folder_desc : R.string.filemanager_copy_src_folder_desc;
            srcDesc.setText(descId);
        } else {
            String size = FileSizeUtil.formatFileSize(cursor.getLong(cursor.getColumnIndex("from_file_size")));
            srcSize.setText(size);
            descId = isSrcMove ? R.string.filemanager_move_src_file_desc : R.string.filemanager_copy_src_file_desc;
            srcDesc.setText(descId);
        }

        // Times are in seconds and are scaled to milliseconds for Date, e.g. 1,600,000,000 becomes
        // 1,600,000,000,000 ms; zero or less leaves the text unset.
        long modTime = cursor.getLong(cursor.getColumnIndex("from_file_ctime"));
        if (modTime > 0) {
            srcMtime.setText(activity.sDateFormat.format(new Date(modTime * 1000)));
        }

        String destPath = cursor.getString(cursor.getColumnIndex("to_file_path"));
        // Takes the text after the last slash, so /docs/a.txt gives a.txt; with no slash
        // lastIndexOf returns -1 and the whole path is kept.
        String destName = destPath.substring(destPath.lastIndexOf("/") + 1);
        iconId = CloudFilePathUtils.getFileIconRes(destName, destIsDir, FileUtils.getDirName(destPath, destPath));
        if (FileType.isImage(destName)) {
            // Show thumbnail for image file
            ImageLoaderHelper.getInstance().displayThumbnail(destPath, destPath, iconId,
                    ThumbnailSizeType.LIST_THUMBNAIL_SIZE, destIcon, null);
        } else {
            ImageLoaderHelper.getInstance().displayResourceImage(iconId, destIcon);
        }

        this.destName.setText(destName);
        if (destIsDir) {
            destSize.setVisibility(View.GONE);
            descId = R.string.filemanager_dest_folder_desc;
            destDesc.setText(descId);
        } else {
            String size = FileSizeUtil.formatFileSize(cursor.getLong(cursor.getColumnIndex("to_file_size")));
            destSize.setText(size);
            descId = R.string.filemanager_dest_file_desc;
            destDesc.setText(descId);
        }

        modTime = cursor.getLong(cursor.getColumnIndex("to_file_ctime"));
        if (modTime > 0) {
            destMtime.setText(activity.sDateFormat.format(new Date(modTime * 1000)));
        }

        // Counts rows after the current one: with 5 rows at position 1, 3 remain and go into the
        // apply-to-all text; on the last row the section is hidden.
        int leftSize = cursor.getCount() - cursor.getPosition() - 1;
        if (leftSize <= 0) {
            allCheckLayout.setVisibility(View.GONE);
        } else {
            allCheckDesc.setText(activity.getString(R.string.filemanager_same_operations_left, leftSize));
        }
    }
}
