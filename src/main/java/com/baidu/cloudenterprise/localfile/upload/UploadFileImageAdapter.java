/*
 * Binds MediaStore image rows into grid cells, reading each file path from the Images.Media.DATA
 * column. newView builds an UploadImageViewHolder and stores it as the view's tag, and bindView
 * reads it back, so every view it binds must come from newView. A selected cell gets its selection
 * view set and its checkbox image shown, the same as the image fragment's tap handler does.
 * getSelectedFile returns a MediaFileItem for an existing file, or null.
 */
package com.baidu.cloudenterprise.localfile.upload;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.imageloader.ImageLoaderHelper;
import com.baidu.cloudenterprise.base.utils.FileType;
import com.baidu.cloudenterprise.localfile.baseui.UploadFileBaseCursorAdapter;
import com.baidu.cloudenterprise.localfile.model.FileItem;
import com.baidu.cloudenterprise.localfile.model.MediaFileItem;

import java.io.File;

/**
 * 图片adapter
 */
public class UploadFileImageAdapter extends UploadFileBaseCursorAdapter{

	private  final static String TAG = UploadFileImageAdapter.class.getSimpleName();

	public UploadFileImageAdapter(Context context) {
		super(context);
	}


	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		UploadImageViewHolder holder = (UploadImageViewHolder) view.getTag();
		// 获取当前文件的位置
        int currentPosition = cursor.getPosition();
        // Both the overlay and the checkbox are set from the stored selection because grid cells
        // are recycled.
        holder.selectionView.setSelected(isSelected(currentPosition));

		if (isSelected(currentPosition)) {
			holder.thumbnail.setVisibility(View.VISIBLE);
		} else {
			holder.thumbnail.setVisibility(View.GONE);
		}

		// 加载图片
		String path = cursor.getString(cursor.getColumnIndex(Images.Media.DATA));

		// The placeholder drawable shows until the local image has loaded.
		ImageLoaderHelper.getInstance().displayLocalImage(path,
                holder.fileIcon,
                R.drawable.icon_list_large_image_no_shadow,
                null);


	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.upload_file_image_item, null);

		UploadImageViewHolder holder = new UploadImageViewHolder(this, (byte) 0);
		// The holder's field names do not follow the ids: thumbnail holds the checkbox view,
		// selectionView the foreground and fileIcon the thumbnail image.
		holder.thumbnail = (ImageView) view.findViewById(R.id.checkbox);
		holder.selectionView = view.findViewById(R.id.forgound);
        holder.fileIcon = (ImageView) view.findViewById(R.id.thumbnail);

		view.setTag(holder);

		return view;
	}


	@Override
	public FileItem getSelectedFile(int position) {

		Cursor currentFileCursor = (Cursor) getItem(position);

		// 获取文件路径
		String filePath = currentFileCursor.getString(
				currentFileCursor.getColumnIndex(Images.Media.DATA));

		// 文件存在时根据文件路径创建文件项
		File currentSelectFileInfo = new File(filePath);
		MediaFileItem selectedFile = null;
        if (currentSelectFileInfo != null && currentSelectFileInfo.exists()) {

            selectedFile = new MediaFileItem(currentSelectFileInfo);
            // The icon resource id derived from the file name is stored on the item through
            // setSelectedState.
            int icon = FileType.getIconResId(selectedFile.getName());
            selectedFile.setSelectedState(icon);
        } else {

            selectedFile = null;
        }
        return selectedFile;

	}

}
