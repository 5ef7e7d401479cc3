/*
 * Base fragment for a single-selection file list. It starts its loader once the view exists, shows
 * a loading indicator until a subclass reports data or calls showEmptyView, and destroys the
 * loader when the fragment is destroyed. Subclasses supply initLoader. The back key finishes the
 * hosting activity.
 */
package com.baidu.cloudenterprise.localfile.baseui;

import android.os.Bundle;
import android.view.View;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.BaseFragment;
import com.baidu.cloudenterprise.localfile.selectpath.SingleSelectionSdcardFileAdapter;
import com.baidu.cloudenterprise.widget.EmptyView;

/**
 * 显示文件列表的Fragment基类
 *
 */
public abstract class SingleSelectionBaseFragment extends BaseFragment {

    public SingleSelectionSdcardFileAdapter mAdapter;

    protected EmptyView mEmptyView;

    protected static final int LOADER_ID = 0;

    private static final String TAG = "SingleSelectionBaseFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the loader using the same id that onViewCreated passed to initLoader, so the
        // loader does not outlive the fragment.
        destroyLoader();
    }

    protected void destroyLoader() {
        getLoaderManager().destroyLoader(LOADER_ID);
    }

    /**
     * View holds all widgets
     *
     * @param view The parent view
     * @param savedInstanceState Information if fragment is restored
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The bundle is null here, so initLoader implementations must work without arguments.
        initLoader(LOADER_ID, null);

        mEmptyView = (EmptyView) view.findViewById(R.id.empty_view);
        // The loading state stays visible until showEmptyView replaces it or a subclass shows
        // data.
        mEmptyView.setLoading(R.string.loading);
    }

    /**
     * 显示当前文件夹没有文件提示界面
     */
    public void showEmptyView() {
        showEmptyView(R.string.this_folder_is_empty);
    }

    /**
     * 显示空提示界面
     * @param messageResId 提示字符串资源
     */
    protected void showEmptyView(int messageResId) {
        mEmptyView.setLoadNoData(messageResId, R.drawable.myfile_or_destfolder_empty);
    }

    protected abstract void initLoader(int loaderId, final Bundle bundle);

    @Override
    public boolean onBackKeyPressed() {
        // The activity is finished before the superclass is asked, so back leaves the screen
        // whatever the superclass returns.
        getActivity().finish();
        return super.onBackKeyPressed();
    }
}
