/*
 * Binds document rows from a cursor with FILE_NAME and FILE_PATH columns into list items showing a
 * tick, the name and a type icon. The tick state comes from the base adapter's selected positions,
 * looked up by the cursor's current position. getSelectedFile turns a row back into a FileItem for
 * upload. It returns null when the file is no longer on disk, so callers must handle null.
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
import com.baidu.cloudenterprise.localfile.baseui.UploadFileBaseCursorAdapter;
import com.baidu.cloudenterprise.localfile.model.FileItem;

import java.io.File;

/**
 * 文档Adapter
 */

public class UploadFileDocumnetAdapter extends UploadFileBaseCursorAdapter {

	private static final String TAG = UploadFileDocumnetAdapter.class.getSimpleName();
	
	
	
	public UploadFileDocumnetAdapter(Context context) {
		super(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		// 获取当前文件的位置
        int currentPosition = cursor.getPosition();
		View selectionView = view.findViewById(R.id.selection_frag_view);

		// Recycled rows are reset from the stored selection; otherwise a tick would follow the
		// reused view rather than the row.
		selectionView.setSelected(isSelected(currentPosition));
		
		// 填充文件信息
		String fileName = cursor.getString(cursor.getColumnIndex("FILE_NAME"));
		TextView textView = (TextView) view.findViewById(R.id.info_text);
        textView.setText(fileName);
        
		// 设置图标
		String filePath = cursor.getString(cursor.getColumnIndex("FILE_PATH"));
		File file = new File(filePath);
		// The icon is chosen from the last path component of FILE_PATH, not from FILE_NAME.
		int icon = FileType.getIconResId(file.getName());
		ImageView fileIcon = (ImageView) view.findViewById(R.id.file_icon);
		ImageLoaderHelper.getInstance().displayResourceImage(icon, fileIcon);
		
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		
		return LayoutInflater.from(context).inflate(R.layout.upload_file_list_item, null);
	}


	@Override
	public FileItem getSelectedFile(int position) {
        // getItem on a cursor adapter returns the shared cursor moved to this position, so it is
        // read here before anything else moves it.
        Cursor currentFileCursor = (Cursor) getItem(position);

        // 获取文件路径
        String filePath = currentFileCursor.getString(
        		currentFileCursor.getColumnIndex("FILE_PATH"));

        // 文件存在时根据文件路径创建文件项
        File currentSelectFileInfo = new File(filePath);
        FileItem selectedFile; 
        // The file may have been removed since the cursor was loaded; such a row yields null.
        if (currentSelectFileInfo != null && currentSelectFileInfo.exists()) {
            selectedFile = new FileItem(currentSelectFileInfo);
        } else {
            selectedFile = null;
        }
        return selectedFile;
	}

}
