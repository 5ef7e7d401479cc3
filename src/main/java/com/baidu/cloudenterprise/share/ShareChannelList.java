/*
 * Builds the list of share channels a menu shows, in the order the add methods are called: each
 * add method appends ShareChannel constants and returns this so calls chain, and toArray hands the
 * result over as an array.
 */
package com.baidu.cloudenterprise.share;

import com.baidu.cloudenterprise.share2.WeChatShare;
import com.baidu.cloudenterprise.widget.PopupMenuItem;

import java.util.ArrayList;

public class ShareChannelList {
    /**
     * Duplicates are not filtered, so calling an add method twice lists its channel twice.
     */
    private ArrayList<PopupMenuItem> shareChannels = new ArrayList<PopupMenuItem>();

    /**
     * Adds nothing when the install check fails; the timeline entry is added only when both the
     * install check and the API-support check pass.
     */
    public ShareChannelList addWeixinChannels() {
        WeChatShare wechat = new WeChatShare();
        if (wechat.isWxInstalled()) {
            shareChannels.add(ShareChannel.weixinFriends);
            if (wechat.isApiSupported()) {
                shareChannels.add(ShareChannel.weixinTimeline);
            }
        }

        return this;
    }

    public ShareChannelList addQqChannel() {
        shareChannels.add(ShareChannel.qqFriends);
        return this;
    }

    public ShareChannelList addSmsChannel() {
        shareChannels.add(ShareChannel.msg);
        return this;
    }

    public ShareChannelList addCopyLinkChannel() {
        shareChannels.add(ShareChannel.copyLink);
        return this;
    }

    public PopupMenuItem[] toArray() {
        return shareChannels.toArray(new PopupMenuItem[shareChannels.size()]);
    }
}
