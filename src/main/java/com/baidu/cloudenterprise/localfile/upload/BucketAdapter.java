/*
 * Cursor-backed grid adapter for image folders. Each cell shows the folder name, its image count
 * and four cover photo slots, all read by column name from the current row. In CHOICE_MODE_SELECT,
 * a check icon and the background drawable's level reflect whether the row's position is a key in
 * mSelectedItems. mSelectedItems is a SparseArray of FileGroup keyed by cursor position, which the
 * owning fragment edits through the add, remove and clear methods. The adapter starts with no
 * cursor, so the grid stays empty until a cursor is supplied.
 */
package com.baidu.cloudenterprise.localfile.upload;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CursorAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.imageloader.ImageLoaderHelper;
import com.baidu.cloudenterprise.localfile.model.FileGroup;

/**
 * 图片文件夹列表
 *
 */
public class BucketAdapter extends CursorAdapter {

    private static final String TAG = "BucketAdapter";

    /** 两种模式：无选择模式 选择模式 */
    public static final int CHOICE_MODE_NONE = 0;

    /**
     * In this mode a tap toggles selection; in CHOICE_MODE_NONE, bindView draws no selection state
     * at all.
     */
    public static final int CHOICE_MODE_SELECT = 1;

    /**
     * Background drawable levels passed to setLevel. bindView uses NO_CHECK (1) for an unselected
     * cell and CHECK (3) for a selected one.
     */
    private static final int NO_CHECK = 1;

    private static final int UN_CHECK = 2;

    private static final int CHECK = 3;

    /**
     * Keys are cursor positions and values are the FileGroup built when that row was selected. Its
     * size is the selected-folder count reported to listeners.
     */
    private SparseArray<FileGroup> mSelectedItems;

    /** 离顶部距离 */
    private final int mPaddingTop;

    /** 选择模式 */
    private int mChoiceMode;

    /**
     * 构造方法
     *
     * @param context
     *            上下文对象
     * @param mode
     *            选择模式
     */
    public BucketAdapter(Context context, int mode) {
        // Starts with a null cursor and no flags, so nothing is shown until a cursor is swapped
        // in.
        super(context, null, false);
        mSelectedItems = new SparseArray<FileGroup>();
        Resources resources = context.getResources();
        mPaddingTop = resources.getDimensionPixelSize(R.dimen.bucket_grid_padding_top);
        mChoiceMode = mode;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Padding is set on every bind, because inflated and recycled cells alike need the same
        // top gap.
        view.setPadding(0, mPaddingTop, 0, 0);
        // 显示选择框
        if (mChoiceMode == CHOICE_MODE_SELECT) {
            FrameLayout layout = (FrameLayout) view.findViewById(R.id.view_bg);
            ImageView iconView = (ImageView) view.findViewById(R.id.checkIcon);
            // Checks the cursor's current position, which is the adapter position being bound,
            // against the selected keys.
            if (isSelected(cursor.getPosition())) {
                iconView.setVisibility(View.VISIBLE);
                setLevel(CHECK, layout);
            } else {
                iconView.setVisibility(View.GONE);
                setLevel(NO_CHECK, layout);
            }
        }

        //图片显示设置,插入多张缩略图
        setCoverPhoto(view, cursor);

        // 获得文件夹名称
        String title = cursor.getString(cursor.getColumnIndex("NAME"));
        ((TextView) view.findViewById(R.id.folder_title)).setText(title);
        // 获得文件夹中图片数
        int titleNum = cursor.getInt(cursor.getColumnIndex("_count"));
        ((TextView) view.findViewById(R.id.folder_title_num)).setText(String.valueOf(titleNum));
    }
    
    //小图床--多图展示
    private void setCoverPhoto(View view, Cursor cursor) {
        // Four fixed cover columns feed four fixed image views. Each slot is passed the same
        // empty-cover drawable id.
        String path0 = cursor.getString(cursor.getColumnIndex("COVER_PHOTO_PATH_0"));
        String path1 = cursor.getString(cursor.getColumnIndex("COVER_PHOTO_PATH_1"));
        String path2 = cursor.getString(cursor.getColumnIndex("COVER_PHOTO_PATH_2"));
        String path3 = cursor.getString(cursor.getColumnIndex("COVER_PHOTO_PATH_3"));
        
        ImageView photo0 = (ImageView) view.findViewById(R.id.cover_photo_0);
        ImageView photo1 = (ImageView) view.findViewById(R.id.cover_photo_1);
        ImageView photo2 = (ImageView)view.findViewById(R.id.cover_photo_2);
        ImageView photo3 = (ImageView)view.findViewById(R.id.cover_photo_3);
        
        int iconId = R.drawable.local_file_bucket_cover_empty_icon;
        ImageLoaderHelper.getInstance().displayLocalImage(path0, photo0, iconId, null);
        ImageLoaderHelper.getInstance().displayLocalImage(path1, photo1, iconId, null);
        ImageLoaderHelper.getInstance().displayLocalImage(path2, photo2, iconId, null);
        ImageLoaderHelper.getInstance().displayLocalImage(path3, photo3, iconId, null);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated against the parent without attaching, so the item's layout params come from the
        // grid.
        return LayoutInflater.from(context).inflate(R.layout.local_file_bucket_item, parent, false);
    }

    /** 添加已选择的位置 */
    public void addSelectedPosition(int position, FileGroup fileGroup) {
        // Keyed by position; a later add for the same position replaces the earlier FileGroup.
        mSelectedItems.append(position, fileGroup);
    }

    /** 移除已选择的位置 */
    public void removeSelectedPosition(int position) {
        mSelectedItems.remove(position);
    }

    /** 判断position是否是已选择的位置 */
    public boolean isSelected(int position) {
        // indexOfKey returns a negative value when the key is absent, so only stored positions
        // count as selected.
        return mSelectedItems.indexOfKey(position) >= 0;
    }

    /** 获取当前的选择模式 */
    public int getChoiceMode() {
        return mChoiceMode;
    }

    /** 获取所有的选择项 */
    public SparseArray<FileGroup> getSelectedItems() {
        // Returns the adapter's own array, so callers see later changes and anything they change
        // affects the adapter.
        return mSelectedItems;
    }

    /** 设置背景的层级 */
    private void setLevel(int level, View view) {
        // Cells without a view_bg frame or without a background are left untouched.
        if (view != null) {
            Drawable drawable = view.getBackground();
            if (drawable != null) {
                drawable.setLevel(level);
            }
        }
    }
    
    public void clearSelectItem() {
        mSelectedItems.clear();
    }
}
