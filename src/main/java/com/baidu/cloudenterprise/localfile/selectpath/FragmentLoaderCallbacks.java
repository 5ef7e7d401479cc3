/*
 * Connects the fragment's loaders to its list. Each loader is a FileCursorLoader for the directory
 * passed under the fragment's EXTRA_PATH key, filtered by DirectoryFilter. Each result updates the
 * activity's label and button bar and swaps the rows into the fragment's adapter.
 */
package com.baidu.cloudenterprise.localfile.selectpath;

import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Pair;

import com.baidu.cloudenterprise.localfile.basecursorloader.FileCursorLoader;
import com.baidu.cloudenterprise.localfile.filter.DirectoryFilter;
import com.baidu.cloudenterprise.localfile.model.IntPair;

/**
 * @description: Loader callbacks used by the directory selection fragment
 */
class FragmentLoaderCallbacks implements LoaderManager.LoaderCallbacks<Object> {

    final SingleSelectionSdcardFileFragment fragment;

    FragmentLoaderCallbacks(SingleSelectionSdcardFileFragment f) {
        fragment = f;
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle extras) {
        // Without extras the loader lists "/". With extras that lack the key, getString yields
        // null.
        String key = "/";
        if (extras != null) {
            key = extras.getString("com.baidu.cloudenterprise.localfile.selectpath.SingleSelectionSdcardFileFragment.EXTRA_PATH");
        }
        FileCursorLoader loader = new FileCursorLoader(fragment.getContext(), key, new DirectoryFilter());
        // The double cast goes through a wildcard because Loader<MatrixCursor-pair> cannot be cast
        // straight to Loader<Object>; it is unchecked.
        return (Loader<Object>) (Loader<?>) loader;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        handleResult((Pair<MatrixCursor, IntPair>) data);
    }

    public void handleResult(Pair<MatrixCursor, IntPair> result) {
        if (result == null) {
            fragment.showEmptyView();
            return;
        }
        MatrixCursor cursor = result.first;
        IntPair pair = result.second;
        // An empty but non-null cursor both shows the empty view and is still swapped in, so the
        // list clears instead of keeping the previous directory's rows.
        if (cursor == null || cursor.getCount() == 0) {
            fragment.showEmptyView();
        }
        if (cursor != null) {
            ((DownloadPathPickActivity) fragment.getActivity()).setSelectAndRighButtonEnabled();
            fragment.mAdapter.swapCursor(cursor);
        }

    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }
}
