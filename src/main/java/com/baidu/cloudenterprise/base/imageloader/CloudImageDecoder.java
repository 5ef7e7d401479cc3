/*
 * Decodes images the same way as the base decoder, but tolerates the null stream the downloader
 * returns for rejected storage responses. The stream is read once for size and EXIF rotation,
 * rewound, decoded with options derived from that size, then scaled and rotated.
 */
package com.baidu.cloudenterprise.base.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.nostra13.universalimageloader.utils.L;

import java.io.IOException;
import java.io.InputStream;

public class CloudImageDecoder extends BaseImageDecoder {

    public CloudImageDecoder(boolean loggingEnabled) {
        super(loggingEnabled);
    }

    @Override
    public Bitmap decode(final ImageDecodingInfo imageDecodingInfo) throws IOException {
        Bitmap decodedBitmap = null;
        InputStream inputStream = getImageStream(imageDecodingInfo);
        // A null stream produces a log line and a null bitmap instead of an exception.
        if (inputStream == null) {
            L.e("No stream for image [%s]", imageDecodingInfo.getImageKey());
            return null;
        }
        try {
            ImageFileInfo imageInfo = defineImageSizeAndRotation(inputStream, imageDecodingInfo);
            BitmapFactory.Options decodingOptions = prepareDecodingOptions(imageInfo.imageSize, imageDecodingInfo);

            // The size probe consumed part of the stream, so it must be rewound or reopened before
            // the real decode. resetStream may return a different stream, which is why the
            // variable is reassigned and the finally closes the current one.
            inputStream = resetStream(inputStream, imageDecodingInfo);

            Bitmap originalBitmap = BitmapFactory.decodeStream(inputStream, null, decodingOptions);
            if (originalBitmap == null) {
                L.e("Image can't be decoded [%s]", imageDecodingInfo.getImageKey());
            } else {
                decodedBitmap = considerExactScaleAndOrientatiton(originalBitmap, imageDecodingInfo, imageInfo.exif.rotation,
                        imageInfo.exif.flipHorizontal);
            }
        } finally {
            IoUtils.closeSilently(inputStream);
        }
        return decodedBitmap;
    }

    /**
     * When reset fails, for example because the mark was lost, the old stream is closed and a
     * fresh one is fetched. That can mean a second download.
     */
    @Override
    protected InputStream resetStream(InputStream imageStream, ImageDecodingInfo decodingInfo) throws IOException {
        try {
            imageStream.reset();
        } catch (IOException e) {
            IoUtils.closeSilently(imageStream);
            imageStream = getImageStream(decodingInfo);
        }
        return imageStream;
    }
}
