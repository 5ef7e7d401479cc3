/*
 * Holds what the image pager needs for one picture: a file name and a URL to show, which is either
 * a local file URI or a remote preview URL. The FileWrapper constructor first looks in download
 * task storage for a local copy. Only when none exists on disk does it build a remote URL from the
 * thumbnail URL, an http md5 value or the PCS URL template. getDisplayUrl then chooses between the
 * two by the downloaded flag, which setLocalFile turns on. The path constructor describes a file
 * already on disk, and the boolean constructor makes an entry that carries only the preloaded
 * flag.
 */
package com.baidu.cloudenterprise.preview.image;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.imageloader.ThumbnailSizeType;
import com.baidu.cloudenterprise.base.imageloader.ThumbnailUrlBuilder;
import com.baidu.cloudenterprise.base.network.ServerUrls;
import com.baidu.cloudenterprise.cloudfile.model.FileWrapper;
import com.baidu.cloudenterprise.kernel.AppInfo;
import com.baidu.cloudenterprise.kernel.device.display.DisplayUtil;
import com.baidu.cloudenterprise.transfer.util.FileNameUtil;
import com.baidu.cloudenterprise.transfer.storage.DownloadTaskStorage;
import com.baidu.cloudenterprise.transfer.task.TaskRecord;

import java.io.File;

public class ImagePreviewBean
{

    public ImagePreviewBean(FileWrapper filewrapper)
    {
        downloaded = false;
        downloading = false;
        preloaded = false;
        fileName = filewrapper.getFileName();
        // When a local copy is found, queryLocalFile has already set localUrl and downloaded, so
        // remoteUrl stays null.
        if (!queryLocalFile(filewrapper))
        {
            remoteUrl = buildRemoteUrl(filewrapper);
        }
        fileWrapper = filewrapper;
        // imageUrl is read only by fetchDisplayUrl, and the other constructors leave it null.
        imageUrl = fileWrapper.getUrl();
    }

    /**
     * s supplies the display name and s1 the file shown. The bean is marked downloaded, so
     * getDisplayUrl returns the URI of s1.
     */
    public ImagePreviewBean(String s, String s1)
    {
        downloaded = false;
        downloading = false;
        preloaded = false;
        fileName = FileNameUtil.getFileName(s);
        localUrl = fileToUri(new File(s1));
        downloaded = true;
    }

    /**
     * Sets no name or URL, so getDisplayUrl returns null for this bean.
     */
    public ImagePreviewBean(boolean flag)
    {
        downloaded = false;
        downloading = false;
        preloaded = false;
        preloaded = flag;
    }

    /**
     * Tries three sources in order. An http thumbnail URL is resized to the screen with quality
     * 80. An md5 field that already holds an http URL is used as it is. Otherwise the PCS URL
     * template is filled in and an encoded devuid is appended.
     */
    private String buildRemoteUrl(FileWrapper filewrapper)
    {
        if (filewrapper == null)
        {
            return null;
        }
        String s;
        if (ServerUrls.isHttpUrl(filewrapper.getThumbUrl()))
        {
            s = buildThumbnailUrl(filewrapper.getThumbUrl(), "80");
        } else
        if (ServerUrls.isHttpUrl(filewrapper.getMd5()))
        {
            s = filewrapper.getMd5();
        } else
        {
            // The template takes the encoded md5, a screen size token and the company id in that
            // order. On a 1080x1920 screen the token is c1080_u1920.
            s = String.format(ServerUrls.getPcsUrl(), new Object[] {
                Uri.encode(filewrapper.getMd5()), screenSizeParam(), AccountManager.getInstance().getCompanyId()
            });
            s = (new StringBuilder(String.valueOf(s))).append("&devuid=").append(Uri.encode(AppInfo.extraTag)).toString();
        }
        String.format("loadUrl = %s", new Object[] {
            s
        });
        return s;
    }

    /**
     * Keeps everything up to and including "&size=" and replaces the rest with
     * c{width}_u{height}&quality={s1}. On a 1080x1920 screen, "...&size=c100_u100" with "80" gives
     * "...&size=c1080_u1920&quality=80". Without "&size=", the whole URL is kept and "&size=" is
     * appended before the size token.
     */
    private String buildThumbnailUrl(String s, String s1)
    {
        String s2 = "&size=";
        int i = s.indexOf(s2);
        String s3 = i < 0 ? s + s2 : s.substring(0, s2.length() + i);
        return (new StringBuilder(String.valueOf(s3))).append("c").append(DisplayUtil.getDisplayMetrics().widthPixels).append("_u").append(DisplayUtil.getDisplayMetrics().heightPixels).append("&quality=").append(s1).toString();
    }

    /**
     * Looks up the download record by the file's md5 and size and reads local_path from its first
     * row. Returns true only when that path names an existing file, which is then stored through
     * setLocalFile.
     */
    private boolean queryLocalFile(FileWrapper filewrapper)
        {
            String s2;
            ContentResolver contentresolver;
            Cursor cursor;
            contentresolver = BaseApplication.getInstance().getContentResolver();

             cursor = new DownloadTaskStorage(AccountManager.getInstance().getUserName()).queryTaskFilesByServerPathAndUk(contentresolver, filewrapper.getMd5(), filewrapper.getSize());
             // Stays empty when the cursor is null, has no rows or throws while reading, and each
             // of those cases returns false below.
             s2 = "";
             if (cursor != null)
             {
                 try {
                     if (cursor.moveToFirst())
                     {
                         int i = cursor.getColumnIndex("local_path");
                         s2 = cursor.getString(i);
                     }
                 }
                     catch (Exception ecursor)
                     {
                         // an unreadable row counts as no local copy
                     } finally
                 {
                     // Closing in finally releases the cursor even when reading the row fails.
                     cursor.close();
                 }
             }
            if (TextUtils.isEmpty(s2))
                return false;
            File file = new File(s2);
                 // A recorded path with no file on disk counts as no local copy, so the
                 // constructor builds a remote URL instead.
                 if (!file.exists())
            {
                return false;
            }

            setLocalFile(file);
            return true;
    }

    private String screenSizeParam()
    {
        return (new StringBuilder("c")).append(DisplayUtil.getDisplayMetrics().widthPixels).append("_u").append(DisplayUtil.getDisplayMetrics().heightPixels).toString();
    }

    public String fetchDisplayUrl()
    {
        if (!TextUtils.isEmpty(imageUrl))
        {
            ThumbnailUrlBuilder.appendSizeParam(imageUrl, ThumbnailSizeType.FULL_SCREEN_THUMBNAIL_SIZE);
        }
        return getDisplayUrl();
    }

    /**
     * A downloaded bean shows its local file URI. Any other bean shows remoteUrl, which is null
     * for beans made by the boolean constructor.
     */
    public String getDisplayUrl()
    {
        if (downloaded)
        {
            return localUrl;
        } else
        {
            return remoteUrl;
        }
    }

    public String getFileName()
    {
        return fileName;
    }

    public FileWrapper getFileWrapper()
    {
        return fileWrapper;
    }

    public boolean isDownloaded()
    {
        return downloaded;
    }

    /**
     * Asks the download task lookup, not the downloading field, for a task that matches the md5
     * and the current account. Returns true only when that task's state is 100 or 104. A bean
     * without a FileWrapper returns false.
     */
    public boolean isDownloading()
    {
        boolean flag = false;
        if (fileWrapper == null)
        {
            return flag;
        }
        TaskRecord taskrecord = FileNameUtil.findDownloadTask(fileWrapper.getMd5(), AccountManager.getInstance().getUserName(), AccountManager.getInstance().getStoken(), AccountManager.getInstance().getCompanyId());
        if (taskrecord != null)
        {
            if (taskrecord.state == 100 || taskrecord.state == 104)
            {
                flag = true;
            }
        }
        return flag;
    }

    public boolean isPreloaded()
    {
        return preloaded;
    }

    /**
     * Decoding the URI string makes characters that Uri.fromFile percent-encodes, such as spaces,
     * appear as they are.
     */
    protected String fileToUri(File file)
    {
        return Uri.decode(Uri.fromFile(file).toString());
    }

    /**
     * A null file is ignored and leaves the bean unchanged.
     */
    public void setLocalFile(File file)
    {
        if (file != null)
        {
            localUrl = fileToUri(file);
            downloaded = true;
        }
    }

    public String toString()
    {
        StringBuilder stringbuilder = (new StringBuilder("ImagePreviewBean [fileName=")).append(fileName).append(", remotePreviewUrl=").append(remoteUrl).append(", localUrl=").append(localUrl).append(", fileWrapper=").append(fileWrapper).append(", isDownloaded=").append(downloaded).append(", isDownloading=").append(downloading).append(", mFilePath=").append(filePath).append("]");
        return stringbuilder.toString();
    }

    protected String fileName;
    protected boolean downloaded;
    private boolean downloading;
    private String filePath;
    private FileWrapper fileWrapper;
    protected String localUrl;
    private String remoteUrl;
    private boolean preloaded;
    private String imageUrl;

}
