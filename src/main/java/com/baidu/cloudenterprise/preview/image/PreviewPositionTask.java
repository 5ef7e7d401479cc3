/*
 * Prepares the preview activity off the main path. doInBackground asks the activity for a loader
 * built from the params, stores it in mImagePreviewBeanLoader and computes the start position with
 * initPosition. onPostExecute then passes that position to activity.init. If the job was cancelled
 * after the loader was made, the loader is cancelled and -1 is returned instead.
 */
package com.baidu.cloudenterprise.preview.image;

import com.baidu.cloudenterprise.kernel.net.AsyncJob;

class PreviewPositionTask extends AsyncJob
{

    final ImagePreviewActivity activity;
    final ImagePreviewParams params;

    PreviewPositionTask(ImagePreviewActivity imagepreviewactivity, ImagePreviewParams imagepreviewparams)
    {
        activity = imagepreviewactivity;
        params = imagepreviewparams;
    }

    @Override
    protected Object doInBackground(Object[] aobj)
    {
        return loadPreviewPosition();
    }

    protected void closeLoader(ImagePreviewLoaderBase imagepreviewloaderbase)
    {
        if (imagepreviewloaderbase != null)
        {
            imagepreviewloaderbase.cancel();
        }
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        onPositionReady((Integer)obj);
    }

    protected void onPositionReady(Integer integer)
    {
        super.onPostExecute(integer);
        activity.init(activity, integer);
    }

    protected Integer loadPreviewPosition()
    {
        int i;
        ImagePreviewLoaderBase imagepreviewloaderbase;
        imagepreviewloaderbase = activity.createPreviewBeanLoader(params);
        // A null loader leaves any earlier loader in the activity in place.
        if (imagepreviewloaderbase != null)
        {
            activity.mImagePreviewBeanLoader = imagepreviewloaderbase;
        }
        // This check runs after the loader is built, so a cancelled job still cancels that loader
        // instead of leaving it open.
        if (isCancelled())
        {
            closeLoader(imagepreviewloaderbase);
            return Integer.valueOf(-1);
        }
        i = activity.initPosition();
        if (activity.mImagePreviewBeanLoader != null)
        {
            ImagePreviewLoaderBase imagepreviewloaderbase1 = activity.mImagePreviewBeanLoader;
        }
        return Integer.valueOf(i);
    }
}
