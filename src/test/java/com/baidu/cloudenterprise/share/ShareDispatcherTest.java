/*
 * Checks the share channel list and link shares through the WeChat and QQ SDK classes. In these
 * tests those classes record requests and can be told whether the chat app is installed. setUp and
 * tearDown reset both SDK classes, so installed flags and recorded requests start empty for each
 * test, and setUp builds a bare Activity for the dispatcher. The first test compares the channel
 * menus without and with the apps, then shares a link to the WeChat timeline and to QQ and
 * inspects the recorded requests. The second test shows the QQ share failing when the app is
 * absent.
 */
package com.baidu.cloudenterprise.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.cloudenterprise.widget.PopupMenuItem;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import stubdriver.Start;

/**
 * Link shares through the share SDK stand-ins: the channels offered follow whether a chat app is
 * there, and each share's request is recorded as sent.
 */
@RunWith(Start.Runner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ShareDispatcherTest {

    private static final String LINK = "https://eyun.baidu.com/invite/abc123";

    private Activity activity;

    @Before
    public void setUp() {
        WXAPIFactory.reset();
        Tencent.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        WXAPIFactory.reset();
        Tencent.reset();
    }

    @Test
    public void channelsFollowTheChatAppAndSharesAreRecorded() {
        // With no chat app installed, the two WeChat channels drop out. QQ still appears even
        // though its app is not installed.
        assertArrayEquals(new PopupMenuItem[] {ShareChannel.qqFriends, ShareChannel.msg, ShareChannel.copyLink},
                channels());
        WXAPIFactory.setAppInstalled(true);
        Tencent.setAppInstalled(true);
        // With both apps installed, the two WeChat channels come first, in the order of the
        // builder calls.
        assertArrayEquals(new PopupMenuItem[] {ShareChannel.weixinFriends, ShareChannel.weixinTimeline,
                ShareChannel.qqFriends, ShareChannel.msg, ShareChannel.copyLink}, channels());

        ShareDispatcher dispatcher = new ShareDispatcher(activity);
        // The last argument, true, selects the timeline scene, as the scene assertion below
        // confirms.
        dispatcher.shareLinkToWeixin("Join Maple Design", "Alice invites you", LINK, true);
        List<SendMessageToWX.Req> sent = WXAPIFactory.getSentRequests();
        assertEquals(1, sent.size());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.get(0).scene);
        assertEquals(LINK, sent.get(0).message.mediaObject.webpageUrl);
        // The timeline shows the description as the title.
        assertEquals("Alice invites you", sent.get(0).message.title);
        // A thumbnail must be attached; only that its data is non-empty is checked.
        assertTrue(sent.get(0).message.thumbData.length > 0);

        dispatcher.shareLinkToQq("Join Maple Design", "Alice invites you", LINK, null);
        // The QQ share completes on the main looper, so the looper is idled before the recorded
        // request and the toast are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Bundle> shared = Tencent.getSharedRequests();
        assertEquals(1, shared.size());
        assertEquals(1, shared.get(0).getInt("req_type"));
        assertEquals("Join Maple Design", shared.get(0).getString("title"));
        assertEquals(LINK, shared.get(0).getString("targetUrl"));
        // The image is passed as a local file path, and that file must exist on disk.
        assertTrue(new File(shared.get(0).getString("imageLocalUrl")).isFile());
        assertEquals("Shared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutTheChatAppTheQqShareFails() {
        // With setAppInstalled never called, the QQ share records nothing. After the looper is
        // idled, a failure toast appears.
        new ShareDispatcher(activity).shareLinkToQq("Join", "Invite", LINK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Tencent.getSharedRequests().isEmpty());
        assertEquals("Sharing failed", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds the menu through all four add calls. The WeChat channels appear only when the chat
     * app is installed, so the array length changes with it.
     */
    private static PopupMenuItem[] channels() {
        return new ShareChannelList().addWeixinChannels().addQqChannel().addSmsChannel().addCopyLinkChannel()
                .toArray();
    }
}
