/*
 * Shows another user's shared folder as a full-screen fragment built on ShareFileFragment. At the
 * root it shows a single search header instead of the usual one, and the title bar always shows a
 * back control. Back presses the parent doesn't consume close the hosting activity. An empty
 * folder shows a fixed empty message without a description.
 */
package com.baidu.cloudenterprise.sharefile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.cloudenterprise.R;

/**
 * 打开别人的共享文件夹的fragment
 *
 */
public class OpenShareFileFragment extends ShareFileFragment {
    public static final String TAG = "CloudFileFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initTitleBar(View view) {
        super.initTitleBar(view);
    }

    @Override
    protected void updateHeaderBar() {
        // Nothing is updated until the header view exists.
        if (mHeaderOperateView != null) {
            if (isRootDir()) {
                setSecondSingleSearchHeader();
            } else {
                super.updateHeaderBar();
            }
        }
    }

    @Override
    protected void updateTitleBar() {
        mTitleBar.setBackLayoutVisible(true);
        mTitleBar.setCenterLabel(getTitleName());
    }

    @Override
    public boolean onBackKeyPressed() {
        // The parent returns false when it has nothing left to navigate back through. The activity
        // is then finished, and the key is always reported as consumed.
        if (!super.onBackKeyPressed()) {
            getActivity().finish();
        }
        return true;
    }

    @Override
    protected void updateContentView(boolean empty) {
        super.updateContentView(empty);
        if (empty) {
            mEmptyView.setShowEmptyDesc(false);
            mEmptyView.setLoadNoData(R.string.folder_empty_no_files, R.drawable.myfile_or_destfolder_empty);
        }
    }
}
