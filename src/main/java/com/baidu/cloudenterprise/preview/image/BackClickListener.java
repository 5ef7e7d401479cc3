/*
 * Forwards clicks on the view it is set on to the preview activity's titleBack method, passing the
 * clicked view along.
 */
package com.baidu.cloudenterprise.preview.image;

import android.view.View;

class BackClickListener
    implements android.view.View.OnClickListener
{

    final ImagePreviewActivity activity;

    BackClickListener(ImagePreviewActivity imagepreviewactivity)
    {
        activity = imagepreviewactivity;
    }

    public void onClick(View view)
    {
        activity.titleBack(view);
    }
}
