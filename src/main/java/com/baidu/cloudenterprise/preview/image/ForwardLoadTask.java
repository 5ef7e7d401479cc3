/*
 * Background step that grows the bean list toward its start. With a head placeholder and position
 * 0, it inserts a bean built with true at the front, notifies with offset 1 and marks the forward
 * side exhausted. Without a placeholder, it loads downward from one before loadedStart to index 0
 * and reports how many beans were prepended.
 */
package com.baidu.cloudenterprise.preview.image;

class ForwardLoadTask  implements Runnable {
    final int position;
    final AbstractImagePreviewBeanLoader.ImagePreviewBeanLoaderListener listener;
    final ImagePreviewLoaderBase loader;

    ForwardLoadTask(ImagePreviewLoaderBase loader, int position,
            AbstractImagePreviewBeanLoader.ImagePreviewBeanLoaderListener listener) {
        this.loader = loader;
        this.position = position;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (loader.hasHeadPlaceholder() && position == 0) {
            loader.beans.add(0, new ImagePreviewBean(true));
            loader.notifyLoadSuccess(listener, position, 1, loader.beans);
            loader.listener = listener;
            loader.currentPosition = position;
            loader.forwardExhausted = true;
        }else if (!loader.hasHeadPlaceholder()) {
            int index = loader.loadedStart - 1;
            int offset = loader.loadPrevious(index, 0);
            String message = "doForwardLoad   forwardPosition = " + loader.loadedStart +
                    " backwardPosition " + loader.loadedEnd + " " + offset;
            // Nothing is reported when no bean was prepended.
            if (offset > 0) {
                loader.notifyLoadSuccess(listener, position, offset, loader.beans);
            }
        }
    }
}
