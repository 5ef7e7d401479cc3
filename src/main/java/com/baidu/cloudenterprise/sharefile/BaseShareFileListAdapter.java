/*
 * Binds share-file database rows to list items. It reads fixed cursor column indices for the
 * directory flag, enabled state, path, size, timestamp, owner name, names, thumbnail and folder
 * type. Rows whose directory flag is set are shown as grayed "deleting" entries. The other rows
 * get size, date and owner text, a display name derived from the device path, and an icon. That
 * icon is a folder drawable, a thumbnail loaded through ImageLoaderHelper for images, or a
 * file-type resource. Subclasses can change the row background by overriding
 * setListItemBackGround.
 */
package com.baidu.cloudenterprise.sharefile;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.imageloader.ImageLoaderHelper;
import com.baidu.cloudenterprise.base.imageloader.ThumbnailSizeType;
import com.baidu.cloudenterprise.base.imageloader.ThumbnailUrlBuilder;
import com.baidu.cloudenterprise.base.utils.FileType;
import com.baidu.cloudenterprise.cloudfile.BaseFileListAdapter;
import com.baidu.cloudenterprise.cloudfile.CloudFilePathUtils;
import com.baidu.cloudenterprise.cloudfile.FileItemHolder;
import com.baidu.cloudenterprise.cloudfile.storage.db.CloudFileDao;
import com.baidu.cloudenterprise.kernel.util.FileSizeUtil;
import com.baidu.cloudenterprise.sharefile.storage.db.ShareFileContract;
import com.baidu.cloudenterprise.widget.pulldownlistview.PullWidgetListView;

import java.util.Date;

/**
 * 共享文件适配器
 */
public class BaseShareFileListAdapter extends BaseFileListAdapter {
    private static final String TAG = "ShareFileListAdapter";

    public BaseShareFileListAdapter(Context context, PullWidgetListView listView,
                                    boolean isMultiChoice) {
        super(context, listView, isMultiChoice);
    }

    @Override
    protected void bindListView(Context context, FileItemHolder fileHolder, Cursor cursor) {
        final int isDir = cursor.getInt(2);
        final boolean isFinished = ShareFileContract.isEnabled(cursor
                .getInt(3));
        // A row counts as a root share directory only when column 14 is exactly "/". Such rows
        // show the owner line and the shared-folder icon.
        boolean isRootShareDir = "/".equals(
                cursor.getString(14));

        final String content;
        // In this branch content stays unassigned and the background, size, date and owner lines
        // set below are skipped.
        if (CloudFileDao.isDirectory(isDir)) {
            fileHolder.checkableLayout
                    .setBackgroundResource(R.color.black_10p_transparent);
            fileHolder.numberText.setText("");
            fileHolder.descText.setText(R.string.is_deleting);
        } else {
            setListItemBackGround(fileHolder.checkableLayout, cursor);

            // When ShareFileContract.isEnabled is true the size is hidden, and the same flag later
            // selects a folder icon.
            if (isFinished) {
                fileHolder.numberText.setVisibility(View.GONE);
                content = "";
            } else {
                fileHolder.numberText.setVisibility(View.VISIBLE);
                final long fileSize = cursor.getLong(4);
                content = FileSizeUtil.formatFileSize(fileSize);
            }

            fileHolder.numberText.setText(content);

            final long timestamp = cursor.getLong(6);
            String date;
            // Column 6 holds seconds, so it is scaled to milliseconds; for example 1,500,000,000
            // becomes 1,500,000,000,000 ms. A zero or negative value clears the date text.
            if (timestamp > 0) {
                date = mDateFormat.format(new Date(timestamp * 1000));
            } else {
                date = null;
            }
            fileHolder.descText.setText(date);

            if (isRootShareDir) {
                String userName = cursor.getString(17);
                fileHolder.sizeText.setVisibility(View.VISIBLE);
                fileHolder.sizeText.setText(String.format(
                        context.getString(R.string.share_file_owner_name), userName));
            } else {
                fileHolder.sizeText.setVisibility(View.GONE);
            }
        }
        String fileName = cursor.getString(11);

        // The display name is built from the device path with its prefix stripped, so title and
        // icon reflect the local path when there is one.
        String devicePath = CloudFilePathUtils.stripDevicePrefix(
                cursor.getString(9), fileName);
        String showName = getName(devicePath, fileName);
        setTitle(cursor, fileHolder.nameText, showName);

        int rid = CloudFilePathUtils.getFileIconRes(fileName, isFinished, devicePath);
        if (isFinished) {
            int folderIcon;
            if (isRootShareDir) {
                folderIcon = R.drawable.icon_list_share_folder;
            } else {
                // Non-root folders take their icon from column 20 through getFolderIcon.
                int folderType = cursor.getInt(20);
                folderIcon = this.getFolderIcon(folderType);
            }

            ImageLoaderHelper.getInstance().displayResourceImage(folderIcon,
                    fileHolder.icon);
        } else if (FileType.isImage(fileName)) {
            String thumbPath = cursor
                    .getString(12);
            String originUrl = cursor.getString(21);
            // The icon from getFileIconRes acts as the placeholder while the list-sized thumbnail
            // loads. The original URL from column 21 is passed alongside it.
            ImageLoaderHelper.getInstance().displayImageWithPlaceholder(originUrl,
                    ThumbnailUrlBuilder.appendSizeParam(thumbPath, ThumbnailSizeType.LIST_THUMBNAIL_SIZE),
                    rid, fileHolder.icon, null);
        } else {
            // The icon is recomputed with the finished flag forced false, since isFinished is
            // known to be false here.
            rid = CloudFilePathUtils.getFileIconRes(fileName, false, devicePath);
            ImageLoaderHelper.getInstance().displayResourceImage(rid, fileHolder.icon);
        }

    }

    /**
     * Folder types 1, 2 and 3 map to the view, upload and edit folder drawables. Any other value,
     * including 0, gets the plain folder icon.
     */
    private int getFolderIcon(int folderType) {
        switch (folderType) {
            case 1:
                return R.drawable.icon_list_view_folder;
            case 2:
                return R.drawable.icon_list_upload_folder;
            case 3:
                return R.drawable.icon_list_edit_folder;
            default:
                return R.drawable.icon_list_folder;
        }
    }

    protected void setListItemBackGround(View view, Cursor cursor) {
        view.setBackgroundResource(R.drawable.list_item_white_gray_background);
    }
}
