package com.baidu.cloudenterprise.preview.image;

import java.util.ArrayList;
import java.util.List;

/**
 * The loaded window of preview beans: the beans themselves (also the lock both load threads take),
 * the lowest and highest source rows visited, and the threads that extend the window toward either
 * end.
 */
public abstract class AbstractImagePreviewBeanLoader {

    /**
     * Load toward index 0 (beans are prepended).
     */
    static final int LOAD_TOWARD_START = 100;

    /**
     * Load toward the end of the source (beans are appended).
     */
    static final int LOAD_TOWARD_END = 101;

    /**
     * How close to either end of the loaded beans a page must be for the window to be extended.
     */
    private static final int PRELOAD_DISTANCE = 3;

    protected final List<ImagePreviewBean> beans = new ArrayList<ImagePreviewBean>();

    /**
     * Lowest and highest source rows visited so far.
     */
    protected int loadedStart;
    protected int loadedEnd;

    /**
     * Set once the initial load is done; only then is the window extended.
     */
    protected volatile boolean loading = false;

    /**
     * The thread loading toward index 0 and the one loading toward the end.
     */
    protected Thread loaderThread;
    protected Thread preloadThread;

    /**
     * Which way to extend the window for the page at position: toward index 0 near the first
     * beans, toward the end near the last ones, else 0 (no load).
     */
    protected int getLoadPriority(int pos) {
        int size;
        synchronized (beans) {
            size = beans.size();
        }
        if (pos < PRELOAD_DISTANCE) {
            return LOAD_TOWARD_START;
        }
        if (pos >= size - PRELOAD_DISTANCE) {
            return LOAD_TOWARD_END;
        }
        return 0;
    }

    /**
     * The live list of loaded beans, in page order.
     */
    public List<ImagePreviewBean> getBeans() {
        return beans;
    }

    /**
     * Drops the bean of a page, e.g. after its file was deleted. An index out of range does
     * nothing.
     */
    public void removeBean(int position) {
        synchronized (beans) {
            if (position >= 0 && position < beans.size()) {
                beans.remove(position);
            }
        }
    }

    /**
     * Told each time beans were added: position is the page the load was for, offset how many
     * beans were put in front of it (-1 when they were appended), list the loaded beans.
     */
    public interface ImagePreviewBeanLoaderListener {
        void onLoadSuccess(int position, int offset, List<ImagePreviewBean> list);
    }
}
