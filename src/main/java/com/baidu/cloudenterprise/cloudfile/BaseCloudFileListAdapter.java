/*
 * Binds each file-list row from a cloud-file cursor, reading fixed column positions for status,
 * type, size, modification time, paths, display name and thumbnail key. Rows whose status passes
 * CloudFileDao.isDirectory get a grey deleting look; other rows show size and time. Folders get a
 * fixed icon. Thumbnailable files load a thumbnail, and the rest get a type icon.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.imageloader.ImageLoaderHelper;
import com.baidu.cloudenterprise.base.imageloader.ThumbnailSizeType;
import com.baidu.cloudenterprise.base.utils.FileType;
import com.baidu.cloudenterprise.cloudfile.storage.db.CloudFileContract;
import com.baidu.cloudenterprise.cloudfile.storage.db.CloudFileDao;
import com.baidu.cloudenterprise.kernel.util.FileSizeUtil;
import com.baidu.cloudenterprise.widget.pulldownlistview.PullWidgetListView;

import java.util.Date;

public class BaseCloudFileListAdapter extends BaseFileListAdapter {

    public BaseCloudFileListAdapter(Context context, PullWidgetListView listView, boolean showAction) {
        super(context, listView, showAction);
    }

    @Override
    protected void bindListView(Context context, FileItemHolder holder, Cursor cursor) {

        // status
        int status = cursor.getInt(2);
        // Column 3 holds the entry type; this flag later picks which row layout fields and which
        // icon are used.
        boolean isDirectory = CloudFileContract.isDirectoryType(cursor.getInt(3));

        // Status
        if (CloudFileDao.isDirectory(status)) {
            // This branch shows no size or time, only the deleting text over a translucent
            // background.
            holder.checkableLayout.setBackgroundResource(R.color.black_10p_transparent);
            holder.numberText.setText("");
            holder.descText.setText(R.string.is_deleting);
        } else {
            // other status
            holder.checkableLayout.setBackgroundResource(R.drawable.list_item_white_gray_background);
            String size = "";
            // Folders hide the size field; files show the size formatted from column 4.
            if (isDirectory) {
                holder.numberText.setVisibility(View.GONE);
            } else {
                holder.numberText.setVisibility(View.VISIBLE);
                size = FileSizeUtil.formatFileSize(cursor.getLong(4));
            }
            holder.numberText.setText(size);

            // Column 6 is in seconds, so it is scaled to milliseconds for Date, e.g. 1500000000
            // becomes 1500000000000; zero or negative means no time is known and the text is
            // cleared.
            long mtime = cursor.getLong(6);
            if (mtime > 0) {
                holder.descText.setText(mDateFormat.format(new Date(mtime * 1000L)));
            } else {
                holder.descText.setText(null);
            }
        }
        // Title
        String displayName = cursor.getString(11);
        String localPath = cursor.getString(9);
        // The device prefix is removed here, and getName strips it again before resolving the
        // title.
        String path = CloudFilePathUtils.stripDevicePrefix(localPath, displayName);
        String name = getName(path, displayName);
        setTitle(cursor, holder.nameText, name);

        //Icon
        int iconId = CloudFilePathUtils.getFileIconRes(displayName, isDirectory, path);
        if (isDirectory) {
            displayFolderIcon(holder.icon);
        } else if (FileType.isThumbnailable(displayName)) {
            String dbThumbKey = cursor.getString(12);
            // Column 12 is passed as the stored thumbnail key, with the type icon as the
            // placeholder.
            ImageLoaderHelper.getInstance().displayThumbnail(path, dbThumbKey, iconId, ThumbnailSizeType.LIST_THUMBNAIL_SIZE, holder.icon, null);
        } else {
            ImageLoaderHelper.getInstance().displayResourceImage(iconId, holder.icon);
        }
    }

    /**
     * Subclasses can override this to draw a different folder icon.
     */
    protected void displayFolderIcon(ImageView iconView) {
        ImageLoaderHelper.getInstance().displayResourceImage(R.drawable.icon_list_folder, iconView);
    }

}
