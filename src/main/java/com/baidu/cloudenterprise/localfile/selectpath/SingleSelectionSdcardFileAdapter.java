/*
 * Binds rows of the directory cursor, read from the FILE_PATH, FILE_NAME and IS_DIR columns, to
 * the single-select list item layout. Storage roots are recognised by comparing each row path with
 * the default and second storage paths captured once at construction. They get the sdcard icon and
 * a visible arrow. Other rows get an icon chosen by FileType from the name and directory flag,
 * with the arrow hidden.
 */
package com.baidu.cloudenterprise.localfile.selectpath;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.imageloader.ImageLoaderHelper;
import com.baidu.cloudenterprise.base.utils.FileType;
import com.baidu.cloudenterprise.kernel.device.storage.StorageDevice;

import java.io.File;

/**
 * @description: 文件目录的 Adapter
 */
public class SingleSelectionSdcardFileAdapter extends CursorAdapter {

    private static final String TAG = "SingleSelectionSdcardFileAdapter";

    private final String defaultStorageFilePath;
    private final String secondStorageFilePath;
    // 当前显示的目录
    private String mCurrentDirectory;

    /**
     * Starts with no cursor and with auto-requery off; rows arrive later through swapCursor from
     * the loader callbacks.
     */
    protected SingleSelectionSdcardFileAdapter(Context context, Bundle extras) {
        super(context, null, false);
        if (extras != null) {
            mCurrentDirectory = extras.getString("current_directory");
            String s = "mCurrentDirectory: " + mCurrentDirectory;
        }

        StorageDevice storageDevice = StorageDevice.getInstance(context);
        File defaultStorageFile = storageDevice.getDefaultStorageFile();
        // Null when that storage has no file. filePath.equals(null) is false, so in that case no
        // row matches this storage.
        defaultStorageFilePath = defaultStorageFile == null ? null : defaultStorageFile.getAbsolutePath();
        File secondStorageFile = storageDevice.getSecondStorageFile();
        secondStorageFilePath = secondStorageFile == null ? null : secondStorageFile.getAbsolutePath();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View convertView = LayoutInflater.from(context).inflate(
                R.layout.local_file_single_select_file_item, null);
        return convertView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        int pos = cursor.getPosition();

        String filePath = cursor.getString(cursor.getColumnIndex("FILE_PATH"));
        String fileName = cursor.getString(cursor.getColumnIndex("FILE_NAME"));
        TextView fileNameText = (TextView) view.findViewById(R.id.file_name_text);
        fileNameText.setText(fileName);

        ImageView icon = (ImageView) view.findViewById(R.id.file_icon);
        ImageView arrowIcon = (ImageView) view.findViewById(R.id.imageview_arrow);
        // This is an exact string match against absolute paths, so the same location written
        // another way is drawn as an ordinary row.
        if (filePath.equals(defaultStorageFilePath) || filePath.equals(secondStorageFilePath)) {
            ImageLoaderHelper.getInstance().displayResourceImage(R.drawable.icon_list_sdcard, icon);
            arrowIcon.setVisibility(View.VISIBLE);
        } else if (isDir(pos)) {
            // 如果是目录
            ImageLoaderHelper.getInstance()
                    .displayResourceImage(FileType.getIconResId(fileName, true), icon);
            arrowIcon.setVisibility(View.GONE);
        } else {
            ImageLoaderHelper.getInstance()
                    .displayResourceImage(FileType.getIconResId(fileName, false), icon);
            arrowIcon.setVisibility(View.GONE);
        }
    }

    public boolean isDir(int pos) {
        // CursorAdapter.getItem moves the shared cursor to pos and returns it, so this reads that
        // row's IS_DIR flag, where 1 means a directory.
        Cursor c = (Cursor) getItem(pos);
        return (c.getInt(c.getColumnIndex("IS_DIR")) == 1);
    }
}
