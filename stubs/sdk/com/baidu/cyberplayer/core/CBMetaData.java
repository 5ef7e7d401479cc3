/*
 * Holds the values given to the constructor, all fixed except the bitmap. Codec ids become names
 * of the form codec-<id>, and an id of 0 gives null.
 */
package com.baidu.cyberplayer.core;

import android.graphics.Bitmap;

/**
 * Stand-in for the video engine's media metadata, which its native layer fills in: duration,
 * frame size, bit rates, stream facts and names, and an optional frame bitmap.
 */
public class CBMetaData {

    private final int durationUs;
    private final int width;
    private final int height;
    private final int totBitRateKb;
    private final int fileSizeKb;
    private final int vBitRateKb;
    private final int aBitRateKb;
    private final int sampleRate;
    private final float frameRate;
    private final int channels;
    private final String acodecName;
    private final String vcodecName;
    private final String extension;
    private final String longName;
    private final String title;
    private Bitmap bitmap;

    public CBMetaData(int durationUs, int width, int height, int totBitRateKb, int fileSizeKb, int vBitRateKb,
            int aBitRateKb, int sampleRate, float frameRate, int channels, int acodecId, int vcodecId,
            String extension, String longName, String title) {
        this.durationUs = durationUs;
        this.width = width;
        this.height = height;
        this.totBitRateKb = totBitRateKb;
        this.fileSizeKb = fileSizeKb;
        this.vBitRateKb = vBitRateKb;
        this.aBitRateKb = aBitRateKb;
        this.sampleRate = sampleRate;
        this.frameRate = frameRate;
        this.channels = channels;
        this.acodecName = acodecId == 0 ? null : "codec-" + acodecId;
        this.vcodecName = vcodecId == 0 ? null : "codec-" + vcodecId;
        this.extension = extension;
        this.longName = longName;
        this.title = title;
    }

    public int getDurationUs() {
        return durationUs;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getTotBitRateKb() {
        return totBitRateKb;
    }

    public int getFileSizeKb() {
        return fileSizeKb;
    }

    public int getVBitRateKb() {
        return vBitRateKb;
    }

    public int getABitRateKb() {
        return aBitRateKb;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public float getFrameRate() {
        return frameRate;
    }

    public int getChannels() {
        return channels;
    }

    public String getAcodecName() {
        return acodecName;
    }

    public String getVcodecName() {
        return vcodecName;
    }

    public String getExtension() {
        return extension;
    }

    public String getLongName() {
        return longName;
    }

    public String getTitle() {
        return title;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
