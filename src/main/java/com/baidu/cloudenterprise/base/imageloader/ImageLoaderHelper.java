/*
 * Wraps the Universal Image Loader singleton so callers show thumbnails, local files and drawables
 * by passing a URI and an ImageView. init2 configures the loader with a custom decoder and
 * downloader, a disk cache and a LIFO queue, and creates the ThumbnailUrlBuilder that turns an
 * fsId and a size type into a thumbnail URL. The display methods build DisplayImageOptions and
 * hand the URI, view and listener to ImageLoader. init2 must run before displayThumbnail,
 * loadGridThumbnail or getGridThumbnailUrl, because they dereference thumbnailUrlBuilder, which
 * stays null until then.
 */
package com.baidu.cloudenterprise.base.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.L;

/**
 * Image loader for load img.
 */
public class ImageLoaderHelper {
    /**
     * Volatile so that a thread reading a non-null instance outside the lock sees a fully
     * constructed object under double-checked locking.
     */
    private static volatile ImageLoaderHelper instance = null;
    private ThumbnailUrlBuilder thumbnailUrlBuilder;
    private ImageLoaderHelper() {
    }
    public static ImageLoaderHelper getInstance() {
        // The first check skips the lock once the instance exists; the second check inside the
        // lock stops two racing threads from each creating one.
        if (null == instance) {
            synchronized (ImageLoaderHelper.class) {
                if (null == instance) {
                    instance = new ImageLoaderHelper();
                }
            }
        }
        return instance;
    }

    public void init2(final Context context) {

        // Six loader threads at priority NORM_PRIORITY - 2 (5 - 2 = 3), a memory cache of 2% of
        // available memory, and a disk cache of 200 * 1024 * 1024 = 209,715,200 bytes. LIFO runs
        // the most recently queued request first, and cache file names come from hash codes of the
        // URI.
        final ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).threadPoolSize(6).threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCacheSizePercentage(2).discCacheSize(200 * 1024 * 1024)// 200MB
                .imageDecoder(new CloudImageDecoder(false)).imageDownloader(new BaiduCloudImageDownloader(context))
                .tasksProcessingOrder(QueueProcessingType.LIFO).discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .build();

        // Turns off the library's own log output.
        L.disableLogging();

        ImageLoader.getInstance().init(config);
        // The builder is made only on the first init2 call, so later calls keep the sizes computed
        // from the first context.
        if (null == thumbnailUrlBuilder) {
            thumbnailUrlBuilder = new ThumbnailUrlBuilder(context);
        }
    }

    /**
     * 显示缩略图。
     * 
     * @param fsId fs id
     * @param localFilePath 缩略图在本地的路径
     * @param resourceId 默认显示图片资源的ID
     */
    public void displayThumbnail(String fsId, String localFilePath, int resourceId, ThumbnailSizeType thumbSizeType,
            ImageView imgView, ImageLoadingListener imageLoadingListener) {
        // The URL carries the fsId, the pixel size token for thumbSizeType, the company id and a
        // device tag.
        String thumbnailUrl = thumbnailUrlBuilder.buildThumbnailUrl(fsId, thumbSizeType);
        // Appends "&size=" and the size type to the local path, or yields null when the path is
        // null or empty.
        localFilePath = ThumbnailUrlBuilder.appendSizeParam(localFilePath, thumbSizeType);
        String msg = "displayimage " + thumbnailUrl;
        displayImageWithPlaceholder(thumbnailUrl, localFilePath, resourceId, imgView, imageLoadingListener);
    }

    /**
     * 显示图片，使用默认的配置。 基本的使用方法是传入imageUri、targetView。如果传入更加详细的配置 DisplayImageOptions
     * opts，以及ImageLoadingListener listener，则加上相应的配置
     * 
     * @param imageUri should be the thumbnailUrl or an actual image's uri.
     * @param cacheUri can be null, or the remote url, or the cache's file uri.
     * @param loadingImageResId res id of a picture that will be load before showing the real picture.
     * @param imgLoadingListener a listener that is called when it got the source image.
     */
    public void displayImageWithPlaceholder(String imageUri, String cacheUri, int loadingImageResId,
            ImageView targetView, ImageLoadingListener imgLoadingListener) {
        // Shows loadingImageResId until the bitmap is ready and caches in memory and on disk.
        // RGB_565 uses 2 bytes per pixel instead of 4 and keeps no alpha channel.
        DisplayImageOptions opts = new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingImageResId).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisc(true).build();
        displayImageWithOptions(imageUri, cacheUri, targetView, opts, imgLoadingListener);
    }

    /**
     * 显示图片
     */
    public void displayImageWithOptions(String imageUri, String cacheUri, ImageView targetView,
            DisplayImageOptions opts, ImageLoadingListener listener) {
        // The image loader keys its caches by imageUri itself; it takes no separate cache key.
        ImageLoader.getInstance().displayImage(imageUri, targetView, opts, listener);
    }

    /**
     * displayLocalImage
     * 
     * @param srcPath srcPath
     * @param targetView targetView
     * @param loadingImageResId loadingImageResId
     * @param listener listener
     */
    public void displayLocalImage(final String srcPath, final ImageView targetView, final int loadingImageResId,
            ImageLoadingListener listener) {
        // Turns the path into a decoded file URI, or null when srcPath is null.
        final String imageUri = ThumbnailUrlBuilder.toFileUri(srcPath);

        // Disk caching is off because the source is already a local file. considerExifParams
        // applies the file's EXIF orientation when decoding.
        final DisplayImageOptions opts = new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingImageResId).cacheInMemory(true).cacheOnDisc(false)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();
        ImageLoader.getInstance().displayImage(imageUri, targetView, opts, listener);
    }

    public void displayResourceImage(final int resourceId, final ImageView targetView) {
        final String imageUri = ThumbnailUrlBuilder.drawableUri(resourceId);
        final DisplayImageOptions opts = new DisplayImageOptions.Builder().showImageOnLoading(resourceId)
                .cacheInMemory(true).cacheOnDisc(false).build();
        ImageLoader.getInstance().displayImage(imageUri, targetView, opts);
    }

    /**
     * 加载图片，使用fsid的方式
     */
    public void loadImage2(final String fsId, final DisplayImageOptions opts, final ImageLoadingListener listener) {
        // The fsId itself is passed as the image URI, with no thumbnail URL built from it.
        ImageLoader.getInstance().loadImage(fsId, opts, listener);
    }

    /**
     * 加载图片，使用fsid的方式并获取网格缩略图
     */
    public void loadGridThumbnail(final String fsId, final ImageLoadingListener listener) {
        // Decodes at the square grid size from the builder, for example 192 x 192 at density 2.0.
        ImageSize gridSize = thumbnailUrlBuilder.getImageSize(ThumbnailSizeType.GRID_THUMBNAIL_SIZE);
        String msg = "ImageLoaderDBG getGridThumbnail "
                + " url :" + fsId + "  size:" + gridSize;
        // Loads the bitmap into the listener only; no view is bound.
        ImageLoader.getInstance().loadImage(fsId, gridSize, listener);
    }

    /**
     * 获取网格缩略图的URL
     */
    public String getGridThumbnailUrl(String fsId) {
        // Same URL form as displayThumbnail with GRID_THUMBNAIL_SIZE.
        return thumbnailUrlBuilder.buildThumbnailUrl(fsId, ThumbnailSizeType.GRID_THUMBNAIL_SIZE);
    }

    public void clearMemoryCache2() {
        ImageLoader.getInstance().clearMemoryCache();
    }

    public void clearDiscCache2() {
        ImageLoader.getInstance().clearDiscCache();
    }
}
