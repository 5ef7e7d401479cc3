/*
 * Loads a directory listing into an SDCardFragment. onCreateLoader builds a FileCursorLoader for
 * the path given in the loader arguments. onFileDataLoaded unpacks the resulting pair and hands
 * the cursor and the IntPair of type counts to the fragment's adapter, cast to SDCardAdapter. When
 * no rows arrive, the empty view is shown and the title bar's right button is disabled, which
 * requires the fragment's activity to be a BaseActivity.
 */
package com.baidu.cloudenterprise.localfile.upload;

import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.util.Pair;

import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.localfile.basecursorloader.FileCursorLoader;
import com.baidu.cloudenterprise.localfile.model.IntPair;

class SDCardLoaderCallbacks implements LoaderCallbacks {
    final SDCardFragment fragment;

    SDCardLoaderCallbacks(SDCardFragment sdCardFragment) {
        this.fragment = sdCardFragment;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onFileDataLoaded((Pair<MatrixCursor, IntPair>) data);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // With no arguments the listing starts at "/". With arguments that lack this key,
        // Bundle.getString returns null and that null becomes the path.
        String path = "/";
        if (args != null) {
            path = args.getString("com.baidu.netdisk.localfilesystem.p2plocalfile.ui.SDCardFragment.EXTRA_PATH");
        }
        return new FileCursorLoader(fragment.getContext(), path);
    }

    /**
     * 获取文件目录数据回调
     * 
     * @param data
     */
    public void onFileDataLoaded(Pair<MatrixCursor, IntPair> data) {
        if (null == data) {
            fragment.showEmptyView();
            ((BaseActivity)fragment.getActivity()).getTitleBar().setRightEnable(false);
        } else {
            MatrixCursor cursor = data.first;
            IntPair pair = data.second;
            // A non-null but empty cursor is treated like a null pair for the empty view and title
            // bar, yet it is still swapped in so stale rows go away. The IntPair is passed on even
            // when it is null.
            if (null == cursor || cursor.getCount() == 0) {
                fragment.showEmptyView();
                ((BaseActivity)fragment.getActivity()).getTitleBar().setRightEnable(false);
            }
            if (cursor != null) {
                ((SDCardAdapter) fragment.mAdapter).swapCursor(cursor);
                ((SDCardAdapter) fragment.mAdapter).setFileTypeCount(pair);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }
}
