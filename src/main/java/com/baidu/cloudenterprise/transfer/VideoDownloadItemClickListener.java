/*
 * Item listener for a two-row dialog held by CloudFileVideoDownloadHelper; it closes the dialog
 * and passes the helper's files, folders and selection to its callback, along with a value chosen
 * by the tapped row.
 */
package com.baidu.cloudenterprise.transfer;

import android.view.View;
import android.widget.AdapterView;

class VideoDownloadItemClickListener implements AdapterView.OnItemClickListener {
    final CloudFileVideoDownloadHelper helper;


    VideoDownloadItemClickListener(CloudFileVideoDownloadHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog closes for any position, even when no callback is set.
        helper.dialog.dismiss();
        // Row 0 passes 2 and row 1 passes 1 as the last argument; any other row only closes the
        // dialog.
        switch (position) {
            case 0: {
                if (helper.callback != null) {
                    helper.callback.onConfirm(helper.files,
                            helper.folders,
                            helper.initialSelection,
                            helper.selectionMode,
                            2);
                }
                break;
            }
            case 1: {
                if (helper.callback != null) {
                    helper.callback.onConfirm(helper.files,
                            helper.folders,
                            helper.initialSelection,
                            helper.selectionMode,
                            1);
                }
                break;
            }
            default:
                break;
        }
    }
}
