/*
 * Base for loaders that fill a shared bean list in windows around a start index. Subclasses supply
 * the item count and per-index loading. The first load reads backward from basePosition to 0 and
 * forward to the total count, each side stopping once loadItem's running count reaches 20, then
 * sets loading. Later loadAround calls start ForwardLoadTask or BackwardLoadTask. Each side keeps
 * one thread field and skips a new load while that thread is alive. cancel sets a volatile flag
 * that ends both loops.
 */
package com.baidu.cloudenterprise.preview.image;

import java.util.List;

public abstract class ImagePreviewLoaderBase extends AbstractImagePreviewBeanLoader {
    protected int basePosition = 0;
    protected volatile boolean cancelled = false;
    protected int currentPosition;
    protected ImagePreviewBeanLoaderListener listener;
    protected boolean forwardExhausted = false;
    protected boolean backwardExhausted = false;

    protected ImagePreviewLoaderBase(int baseStartPosition) {
        this.basePosition = baseStartPosition;
    }

    public void loadAround(int position, ImagePreviewBeanLoaderListener l) {
        this.currentPosition = position;
        // -1 asks for the first load on a new thread. Any other position is ignored until loading
        // has been set by a first load.
        if (-1 == position) {
            new InitialLoadThread(this, l, position).start();
        } else {
            if (loading) {
                // 100 loads toward the start, 101 toward the end, and any other value loads
                // nothing.
                int type = getLoadPriority(position);
                String message = "type = " + type;
                switch (type) {
                    case 100:
                        startForwardLoad(l, position);
                        break;
                    case 101:
                        startBackwardLoad(l, position);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void startForwardLoad(ImagePreviewBeanLoaderListener listener, int position) {
        // Skipped once the forward side is exhausted, when index 0 has been visited, or while the
        // previous forward thread is alive.
        if (!forwardExhausted
                && loadedStart != 0
                && (loaderThread == null || !loaderThread.isAlive())) {
            loaderThread = new Thread(new ForwardLoadTask(this, position, listener));
            loaderThread.start();
        }
    }

    private void startBackwardLoad(ImagePreviewBeanLoaderListener listener, int position) {
        int totalCount = getTotalCount();
        // Runs only if the end is not exhausted, rows remain past loadedEnd (or a head placeholder
        // exists), and no earlier backward thread is alive. The count read here becomes the task's
        // end bound.
        if (!backwardExhausted && (loadedEnd < totalCount || hasHeadPlaceholder())
                && (preloadThread == null || !preloadThread.isAlive())) {
            preloadThread = new Thread(new BackwardLoadTask(this, position, listener, totalCount));
            preloadThread.start();
        }
    }

    protected void notifyLoadSuccess(ImagePreviewBeanLoaderListener listener, int position, int offset,
            List<ImagePreviewBean> list) {
        listener.onLoadSuccess(position, offset, list);
    }

    /**
     * Loads on the caller's thread and returns the start item's list index, or -1 for no rows.
     * loadPrevious counts the beans placed in front including the start item, so subtracting 1
     * gives its index. With basePosition 5 and all image rows, indexes 5 to 0 add 6 beans, giving
     * 5. If no bean lands in front, the result is also -1.
     */
    public int computeInitialPosition() {
        int totalCount = getTotalCount();
        int dataOffset = 0;
        if (totalCount == 0) {
            dataOffset = -1;
        } else {
            dataOffset = loadPrevious(basePosition, 0);
            loadNext(basePosition + 1, totalCount);
            String message = "forwardPosition = " + loadedStart + " backwardPosition " + loadedEnd;
            dataOffset -= 1;
            loading = true;
        }
        return dataOffset;
    }

    public void cancel() {
        this.cancelled = true;
    }

    /**
     * loadedStart records each visited index even when loadItem skipped that row.
     */
    protected int loadPrevious(int index, int offset) {
        int r = 0;
        for (int i = index; i >= offset; i--) {
            r = loadItem(i, r, true);
            loadedStart = i;
            if (r == 20 || cancelled) {
                break;
            }
        }
        return r;
    }

    protected int loadNext(int index, int offset) {
        // When index equals the bound nothing loads, but loadedEnd is set to the bound. With 10
        // rows the loop stops at loadedEnd 9; the next backward load calls loadNext(10, 10), which
        // sets loadedEnd to 10, so startBackwardLoad starts no more.
        if (index == offset) {
            loadedEnd = offset;
        }
        int r = 0;
        for (int i = index; i < offset; i++) {
            r = loadItem(i, r, false);
            loadedEnd = i;
            if (r == 20 || cancelled) {
                break;
            }
        }
        return r;
    }

    protected boolean hasHeadPlaceholder() {
        return false;
    }

    protected abstract int getTotalCount();

    protected abstract int loadItem(int index, int r, boolean forward);
}
