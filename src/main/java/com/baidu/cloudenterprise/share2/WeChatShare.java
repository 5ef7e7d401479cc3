/*
 * Builds WeChat webpage share messages for cloud files or plain pages and sends them either to a
 * chat or to the timeline. shareFiles picks a route: a single image file waits for its thumbnail
 * through ShareImageListener, which calls back into buildWebpageMessage and sendMessage; any other
 * single file builds its message at once with a type icon; several files get one summary message
 * with the default logo. Every send registers the app with the SDK first, and the SDK handle is
 * created once per instance and reused.
 */
package com.baidu.cloudenterprise.share2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.baidu.cloudenterprise.CloudApplication;
import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.imageloader.ImageLoaderHelper;
import com.baidu.cloudenterprise.base.utils.FileType;
import com.baidu.cloudenterprise.cloudfile.CloudFilePathUtils;
import com.baidu.cloudenterprise.cloudfile.model.FileWrapper;
import com.baidu.cloudenterprise.kernel.image.BitmapUtil;
import com.baidu.cloudenterprise.kernel.util.FileSizeUtil;
import com.baidu.cloudenterprise.share.ShareUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

public class WeChatShare {

    // 微信开放平台上申请的appId
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    // 微信实例
    private IWXAPI api = null;

    /**
     * Only the SDK handle is created here; registration waits until register or the first send.
     */
    public WeChatShare() {

        // 创建微信API实例
        getApi();
    }

    /**
     * 获取微信API
     *
     * 在使用API之前，需要将应用注册到微信中，可以参考{@link #register}
     */
    private IWXAPI getApi() {
        if(api == null) {
            // The third argument false is the SDK's checkSignature flag.
            api = WXAPIFactory.createWXAPI(CloudApplication.getContext(), APP_ID, false);
        }   

        return api;
    }

    /**
     * 注册该应用到微信
     *
     * @return 是否注册成功
     */
    public boolean register() {

        // Registration is repeated before every send; sendMessage does not look at this result.
        boolean result = getApi().registerApp(APP_ID);   
        String logText = "register is : "+result;
        return result;
    }


    /**
     * 发送消息到微信
     *
     * @param timeline true发到朋友圈，false发给好友
     */
    final boolean sendMessage(WXMediaMessage msg, boolean timeline) {
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Tags the request with "webpage" plus the current time in milliseconds.
        req.transaction = "webpage" + System.currentTimeMillis();
        String logText = "WXDBG sendRequestToWX  transaction is : "+req.transaction;
        req.message = msg;
        // timeline true targets the timeline scene, false a chat session.
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        register();
        // Returns the SDK's sendReq result unchanged.
        boolean result = new Boolean(getApi().sendReq(req));
        return result;
    }


    /**
     * 判断微信是否安装
     * @return true为已安装；false为没安装
     */
    public boolean isWxInstalled() {
        // Queries the SDK on every call; nothing is cached.
        return getApi().isWXAppInstalled();
    }   



    /**
     * 判断微信是否支持分享到朋友圈
     * @return true为支持；false为不支持
     */
    public boolean isApiSupported() {
        // An app that reports TIMELINE_SUPPORTED_VERSION or later counts as supported.
        return getApi().getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION;
    }   


    /**
     * 分享文件
     *
     * @param files 文件列表
     * @param url   文件网页分享链接
     * @param password 提取码  
     * @param timeline 是否分享到朋友圈
     */
    public void shareFiles(List<FileWrapper> files, String url, String password, boolean timeline) {

        // A null or empty list returns without sending anything.
        if(files == null || files.size() == 0) {
            return;
        }

        // 单个文件
        if(files.size() == 1) {

            FileWrapper file = files.get(0);

            String md5 = file.getMd5();
            String path = CloudFilePathUtils.stripDevicePrefix(md5, file.getFileName());

            String fileName = file.getFileName();

            // A null or empty password counts as no custom password.
            boolean hasCustomPassword = true;
            if (TextUtils.isEmpty(password)) {
                hasCustomPassword = false;
            }

            String title;
            // With a password the title ends in it, e.g. password abcd gives "我给你分享了文件,提取密码: abcd"
            // for a chat; without one the timeline title is "我分享了" plus the file name, cut by
            // truncateName at 30.
            if (hasCustomPassword) {
                StringBuilder builder = new StringBuilder();
                if (timeline) {
                    builder.append("我分享了1个文件");
                    builder.append(",提取密码: ");						
                } else {	
                    builder.append("我给你分享了文件,提取密码: ");
                }
                title = builder.append(password).toString();
            } else {
                if (timeline) {
                    title = "我分享了" + fileName;
                    title = ShareUtils.truncateName(title, 30);
                } else {
                    title = "我给你分享了文件,点击查看";
                }
            } // if(hasCustomPassword)

            String desc;					
            // The timeline reuses the title as description; a chat gets the file name cut at 26, a
            // line break, and a second line formatted by FileSizeUtil that is left empty for
            // directories.
            if (timeline) {
                desc = title;	
            } else {						
                desc = ShareUtils.truncateName(fileName,26) + "\n"
                        + (file.isDirectory() ? "" : FileSizeUtil.formatFileSize(file.getCreateTime()));
            }

            String thumbUrl = file.getThumbUrl();
            // A missing thumbnail URL falls back to a grid thumbnail URL built from path; thumbUrl
            // is only used in the image branch below.
            if (thumbUrl == null) {
                thumbUrl = ImageLoaderHelper.getInstance().getGridThumbnailUrl(path);
            }

            // FileType.isImage is given the md5 value. The image branch sends later from the
            // listener, so shareFiles returns before that message goes out; other files send now,
            // with the folder flag taken from isDirectory.
            if (FileType.isImage(md5)) {
                ImageLoaderHelper.getInstance().loadGridThumbnail(thumbUrl, new ShareImageListener(this, path, url, title, desc, timeline));
            } else {
                final WXMediaMessage webpage = buildWebpageMessage(path, url, title, desc, file.isDirectory(), timeline);
                sendMessage(webpage, timeline);
            }
        } else { // if(files.size() == 1)
            // 多个文件
            final WXMediaMessage webpage = buildMultiFilesMessage(files, url, password, timeline);
            sendMessage(webpage, timeline);
        }// if(files.size() == 1)
    }

    /**
     * 分享网页，使用默认图标作为缩略图
     *
     * @param timeline  是否分享到朋友圈
     */
    public void shareWebpage(String title, String desc, String url, boolean timeline) {

        // 创建网页对象
        final WXWebpageObject webpage = new WXWebpageObject(url);

        // 创建消息
        final WXMediaMessage msg = new WXMediaMessage(webpage);
        // For the timeline the title is overwritten with desc below, so the title argument only
        // reaches chat messages.
        msg.title = title;


        if (timeline) {
            msg.title = desc;
        }
        msg.description = desc;

        // 创建缩略图
        Bitmap thumb = BitmapFactory.decodeResource(CloudApplication.getContext().getResources(),
                R.drawable.share_default_logo);
        msg.thumbData = BitmapUtil.toJpegBytes(thumb, true);

        sendMessage(msg, timeline);
    }


    /**
     * 构造朋友圈/好友请求
     *
     * @param timeline 是否为朋友圈请求
     * @return path为空时返回null
     */
    final WXMediaMessage buildWebpageMessage(final String path, String url, String title,
            String desc, boolean isFolder, boolean timeline) {

        WXMediaMessage webpage = null;
        // Nothing is built for a null or empty path, so the method returns null in that case.
        if (!TextUtils.isEmpty(path)) {
            // 创建网页对象
            final WXWebpageObject webpageObj = new WXWebpageObject(url);

            // 创建消息
            webpage = new WXMediaMessage(webpageObj);
            webpage.title = title;

            // As in shareWebpage, a timeline message carries desc in both title and description.
            if(timeline) {
                webpage.title = desc;
            }
            webpage.description = desc;

            // The thumbnail comes from ShareUtils.buildShareIcon using path and isFolder, then is
            // JPEG-encoded.
            Bitmap thumb = ShareUtils.buildShareIcon(path, isFolder);
            webpage.thumbData = BitmapUtil.toJpegBytes(thumb, true);

            String logText = "path[" + path + "]url[" + url + "]title[" + title + "]desc[" + desc
                    + "]" + path; 
        }

        return webpage;
    }


    /**
     * 构造多个文件的朋友圈/好友请求
     *
     * @param files 文件列表，仅仅使用第一个文件名字
     * @param password 提取密码
     * @param timeline 是否为朋友圈请求
     */
    private WXMediaMessage buildMultiFilesMessage(final List<FileWrapper> files, final String url,
            final String password, final boolean timeline) {

        String desc = "";
        String title = "";

        boolean hasCustomPassword = true;
        if (TextUtils.isEmpty(password)) {
            hasCustomPassword = false;
        }

        // Timeline example: files a.txt and b.txt with no password give "我分享了a.txt等2个文件", cut at
        // 30; with password p the title is "我分享了2个文件,提取密码: p", not cut. Either way the description
        // equals the title.
        if (timeline) {
            StringBuilder builder = new StringBuilder();
            if(!hasCustomPassword) {
                builder.append("我分享了").append(files.get(0).getFileName()).append("等")
                .append(files.size()).append("个文件");
                title = builder.toString();
                title = ShareUtils.truncateName(title, 30);
            } else {
                builder.append("我分享了").append(files.size()).append("个文件");
                builder.append(",提取密码: ");	
                builder.append(password);
                title = builder.toString();
            }

            desc = title;
        } else {					

            // A chat title holds the count and the password if one is set; the description names
            // the first file and the count, e.g. "a.txt等2个文件", cut at 30.
            StringBuilder builder = new StringBuilder();
            if (hasCustomPassword) {	
                builder.append("我分享了").append(files.size()).append("个文件");
                builder.append(",提取密码: ");	
                builder.append(password);
                title = builder.toString();
            } else {
                builder.append("我给你分享了").append(files.size()).append("个文件,点击查看");
                title= builder.toString();
            }
            desc = ShareUtils.truncateName(files.get(0).getFileName() + "等" + files.size() + "个文件", 30);
        }

        // 创建网页对象
        final WXWebpageObject webpage = new WXWebpageObject();
        // The URL is set through the field here rather than through the constructor as in the
        // other builders.
        webpage.webpageUrl = url;

        // 创建消息
        final WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;

        // 创建缩略图
        Bitmap thumb = ShareUtils.decodeResourceBitmap(R.drawable.share_default_logo);
        // Every multi-file message uses the default logo, whatever the file types.
        msg.thumbData = BitmapUtil.toJpegBytes(thumb, true);

        return msg;
    }

    // 分享到朋友圈支持的微信版本号
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

}
