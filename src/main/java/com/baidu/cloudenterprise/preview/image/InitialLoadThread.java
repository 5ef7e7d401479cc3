/*
 * Does the first load off the UI thread: fills the list backward from basePosition to 0 and
 * forward to the total count. It then notifies with the returned count minus one, the start item's
 * list index. loading is set only after notifying, so loadAround ignores page changes until then.
 */
package com.baidu.cloudenterprise.preview.image;

class InitialLoadThread extends Thread {
    final int position;
    final AbstractImagePreviewBeanLoader.ImagePreviewBeanLoaderListener listener;
    final ImagePreviewLoaderBase loader;

    InitialLoadThread(ImagePreviewLoaderBase loader, AbstractImagePreviewBeanLoader.ImagePreviewBeanLoaderListener l,
            int position) {
        this.loader = loader;
        this.listener = l;
        this.position = position;
    }
    @Override
    public void run() {
        int offset = loader.loadPrevious(loader.basePosition, 0);
        int totalCount = loader.getTotalCount();
        loader.loadNext(loader.basePosition + 1, totalCount);
        String message = "forwardPosition = " + loader.loadedStart + " backwardPosition " +
                loader.loadedEnd;
        loader.notifyLoadSuccess(listener, position, offset - 1, loader.beans);
        loader.loading = true;
    }
}
