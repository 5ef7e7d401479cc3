/*
 * Album grid fragment that displays image folders through a BucketAdapter. The adapter's choice
 * mode comes from the arguments set by the factories. A loader with BucketLoaderCallbacks supplies
 * the data. onItemClick reads the tapped row, then either hands its folder id and name to
 * IOnBucketClickListener (no-choice mode), or toggles the row in the adapter's selection and
 * reports the new count to IOnBucketSelectListener. The selection itself is owned by the adapter;
 * this fragment only exposes and clears it.
 */
package com.baidu.cloudenterprise.localfile.upload;

import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.kernel.mime.FileUtils;
import com.baidu.cloudenterprise.localfile.baseui.LocalFileBaseFragment;
import com.baidu.cloudenterprise.localfile.model.FileGroup;
import com.baidu.cloudenterprise.widget.GridViewEx;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册列表
 *
 */
public class BucketFragment extends LocalFileBaseFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = "BucketFragment";

    /**
     * Argument key written only by newInstanceForBackup.
     */
    public static final String BACKUP_TYPE = "backup_type";

    public static final String ADAPTER_MODE = "adapter_mode";

    private IOnBucketClickListener mOnBucketClickListener;

    private IOnBucketSelectListener mOnBucketSelectListener;

    BucketAdapter mAdapter;
    
    /** 初始化加载 */
    @Override
    protected void initLoader(int loaderId, Bundle args) {
        // The loader is started with no arguments; the callbacks object receives this fragment
        // instead.
        getLoaderManager().initLoader(loaderId, null, new BucketLoaderCallbacks(this));
    }

    /**
     * 实例化相册列表
     */
    public static BucketFragment newInstance(int mode) {
        BucketFragment fragment = new BucketFragment();
        Bundle arg = new Bundle();
        arg.putInt(ADAPTER_MODE, mode);
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * 实例化相册列表(备份相册模式)
     */
    public static BucketFragment newInstanceForBackup(int mode, boolean backupMode) {
        BucketFragment fragment = new BucketFragment();
        Bundle arg = new Bundle();
        arg.putInt(ADAPTER_MODE, mode);
        // Same as newInstance plus a backup flag under BACKUP_TYPE.
        arg.putBoolean(BACKUP_TYPE, backupMode);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.local_file_bucket_fragment, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 图片文件夹列表
        int mode = getArguments().getInt(ADAPTER_MODE);
        mAdapter = new BucketAdapter(getContext(), mode);
        GridViewEx gridView = (GridViewEx) view.findViewById(R.id.bucket_grid);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(this);
        // mEmptyView comes from the base fragment and is shown while the grid has no rows.
        gridView.setEmptyView(mEmptyView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int mode = mAdapter.getChoiceMode();
        // getItem returns the adapter's cursor already moved to the tapped position, so the
        // following column reads apply to that row.
        Cursor cursor = (Cursor) mAdapter.getItem(position);
        //获取buketId
        String buketId = cursor.getString(cursor.getColumnIndex("BUCKET_ID"));
        //获取相册名
        String name = cursor.getString(cursor.getColumnIndex("NAME"));
        //无模式
        if (mode == BucketAdapter.CHOICE_MODE_NONE) {
            if (mOnBucketClickListener != null) {
                mOnBucketClickListener.onClick(buketId, name);
            }
        //选择模式
        } else {
            // Selection is keyed by grid position, matching what BucketAdapter.bindView checks.
            if (mAdapter.isSelected(position)) {
                mAdapter.removeSelectedPosition(position);
            } else {
                int _count = cursor.getInt(cursor.getColumnIndex("_count"));
                List<String> coverPathList = new ArrayList<String>();
                coverPathList.add(cursor.getString(cursor.getColumnIndex("COVER_PHOTO_PATH_0")));
                coverPathList.add(cursor.getString(cursor.getColumnIndex("COVER_PHOTO_PATH_1")));
                coverPathList.add(cursor.getString(cursor.getColumnIndex("COVER_PHOTO_PATH_2")));
                coverPathList.add(cursor.getString(cursor.getColumnIndex("COVER_PHOTO_PATH_3")));
                // Captures the row's image count, name, folder id and the four cover paths as they
                // are at tap time.
                FileGroup selectedItem = new FileGroup(_count, name, buketId, coverPathList);
                mAdapter.addSelectedPosition(position, selectedItem);
            }
            // Rebinds the visible cells so the check icon and background level follow the new
            // selection.
            mAdapter.notifyDataSetChanged();
            if (mOnBucketSelectListener != null) {
                // Reports the size after the toggle; for example, selecting a third album sends 3.
                mOnBucketSelectListener.onSelect(getSelectedItems().size());
            }
        }
    }

    public void setOnBucketClickListener(IOnBucketClickListener listener) {
        mOnBucketClickListener = listener;
    }

    public void setOnBucketSelectListener(IOnBucketSelectListener listener) {
        mOnBucketSelectListener = listener;
    }

    public SparseArray<FileGroup> getSelectedItems() {
        return mAdapter.getSelectedItems();
    }
    
    private boolean isParentPath(String parentPath, String childPath) {
        return childPath.startsWith(parentPath.endsWith(FileUtils.PATH_SEPARATOR) ? parentPath : parentPath
                + FileUtils.PATH_SEPARATOR);
    }
    
    /**
     * Delegates to the adapter, which holds the only copy of the selection.
     */
    public void clearSelectItem() {
        mAdapter.clearSelectItem();
    }

    /**
     * 图片文件夹回调接口
     *
     */
    public interface IOnBucketClickListener {

        public void onClick(String buketId, String name);

    }

    /**
     * 选中的相册数回调
     *
     */
    public interface IOnBucketSelectListener {

        public void onSelect(int selectNum);
    }
}
