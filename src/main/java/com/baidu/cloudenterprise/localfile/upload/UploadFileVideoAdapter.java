/*
 * Binds rows of a MediaStore video cursor to list items and turns a selected row back into a file
 * for upload. Each row shows the TITLE column as its name and an icon chosen by FileType from the
 * file name at the DATA path. Its selection mark comes from the base adapter by cursor position.
 * getSelectedFile reads the same DATA path and yields a FileItem only when that file exists.
 */
package com.baidu.cloudenterprise.localfile.upload;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Video;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.imageloader.ImageLoaderHelper;
import com.baidu.cloudenterprise.base.utils.FileType;
import com.baidu.cloudenterprise.localfile.baseui.UploadFileBaseCursorAdapter;
import com.baidu.cloudenterprise.localfile.model.FileItem;

import java.io.File;

/**
 * 视频文件列表适配器
 * 
 */
public class UploadFileVideoAdapter extends UploadFileBaseCursorAdapter {
    private static final String TAG = "UploadFileVideoAdapter";

    public UploadFileVideoAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Selection is keyed by cursor position, matching the positions the fragment adds and
        // removes on item click.
        int position = cursor.getPosition();
        view.findViewById(R.id.selection_frag_view).setSelected(isSelected(position));

        String file_name = cursor.getString(cursor.getColumnIndex(Video.VideoColumns.TITLE));

        TextView txt_file_name = (TextView) view.findViewById(R.id.info_text);
        txt_file_name.setText(file_name);
        String path = cursor.getString(cursor.getColumnIndex(Video.VideoColumns.DATA));
        // FileType.getIconResId gets only the file name, not a thumbnail, so every row's icon
        // comes from a resource.
        Integer resourceId = FileType.getIconResId(new File(path).getName());
        ImageView iconImageView = (ImageView)view.findViewById(R.id.file_icon);
        ImageLoaderHelper.getInstance().displayResourceImage(resourceId, iconImageView);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without a parent, so the inflater applies no layout params from the row's root.
        View view = LayoutInflater.from(context).inflate(R.layout.upload_file_list_item, null);
        return view;
    }

    @Override
    public FileItem getSelectedFile(int position) {
        Cursor cursor = (Cursor) getItem(position);
        String path = cursor.getString(cursor.getColumnIndex(Video.VideoColumns.DATA));
        File toUploadFile = new File(path);
        // A row whose file no longer exists on disk yields null; the activity's confirm step skips
        // null items.
        if (toUploadFile != null && toUploadFile.exists()) {
            return new FileItem(toUploadFile);
        }
        return null;
    }

}
