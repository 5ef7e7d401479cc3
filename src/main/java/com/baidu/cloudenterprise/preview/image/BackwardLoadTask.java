/*
 * Background step that extends the bean list at its end and reports through the listener. With a
 * head placeholder it acts only when position is the last bean: it appends a bean built with true
 * and marks the backward side exhausted. At any other position with a placeholder it does nothing.
 */
package com.baidu.cloudenterprise.preview.image;

class BackwardLoadTask implements Runnable {
    final ImagePreviewLoaderBase loader;
    final int position;
    final AbstractImagePreviewBeanLoader.ImagePreviewBeanLoaderListener listener;
    final int endPosition;

    BackwardLoadTask(final ImagePreviewLoaderBase loader, final int position,
            final AbstractImagePreviewBeanLoader.ImagePreviewBeanLoaderListener listener, final int endPosition) {
        this.loader = loader;
        this.position = position;
        this.listener = listener;
        this.endPosition = endPosition;
    }

    @Override
    public void run() {
        // The placeholder branch also stores the listener and position on the loader, so later
        // calls see this task's state.
        if (loader.hasHeadPlaceholder() && position == loader.beans.size() - 1) {
            loader.beans.add(new ImagePreviewBean(true));
            loader.notifyLoadSuccess(listener, position, -1, loader.beans);
            loader.listener = listener;
            loader.currentPosition = position;
            loader.backwardExhausted = true;
        } else if (!loader.hasHeadPlaceholder()) {
            // Loading resumes one past the last visited index and runs up to endPosition, the
            // total count read when the task was created.
            int index = loader.loadedEnd + 1;
            int offset = loader.loadNext(index, endPosition);
            String message = " doBackwardLoad  forwardPosition = "
                    + loader.loadedStart + " backwardPosition " + loader.loadedEnd + " " + offset;
            // The listener is told only when at least one bean was appended. The offset is -1
            // here, while the forward task passes its count.
            if (offset > 0) {
                loader.notifyLoadSuccess(listener,
                        position,
                        -1,
                        loader.beans);
            }
        }
    }
}
