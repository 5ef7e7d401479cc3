/*
 * Supplies the two fixed rows of the video download quality dialog, inflating each row through the
 * owning helper's inflater.
 */
package com.baidu.cloudenterprise.transfer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;

public class CloudFileVideoDownloadHelper$ListDialogAdapter extends BaseAdapter {
    /**
     * The owning helper sets its inflater only in show(), so rows can be created only after show
     * has been called.
     */
    final CloudFileVideoDownloadHelper helper;

    public CloudFileVideoDownloadHelper$ListDialogAdapter(CloudFileVideoDownloadHelper helper) {
        this.helper = helper;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Object getItem(int position) {
        // Rows carry no data object and no distinct id, so a click handler has to work from the
        // position: 0 is the lower quality row and 1 is the original quality row.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = helper.inflater.inflate(R.layout.dialog_video_download_listitem, parent, false);
        }

        // Row 0 also fills in and shows the save text; row 1 only sets the video label.
        if (position == 0) {
            TextView textVideo = (TextView) convertView.findViewById(R.id.text_video);
            textVideo.setText(R.string.m3ufile_download_dialog_content_low_quality);
            TextView textSave = (TextView) convertView.findViewById(R.id.text_save);
            textSave.setText(R.string.m3ufile_download_dialog_content_save);
            textSave.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            TextView textVideo = (TextView) convertView.findViewById(R.id.text_video);
            textVideo.setText(R.string.m3ufile_download_dialog_content_origin_quality);
        }

        return convertView;
    }
}
