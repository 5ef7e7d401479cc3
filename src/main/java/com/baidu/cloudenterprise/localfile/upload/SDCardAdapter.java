/*
 * Cursor adapter for a local file and folder list, built on LocalFileBaseCursorAdapter's selection
 * handling. Each row shows the file name and an icon. Rows whose path equals a storage root get
 * the SD card icon, and directories hide the selection indicator. An IntPair set by the host holds
 * the folder count (first) and the file count (second). The file count is what getSelectableCount
 * reports, and the folder count limits which positions addSelectedPosition accepts.
 */
package com.baidu.cloudenterprise.localfile.upload;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.imageloader.ImageLoaderHelper;
import com.baidu.cloudenterprise.base.utils.FileType;
import com.baidu.cloudenterprise.kernel.device.storage.StorageDevice;
import com.baidu.cloudenterprise.localfile.baseui.LocalFileBaseCursorAdapter;
import com.baidu.cloudenterprise.localfile.model.FileItem;
import com.baidu.cloudenterprise.localfile.model.IntPair;

import java.io.File;

/**
 * 文件夹、文件列表适配器
 */
public class SDCardAdapter extends LocalFileBaseCursorAdapter {

    private static final String TAG = "SDCardAdapter";
    
    /** 内部存储的路径 */
    private final String defaultStorageFilePath;
    
    /** 外部存储的路径 */
    private final String secondStorageFilePath;
    
    /**
     * First value is the number of folders and second the number of files; it stays null until
     * setFileTypeCount is called.
     */
    private IntPair mFileTypeCount;

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    public SDCardAdapter(Context context) {
        super(context);
        StorageDevice device = StorageDevice.getInstance(context);
        File file = device.getDefaultStorageFile();
        // Absolute paths of both storage roots are cached once. A missing device leaves null,
        // which never equals a row path in bindView.
        defaultStorageFilePath = file == null ? null : file.getAbsolutePath();
        file = device.getSecondStorageFile();
        secondStorageFilePath = file == null ? null : file.getAbsolutePath();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final int position = cursor.getPosition();
        View selectedView = view.findViewById(R.id.selection_frag_view);
        // isDir runs through getItem, which moves the cursor to the same position being bound.
        boolean isDir = isDir(position);
        // 如果是目录, 就直接隐藏就行了
        if (isDir) {
            selectedView.setVisibility(View.GONE);
        } else {
            selectedView.setVisibility(View.VISIBLE);
            selectedView.setSelected(isSelected(position));
        }
        // 文件名称
        String fileName = cursor.getString(cursor.getColumnIndex("FILE_NAME"));
        ((TextView) view.findViewById(R.id.file_name_text)).setText(fileName);
        // 文件路径
        String filePath = cursor.getString(cursor.getColumnIndex("FILE_PATH"));
        // 文件图标
        ImageView icon = (ImageView) view.findViewById(R.id.file_icon);
        // 是否为内部或外部存储（根据路径来判断）
        boolean isSDCard = (filePath.equals(defaultStorageFilePath) || filePath
                .equals(secondStorageFilePath));
        if (isSDCard) {
            ImageLoaderHelper.getInstance().displayResourceImage(R.drawable.icon_list_sdcard, icon);
        } else {
            // Other rows get an icon chosen from the file name and whether the row is a directory.
            int id = FileType.getIconResId(fileName, isDir);
            ImageLoaderHelper.getInstance().displayResourceImage(id, icon);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without a parent, so the item's root layout params are not applied.
        return LayoutInflater.from(context).inflate(R.layout.local_file_sdcard_item, null);
    }

    /**
     * 获取指定位置的文件
     */
    @Override
    public FileItem getSelectedFile(int position) {
        // getItem moves the cursor to the position before the path column is read.
        Cursor cursor = (Cursor) getItem(position);
        String filePath = cursor
                .getString(cursor.getColumnIndex("FILE_PATH"));
        return new FileItem(filePath);
    }

    /**
     * 指定的cursor是否为文件夹
     */
    public boolean isDir(int position) {
        Cursor cursor = (Cursor) getItem(position);
        int value = cursor.getInt(cursor.getColumnIndex("IS_DIR"));
        // IS_DIR is an int column; only 1 counts as a directory, and any other value is treated as
        // a file.
        return value == 1;
    }

    /**
     * 设置文件夹和文件的数量
     *
     * @param number 文件夹数和文件数
     */
    public void setFileTypeCount(IntPair number) {
        mFileTypeCount = number;
    }

    @Override
    public int getSelectableCount() {
        // Reports zero until setFileTypeCount has been called.
        return mFileTypeCount == null ? 0 : mFileTypeCount.secondValue;
    }
    
    @Override
    public void addSelectedPosition(int position) {                
        // 前 firstValue 项不可选中，只添加其后的项
        if (mFileTypeCount != null && (position + 1) > mFileTypeCount.firstValue) {                
            super.addSelectedPosition(position);
        }
    };
}
