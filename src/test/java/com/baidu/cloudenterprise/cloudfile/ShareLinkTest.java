/*
 * Drives the share screen for alice's Documents/plan.md from start to end. The helper at the
 * bottom resets the stub server, opens the cloud-file tab, walks into Documents, picks the share
 * item from the row popup, and builds the share activity from the intent the app started. The
 * first test turns on a password and a deadline and taps the copy button once to create the link.
 * It then checks the server's share list and taps the same button again, now a send button, to
 * copy the link and send it to the two chat apps. The second test checks that a paste over a
 * selected full password replaces it.
 */
package com.baidu.cloudenterprise.cloudfile;

import static com.baidu.cloudenterprise.cloudfile.FileScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.cloudenterprise.MainActivity;
import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.widget.SettingsItemView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.LooperMode;

import java.util.List;

import stubdriver.Start;

/**
 * A share link of a file from the row popup, with a password and a last day
 * (share/create), copied, and sent through the chat-app stand-ins.
 */
@RunWith(Start.Runner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ShareLinkTest {

    @After
    public void tearDown() {
        // The chat SDK classes keep their installed flags and recorded requests in static calls,
        // so they are cleared after each test to keep one test's sends out of the next.
        WXAPIFactory.reset();
        Tencent.reset();
    }

    @Test
    public void aLinkWithPasswordAndDeadlineIsCopiedAndSent() throws Exception {
        final ShareLinkActivity share = openShareOfPlan();
        assertEquals("plan.md", ((TextView) share.findViewById(R.id.share_files_info)).getText().toString());

        ((SettingsItemView) share.findViewById(R.id.share_pass_item)).setChecked(true);
        assertEquals(View.VISIBLE, share.findViewById(R.id.create_pass_item).getVisibility());
        ((EditText) share.findViewById(R.id.random_pass)).setText("ab12");
        ((SettingsItemView) share.findViewById(R.id.share_deadline_item)).setChecked(true);
        // Checking the deadline switch sets a last day more than six days ahead, that is more than
        // 6 × 24 × 3600 × 1000 = 518,400,000 ms after now.
        assertTrue(share.mDeadlineMills > System.currentTimeMillis() + 6 * 24 * 3600 * 1000L);

        final TextView button = (TextView) share.findViewById(R.id.copy_link);
        button.performClick();
        // The first tap creates the link; the button's text changing to the send label shows that
        // the server's answer has arrived.
        waitUntil(() -> button.getText().toString().equals(share.getString(R.string.share_link_send)));
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        String text = ((TextView) share.findViewById(R.id.share_link_text)).getText().toString();
        // The stub server was reset at the start, and the first entry of its share list is read as
        // the link this test just created.
        JSONObject link = serverGet("enterprise/share/list").getJSONArray("list").getJSONObject(0);
        assertTrue(text.startsWith(link.getString("surl")));
        assertEquals("ab12", link.getString("pwd"));
        assertTrue(link.getLong("expire_time") > 0);
        assertEquals("/Documents/plan.md", link.getJSONArray("paths").getString(0));

        // Now that a link exists, the same button opens the send popup instead of creating another
        // link.
        button.performClick();
        idle();
        tapPopupItem(share.getString(R.string.copy_link));
        idle();
        ClipboardManager clipboard = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // With the chat apps there, the link goes to the QQ and to the chat-app stand-ins.
        Tencent.setAppInstalled(true);
        // With both chat apps marked installed, the popup taps below reach the SDK classes, and
        // those classes record the requests that the asserts read.
        WXAPIFactory.setAppInstalled(true);
        button.performClick();
        idle();
        tapPopupItem(share.getString(R.string.qq_friends));
        // The QQ share is polled for, while the Weixin send is checked after a single idle.
        waitUntil(() -> Tencent.getSharedRequests().size() == 1);
        Bundle qq = Tencent.getSharedRequests().get(0);
        assertEquals(link.getString("surl"), qq.getString("targetUrl"));
        button.performClick();
        idle();
        tapPopupItem(share.getString(R.string.weixin_friends));
        idle();
        List<SendMessageToWX.Req> sent = WXAPIFactory.getSentRequests();
        assertEquals(1, sent.size());
        assertEquals(link.getString("surl"), sent.get(0).message.mediaObject.webpageUrl);
    }

    /** A password pasted over all six characters of a full password field replaces them. */
    @Test
    public void aPastedPasswordReplacesAFullOne() throws Exception {
        ShareLinkActivity share = openShareOfPlan();
        ((SettingsItemView) share.findViewById(R.id.share_pass_item)).setChecked(true);
        EditText password = (EditText) share.findViewById(R.id.random_pass);
        password.setText("abc234");
        assertEquals("abc234", password.getText().toString());

        ((ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText(null, "xy78"));
        password.requestFocus();
        // Everything is selected before the paste, so the four clipboard characters take the place
        // of all six.
        password.onTextContextMenuItem(android.R.id.selectAll);
        password.onTextContextMenuItem(android.R.id.paste);
        idle();
        assertEquals("xy78", password.getText().toString());
    }

    /** alice's Documents/plan.md shared from its row popup: the share screen the app starts. */
    private static ShareLinkActivity openShareOfPlan() throws Exception {
        resetServer();
        MainActivity activity = openMain("alice");
        CloudFileFragment tab = tab(activity, MainActivity.TAB_CLOUD_FILE);
        waitForRow(tab, "Documents");
        tapRow(tab, "Documents");
        waitForRow(tab, "plan.md");
        popupAction(tab, "plan.md", activity.getString(R.string.quick_action_share));
        // nextStartedOf passes over any other started activities and waits for the share screen's
        // intent, which is then built into a running activity.
        return Robolectric.buildActivity(ShareLinkActivity.class,
                nextStartedOf(activity, ShareLinkActivity.class)).setup().get();
    }
}
