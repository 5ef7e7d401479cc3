package com.baidu.cloudenterprise;

/**
 * Framework attribute arrays read by the app's own views (AbsVerticalSeekBar). Each array is in
 * ascending id order, and its entries are read by position.
 */
public final class Styleable {
    /**
     * Index 0: the thumb drawable; index 1: the thumb offset dimension.
     */
    public static final int[] SeekBar = { android.R.attr.thumb, android.R.attr.thumbOffset };

    /**
     * Index 0: the alpha of a disabled view, a float.
     */
    public static final int[] Theme = { android.R.attr.disabledAlpha };

    private Styleable() {
    }
}
