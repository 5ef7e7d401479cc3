/*
 * Shows or hides the preview activity's title bar on each click. It decides by isShown, which is
 * also false when an ancestor of the bar is hidden.
 */
package com.baidu.cloudenterprise.preview.image;

import android.view.View;

class TitleToggleListener
    implements android.view.View.OnClickListener
{

    final ImagePreviewActivity activity;

    TitleToggleListener(ImagePreviewActivity imagepreviewactivity)
    {
        activity = imagepreviewactivity;
    }

    public void onClick(View view)
    {
        if (activity.mTitleLayout.isShown())
        {
            activity.mTitleLayout.setVisibility(8);
            return;
        } else
        {
            activity.mTitleLayout.setVisibility(View.VISIBLE);
            return;
        }
    }
}
