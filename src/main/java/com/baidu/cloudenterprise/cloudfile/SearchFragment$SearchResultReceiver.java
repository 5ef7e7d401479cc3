/*
 * Takes the outcome of a search request and passes it on to the owning SearchFragment. Results are
 * handled only while the fragment's activity exists and is not finishing. The fragment's cursor
 * loader is restarted first. Result code 1 then passes the count, page start, has-more flag and
 * search type to onSearchFinished. Code 2 shows an error toast and reports a failed search.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.os.Bundle;
import android.os.Handler;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.ErrorCodeHandler;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;
import com.baidu.cloudenterprise.widget.ToastUtils;

class SearchFragment$SearchResultReceiver extends WeakRefResultReceiver<SearchFragment> {
    public SearchFragment$SearchResultReceiver(SearchFragment searchFragment, Handler handler) {
        super(searchFragment, handler);
    }

    @Override // com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver
    protected void onResult(SearchFragment owner, int resultCode, Bundle resultData) {
        // Results that arrive after the activity is gone or finishing are dropped, so no loader
        // restart or view change touches a closing screen.
        if (owner.getActivity() != null && !owner.getActivity().isFinishing()) {
            // The loader restarts before the result code is checked, so a failure or an unknown
            // code still reloads the list from what is stored.
            owner.startLoader();
            switch (resultCode) {
                case 1:
                    int count = resultData.getInt("com.baidu.cloudenterprise.RESULT");
                    int pageStart = resultData.getInt("com.baidu.cloudenterprise.extra.PAGE_START");
                    owner.onSearchFinished(true, count,
                            resultData.getBoolean("com.baidu.cloudenterprise.extra.HAS_MORE"), pageStart,
                            resultData.getString("com.baidu.cloudenterprise.extra.SEARCH_TYPE"));
                    return;
                case 2:
                    if (ResultUtils.hasNetworkError(resultData)) {
                        ToastUtils.showToast(R.string.network_exception_message);
                    } else {
                        // A missing error value reads as 0, which falls to the general error-code
                        // handler.
                        int errorCode = resultData.getInt("com.baidu.cloudenterprise.ERROR", 0);
                        switch (errorCode) {
                            case 2:
                                ToastUtils.showToast(R.string.search_param_error);
                                break;
                            default:
                                ErrorCodeHandler.handleErrorCode(errorCode);
                                break;
                        }
                    }
                    // Page start 0 here does not reach the fragment's mPageStart, because
                    // onSearchFinished ignores it on failure. The fragment shows the network-error
                    // empty view only when its own mPageStart is still 0, so a failed later page
                    // keeps the rows already shown.
                    owner.onSearchFinished(false, 0, false, 0, null);
                    return;
                default:
            }
        }
    }
}
