/*
 * Handles a pick in the upload-type menu. It closes the upload dialog and shows a toast instead of
 * going on when external storage is not mounted. Otherwise it records a statistics event for the
 * chosen row, then starts the image bucket picker for row 0 or the file picker with a type filter
 * for the other rows. Either screen is started with request code 100 and gets the fragment's
 * current path and owner.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.localfile.upload.BucketActivity;
import com.baidu.cloudenterprise.localfile.upload.UploadFileSelectActivity;
import com.baidu.cloudenterprise.statistics.StatisticsReporter;
import com.baidu.cloudenterprise.widget.ToastUtils;

/**
 * Deal with upload option.
 */
class UploadTypeItemClickListener implements AdapterView.OnItemClickListener {

    final EditableFileFragment fragment;
    final int[] filterTypes;

    UploadTypeItemClickListener(EditableFileFragment fragment, int[] filterTypes) {
        this.fragment = fragment;
        this.filterTypes = filterTypes;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (fragment.mUploadDialog != null) {
            fragment.mUploadDialog.dismiss();
            // Cleared after dismissing so later checks see no dialog.
            fragment.mUploadDialog = null;
        }

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtils.showToast(fragment.getActivity(), R.string.sd_invalidate);
        } else {
            // Rows map to these four events by position, so position must be 0 to 3.
            String[] eventIds = {"upload_image_click",
                    "upload_doc_click",
                    "upload_video_click",
                    "upload_all_click"
            };
            StatisticsReporter.getInstance().record(eventIds[position]);
            if (position == 0) {
                BucketActivity.startActivityForUpload(fragment, fragment.mCurrentPath, fragment.mOwnerUk, 100);
            } else {
                Intent intent = new Intent(fragment.getActivity(), UploadFileSelectActivity.class);
                intent.putExtra("com.baidu.netdisk.FROM_UPLOAD_PATH", fragment.mCurrentPath);
                intent.putExtra("com.baidu.netdisk.FROM_OWNER_UK", fragment.mOwnerUk);
                // filterTypes is indexed by the same position, so it needs an entry for each row
                // that is used.
                intent.putExtra("com.baidu.netdisk.FITER_TYPE", filterTypes[position]);
                fragment.startActivityForResult(intent, 100);
            }
        }
    }
}
