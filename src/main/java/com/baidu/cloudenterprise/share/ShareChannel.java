/*
 * Defines the fixed set of share targets offered in a popup menu, each a PopupMenuItem built from
 * a numeric id, an icon drawable and a label string.
 */
package com.baidu.cloudenterprise.share;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.widget.PopupMenuItem;

public class ShareChannel extends PopupMenuItem {
    /**
     * Each constant is one shared instance reused by every ShareChannelList, and the five ids 1 to
     * 5 are all distinct.
     */
    public static final ShareChannel weixinFriends = new ShareChannel(1, R.drawable.weixin_friends,
            R.string.weixin_friends);
    public static final ShareChannel weixinTimeline = new ShareChannel(2, R.drawable.weixin_quan,
            R.string.weixin_quan);

    public static final ShareChannel qqFriends = new ShareChannel(3, R.drawable.qq_friends,
            R.string.qq_friends);

    public static final ShareChannel msg = new ShareChannel(4, R.drawable.msg_share, R.string.msg);

    public static final ShareChannel copyLink = new ShareChannel(5, R.drawable.copy_share_link,
            R.string.copy_link);

    public ShareChannel(int id, int iconId, int labelId) {
        super(id, iconId, labelId);
    }
}
