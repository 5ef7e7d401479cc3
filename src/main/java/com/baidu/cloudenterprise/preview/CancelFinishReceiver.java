/*
 * Listens for the cancel-finish broadcast and, while the presenter's view still has a live
 * activity, tells that view to go on with its download process.
 */
package com.baidu.cloudenterprise.preview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

class CancelFinishReceiver extends BroadcastReceiver{

    final PreviewPresenter presenter;

    CancelFinishReceiver(PreviewPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onReceive(Context context, Intent data) {
        final Activity activity = presenter.view.getActivity();
        // A null or finishing activity means the view is gone, so the broadcast is dropped without
        // touching it.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (TextUtils.equals("com.baidu.netdisk.ACTION_CANCEL_PREVIEW_TASK_FINISH", data.getAction())) {
            presenter.view.onDownloadProcess();
        }
    }
}
