/*
 * Fills a BucketFragment from a BucketCursorLoader. The loader is built with the fragment's
 * context, and the MatrixCursor it delivers goes to the fragment's adapter, with the empty view
 * shown when the cursor is null or has no rows.
 */
package com.baidu.cloudenterprise.localfile.upload;

import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;

import com.baidu.cloudenterprise.localfile.basecursorloader.BucketCursorLoader;

class BucketLoaderCallbacks implements LoaderCallbacks {


    final BucketFragment fragment;
    BucketLoaderCallbacks(BucketFragment bucketFragment) {
        this.fragment = bucketFragment;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onCursorLoaded((MatrixCursor) data);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return new BucketCursorLoader(fragment.getContext());
    }

    /**
     * A cursor with zero rows shows the empty view and is still swapped in, so earlier rows are
     * cleared. A null cursor only shows the empty view and leaves the adapter as it was.
     */
    public void onCursorLoaded(MatrixCursor cursor) {
        if (null == cursor || cursor.getCount() == 0) {
            fragment.showEmptyView();
        }
        // 以防cursor读取异常的时候没有数据所以要判空
        if (null != cursor) {
            fragment.mAdapter.swapCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }
}
