/*
 * Serves as the Universal Image Loader downloader, overriding the two stream getters the loader
 * calls for network URLs and for unknown schemes. Network URLs on the storage host suffix, and the
 * invite QR code under the pan base URL, get signed query parameters from getAuthParams and, under
 * cookie auth, a Cookie header. Other network URLs are opened with only timeouts and a User-Agent.
 * Thumbnail-scheme URIs are served from the device media store: images by stored thumbnail path,
 * falling back to the full image while ThumbnailLoadTask builds one, and videos by stored path or
 * an in-memory JPEG. Account and auth state are read from AccountManager on each call rather than
 * kept here.
 */
package com.baidu.cloudenterprise.base.imageloader;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.baidu.android.common.util.CommonParam;
import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.account.AccountManager.AuthType;
import com.baidu.cloudenterprise.base.api.StokenHelper;
import com.baidu.cloudenterprise.base.network.ServerUrls;
import com.baidu.cloudenterprise.kernel.AppInfo;
import com.baidu.cloudenterprise.kernel.net.QueryParams;
import com.baidu.cloudenterprise.kernel.net.RequestCommonParams;
import com.baidu.cloudenterprise.kernel.net.UrlBuilder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Extend universal image loader download flow, to allow load image from our thumbnail query server.
 *
 * New added scheme:
 * thumbnail: call it to load thumbnail.
 */
public class BaiduCloudImageDownloader extends BaseImageDownloader {

    private static final String TAG = "BaiduYunImageDownloader";
    //Header list to identify image is from pcs server.
    private static final String PCS_SERVER_TAG = "x-bs-client-ip";

    /**
     * Second header that marks a response as coming from a storage server. A response with either
     * header is accepted.
     */
    private static final String BS_SERVER_TAG = "x-bs-request-id";
    /**
     * Both network paths use these: 5 s to connect and 20 s to read.
     */
    private final static int CONNECT_TIMEOUT_MILLIS = 5000;
    private final static int READ_TIMEOUT_MILLIS = 20000;

    public BaiduCloudImageDownloader(Context context) {
        super(context);
    }

    /**
     * Check if image url comes from pcs server, if yes, add authorization params and request headers.
     *
     * @param imageUrl  - image url
     * @param extra     - extra info for image url
     * @throws java.io.IOException
     */
    @Override
    protected InputStream getStreamFromNetwork(String imageUrl, Object extra) throws IOException {
        InputStream imageStream;

        // getAuthority includes any port, so a host written with an explicit port, such as
        // host:443, does not end with the suffix and takes the plain path. It is null when the URL
        // has no authority.
        String host = new URL(imageUrl).getAuthority();
        // Other hosts are fetched plainly unless the URL is the app's own invite QR code, which
        // takes the authorized path.
        if ((TextUtils.isEmpty(host) || !host.endsWith("pcs.baidu.com"))
                && !imageUrl.startsWith(ServerUrls.getPanBaseUrl() + "enterprise/invite/qrcode")) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
                connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
                connection.setReadTimeout(READ_TIMEOUT_MILLIS);
                connection.setChunkedStreamingMode(1024);
                connection.setRequestProperty("User-Agent", RequestCommonParams.getUserAgentParam());
                imageStream = connection.getInputStream();
            } catch (SecurityException e) {
                // SecurityException from opening or reading the connection is rethrown as
                // IOException so the loader handles it like any other failed download.
                throw new IOException("SecurityException");
            }
        } else {
            // The parameters are appended before the connection opens. The QR-code test further
            // down therefore looks at the longer URL, which still contains the original path.
            String urlWithAuthorization = getAuthParams(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) new URL(urlWithAuthorization).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
            connection.setReadTimeout(READ_TIMEOUT_MILLIS);
            connection.setRequestProperty("User-Agent", RequestCommonParams.getUserAgentParam());
            // Setting Accept-Encoding explicitly stops HttpURLConnection from asking for gzip on
            // its own, so the body arrives as raw image bytes.
            connection.setRequestProperty("Accept-Encoding", "");
            // Cookie sessions send credentials in a header. Token sessions carry access_token in
            // the query instead. The cookie starts as BDUSS=<user name>, and StokenHelper appends
            // further pairs to it.
            if (AuthType.BDUSS == AccountManager.authType) {
                String panPsc = "BDUSS=" + AccountManager.getInstance().getUserName();
                StokenHelper stokenHelper = new StokenHelper(AccountManager.getInstance().getUserName());
                panPsc = stokenHelper.appendPanpsc(panPsc);
                panPsc = stokenHelper.appendStoken(panPsc);
                connection.setRequestProperty("Cookie", panPsc);
            }
            // The connection is opened explicitly so the response headers can be read before
            // deciding whether to hand out the body.
            connection.connect();

            // With neither server header and no QR-code path, the connection is dropped and null
            // is returned. CloudImageDecoder.decode then logs the failure and yields a null bitmap
            // instead of decoding whatever page came back.
            if (connection.getHeaderField(PCS_SERVER_TAG) == null && connection.getHeaderField(BS_SERVER_TAG) == null
                    && !urlWithAuthorization.contains("enterprise/invite/qrcode")) {
                connection.disconnect();
                imageStream = null;
            } else {
                imageStream = connection.getInputStream();
            }
        }
        return imageStream;
    }

    /**
     * Builds the query appended to a storage URL. access_token is added only under token auth,
     * while the device, client, channel, version and log ids are always added. When an stoken
     * exists, UrlBuilder.addSignature receives the bare URL, the params collected so far and the
     * credentials. cuid and network type are added only when the application instance exists.
     */
    private String getAuthParams(String requestUrl) {
        // The same user-name value is sent as access_token and passed to the signer.
        String accessToken = AccountManager.getInstance().getUserName();
        String stoken = AccountManager.getInstance().getStoken();
        QueryParams sortedParams = new QueryParams();
        if (AuthType.AccessToken == AccountManager.authType) {
            sortedParams.addParam("access_token", accessToken);
        }
        sortedParams.addParam("devuid", AppInfo.extraTag);
        sortedParams.addParam("clienttype", RequestCommonParams.getAppKeyParam());
        sortedParams.addParam("channel", RequestCommonParams.getVersionParam());
        sortedParams.addParam("version", AppInfo.appVersion);
        sortedParams.addParam("logid", RequestCommonParams.getCommonParams());
        if (!TextUtils.isEmpty(stoken)) {
            UrlBuilder.addSignature(requestUrl, sortedParams, accessToken, String.valueOf(stoken));
        }

        Context context = BaseApplication.getInstance();
        if(context != null){
            sortedParams.addParam("cuid", CommonParam.getCUID(context));
            UrlBuilder.addNetworkType(context, sortedParams);
        }

        if (requestUrl.contains("?")) {
            if (!requestUrl.endsWith("?")) {
                requestUrl = requestUrl + "&";
            }
            requestUrl = requestUrl + sortedParams.toString();
        } else {
            requestUrl = requestUrl + "?" + sortedParams.toString();
        }
        return requestUrl;
    }


    /**
     * Handles the thumbnail scheme, where category 0 means image and 1 means video, and id (plus
     * image_path for images) comes from the query. Any other category or scheme is passed to the
     * base class. A missing or non-numeric category makes Integer.valueOf throw
     * NumberFormatException.
     */
    @Override
    protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
        InputStream imageStream;
        Uri uri = Uri.parse(imageUri);
        if (uri.getScheme().equals("thumbnail")) {
            int category = Integer.valueOf(uri.getQueryParameter("category"));
            if (category == 0) { //Image thumbnail
                imageStream = getStreamFromLocalThunmbnail(extra, uri);
            } else if (category == 1) { //Video thumbnail
                imageStream = getStreamFromLocalVideoThunmbnail(extra, uri);
            } else {
                imageStream = super.getStreamFromOtherSource(imageUri, extra);
            }
        } else {
            imageStream = super.getStreamFromOtherSource(imageUri, extra);
        }
        return imageStream;
    }

    /**
     * Looks up a stored mini-thumbnail path by video id and streams that file when it exists.
     * Otherwise the platform generates a thumbnail on this thread (RGB_565, no dither), which is
     * re-encoded to JPEG at quality 100 and served from memory. A missing or non-numeric id throws
     * NumberFormatException.
     */
    private InputStream getStreamFromLocalVideoThunmbnail(Object extra, Uri uri) throws IOException {
        long videoId = Long.parseLong(uri.getQueryParameter("id"));
        String thumbnailPath = null;
        Cursor cursor = null;
        try {
            // Only the DATA (file path) column is requested, and only the first matching row is
            // read.
            cursor = BaseApplication.getInstance().getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Thumbnails.DATA},
                    MediaStore.Video.Thumbnails.VIDEO_ID + "=" + videoId,
                    null, null);

            if (cursor != null && cursor.moveToFirst()) {
                thumbnailPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
            }
        } finally {
            // Closing in finally keeps the cursor from leaking when the query or read fails.
            if (cursor != null) {
                cursor.close();
            }
        }

        // The path must be non-empty and the file must exist on disk before it is streamed.
        // Otherwise the thumbnail is generated.
        boolean fileExists = (!TextUtils.isEmpty(thumbnailPath)) && (new File(thumbnailPath).exists());
        InputStream imageStream;
        if (fileExists) {
            imageStream = super.getStreamFromFile(ThumbnailUrlBuilder.toFileUri(thumbnailPath), extra);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bmp = MediaStore.Video.Thumbnails.getThumbnail(BaseApplication.getInstance().getContentResolver(),
                    videoId, MediaStore.Video.Thumbnails.MINI_KIND, options);
            if (bmp == null) {
                // A video with no obtainable thumbnail becomes an IOException, so the loader
                // reports a failure.
                throw new IOException("No thumbnail for video " + videoId);
            }
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
            imageStream = new ByteArrayInputStream(os.toByteArray());
        }
        return imageStream;
    }

    /**
     * Unlike the video path, this never waits for thumbnail generation. With no thumbnail file
     * present, it starts ThumbnailLoadTask and meanwhile streams the full image at image_path, so
     * a later load of the same id may find the smaller file.
     */
    private InputStream getStreamFromLocalThunmbnail(Object extra, Uri uri) throws IOException {
        long imageId = Long.parseLong(uri.getQueryParameter("id"));
        String imagePath = uri.getQueryParameter("image_path");
        String thumbnailPath = null;
        Cursor cursor = null;
        try {
            cursor = BaseApplication.getInstance().getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Thumbnails.DATA},
                    MediaStore.Images.Thumbnails.IMAGE_ID + "=" + imageId,
                    null, null);

            if (cursor != null && cursor.moveToFirst()) {
                thumbnailPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        boolean fileExists = (!TextUtils.isEmpty(thumbnailPath)) && (new File(thumbnailPath).exists());
        if (!fileExists) {
            new ThumbnailLoadTask(this).execute(imageId);
            thumbnailPath = imagePath;
        }
        return super.getStreamFromFile(ThumbnailUrlBuilder.toFileUri(thumbnailPath), extra);
    }
}
