/*
 * Receives the cancel-preview broadcast sent by another preview dialog and asks this presenter's
 * view to cancel its own preview, unless its activity is null or finishing.
 */
package com.baidu.cloudenterprise.preview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

class CancelPreviewReceiver extends BroadcastReceiver{

    final PreviewPresenter presenter;

    CancelPreviewReceiver(PreviewPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onReceive(Context context, Intent data) {
        final Activity activity = presenter.view.getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final String action = data.getAction();
        // Only this action reaches the view; any other action is ignored.
        if (TextUtils.equals(action, "com.baidu.netdisk.ACTION_CANCEL_PREVIEW_TASK")) {
            presenter.view.onCancelPreview();
        }
    }
}
