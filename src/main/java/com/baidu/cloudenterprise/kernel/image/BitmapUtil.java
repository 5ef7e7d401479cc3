package com.baidu.cloudenterprise.kernel.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

/**
 * 图片Bitmap操作 工具类
 */
public class BitmapUtil {

    //缩略图存放路径
    public static final String THUMBNAIL_DIR = Environment.getExternalStorageDirectory().getPath()
            + "/BaiduCloudEnterprise/" + ".thumbnails/";
    /**
     * Scale <code>src</code> to the given size.
     *
     * @param src the image that you want to scale
     * @param wantW the width you want
     * @param wantH the height you want
     * @return the scaled image
     */
    public static Bitmap scaleBitmap(Bitmap src, int wantW, int wantH) {
        // A null source passes through as null. The last argument turns bitmap filtering off.
        return src == null?null:Bitmap.createScaledBitmap(src, wantW, wantH, false);
    }

    /**
     * Composite <code>src</code> upon into <code>background</code>. The image
     * is set at the center of <code>background</code>.
     *
     * @param src the image to be set
     * @param wantW the background's width you want
     * @param wantH the background's height you want
     * @param background the background
     * @param bgW the background's width
     * @param bgH the background's height
     * @return a new composed image, or the scaled background if memory ran out
     */
    public static Bitmap compositeBitmap(Bitmap src, int wantW, int wantH, Bitmap background, int bgW,
            int bgH) {
        // Draws src, scaled to wantW x wantH, centred on background scaled to bgW x bgH. Both
        // scaled copies are recycled. When a size already matches, createScaledBitmap can return
        // the same object, so the caller's bitmap may be recycled too.
        Bitmap newBitmap = null;
        Bitmap scaledSrc = null;

        try {
            // scale
            scaledSrc = BitmapUtil.scaleBitmap(src, wantW, wantH);
            background = BitmapUtil.scaleBitmap(background, bgW, bgH);
            // create
            newBitmap = BitmapUtil.createBitmap(bgW, bgH, Bitmap.Config.ARGB_8888);
            if (newBitmap == null) {
                return background;
            }
            // init canvas
            Canvas canvas = new Canvas(newBitmap);
            // Fully transparent fill, so any area the background does not cover stays clear.
            canvas.drawColor(0x00FFFFFF);

            // draw background
            RectF targetRect = new RectF(0, 0, bgW, bgH);
            // The source rect equals the scaled size, so the whole background is drawn 1:1.
            canvas.drawBitmap(background, new Rect(0, 0, bgW, bgH), targetRect, new Paint());

            // release background image
            background.recycle();

            // draw thumbnail into background's center position
            int offsetW = (bgW - wantW) / 2;
            int offsetH = (bgH - wantH) / 2;
            // Example: a 200x200 background with a 120x80 thumbnail gives offsets 40 and 60, so
            // the thumbnail fills (40,60)-(160,140). A thumbnail larger than the background gets
            // negative offsets and is cropped evenly on both sides.
            RectF srcRect = new RectF(offsetW, offsetH, offsetW + wantW, offsetH + wantH);
            canvas.drawBitmap(scaledSrc, new Rect(0, 0, wantW, wantH), srcRect, new Paint());

            // release thumbnail image
            scaledSrc.recycle();

        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError the caller gets the scaled background instead of a composite.
            // This is null if scaling itself failed.
            newBitmap = background;
        }
        return newBitmap;
    }

    /**
     * Create an empty bitmap with given size.
     *
     * @param w the width
     * @param h the height
     * @param config the pixel config
     * @return a bitmap if success, otherwise null
     */
    public static Bitmap createBitmap(int w, int h, Bitmap.Config config) {
        Bitmap newBitmap = null;
        try {
            // OutOfMemoryError is swallowed so callers see null instead.
            newBitmap = Bitmap.createBitmap(w, h, config);
        } catch (OutOfMemoryError e) {}
        return newBitmap;
    }


    /**
     * Save bitmap as jpeg image file.
     * @param bm the bitmap to be saved
     * @param filePath the file path to save
     * @return the file path if the image was saved as jpeg, otherwise null
     */
    public static String saveAsJpeg(Bitmap bm, String filePath) {
        // JPEG quality is fixed at 75. Any failure, including a null bitmap or an unwritable path,
        // returns null.
        String result = filePath;

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filePath);
            bm.compress(Bitmap.CompressFormat.JPEG, 75, fos);
            fos.close();
        } catch (Exception e) {
            e.toString();
            result = null;
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
        }
        return result;
    }

    public static byte[] toJpegBytes(Bitmap bitmap, boolean needRecycle) {
        // Same quality, 75, as saveAsJpeg.
        return toJpegBytes(bitmap, 75, needRecycle);
    }

    /**
     * Compress bitmap to jpeg format and to bytes.
     * @param bitmap the bitmap to compress
     * @return the bytes of the jpeg image created
     */
    public static byte[] toJpegBytes(Bitmap bitmap, int quality, boolean needRecycle) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Compression must run before the optional recycle, which discards the pixels.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

        if (needRecycle) {
            bitmap.recycle();
        }

        byte[] result = baos.toByteArray();

        try {
            // The bytes were already copied out, so closing here cannot affect the result.
            baos.close();
        } catch (Exception e) {
            e.getMessage();
        }

        return result;
    }

}
