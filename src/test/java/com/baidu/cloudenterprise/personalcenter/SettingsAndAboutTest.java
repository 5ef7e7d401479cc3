package com.baidu.cloudenterprise.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.TestSession;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.storge.config.StoragePathConfig;
import com.baidu.cloudenterprise.base.utils.WifiDownloadConfig;
import com.baidu.cloudenterprise.kernel.AppInfo;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore2;
import com.baidu.cloudenterprise.localfile.selectpath.DownloadPathPickActivity;
import com.baidu.cloudenterprise.widget.SettingsItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import stubdriver.Start;

/**
 * The settings screen (notice and Wi-Fi-only switches, clear cache, the video plugin row) and the
 * about screen with the user agreement page.
 */
@RunWith(Start.Runner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SettingsAndAboutTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        signIn("alice");
        // The account's settings stay in memory from earlier tests of the same account.
        WifiDownloadConfig.setDownloadAtWifi(false);
    }

    @After
    public void tearDown() throws Exception {
        PersonalCenterTest.settle();
    }

    private static SettingsItemView row(android.app.Activity activity, int id) {
        return (SettingsItemView) activity.findViewById(id);
    }

    /**
     * Signs the user in after signing the previous test's account out: the account store keeps
     * the role in memory, and only a sign-out clears it.
     */
    private void signIn(String user) throws Exception {
        AccountManager.getInstance().logout2(app);
        TestSession.signIn(app, user);
    }

    @Test
    public void settingsRowsAct() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PersonalSettingsActivity activity = Robolectric.buildActivity(PersonalSettingsActivity.class).setup().get();
        File preview = new File(activity.getPreviewCacheDir());
        preview.mkdirs();
        Files.write(new File(preview, "cached.jpg").toPath(), new byte[2048]);

        // New message notices: on by default, kept under new_message_tip.
        SettingsItemView notices = row(activity, R.id.message_notification_hint);
        assertTrue(notices.isChecked());
        notices.findViewById(R.id.item_check_box).performClick();
        assertFalse(ConfigStore2.getInstance().getBoolean("new_message_tip", true));

        // Wi-Fi only: on at once; off, with no transfer waiting, at once too.
        SettingsItemView wifiOnly = row(activity, R.id.wifi_only_setting);
        assertFalse(wifiOnly.isChecked());
        wifiOnly.findViewById(R.id.item_check_box).performClick();
        assertTrue(WifiDownloadConfig.getDownloadAtWifi());
        wifiOnly.findViewById(R.id.item_check_box).performClick();
        assertFalse(WifiDownloadConfig.getDownloadAtWifi());
        assertFalse(wifiOnly.isChecked());

        // The default download folder is shown under its row (the storage root as the app first
        // found it), and the row opens the folder picker.
        assertEquals(StoragePathConfig.rootDirectory, ((TextView) row(activity, R.id.selecte_default_download_position)
                .findViewById(R.id.item_info)).getText().toString());
        assertTrue(StoragePathConfig.rootDirectory.endsWith("/BaiduCloudEnterprise"));
        row(activity, R.id.selecte_default_download_position).performClick();
        assertEquals(DownloadPathPickActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The video plugin row opens the plugin screen.
        row(activity, R.id.install_video_plugin).performClick();
        assertEquals("com.baidu.cloudenterprise.preview.video.VideoPluginActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Clear cache asks first, then clears and shows 0B.
        PersonalCenterTest.await(() -> row(activity, R.id.clear_cache).getStatusText().length() > 0);
        assertFalse(row(activity, R.id.clear_cache).getStatusText().toString().equals("0B"));
        row(activity, R.id.clear_cache).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Clear the cached previews, pictures and search history?",
                ((TextView) dialog.findViewById(R.id.text_content)).getText().toString());
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        PersonalCenterTest.await(() -> !row(activity, R.id.clear_cache).isStatusIconVisible());
        assertEquals("0B", row(activity, R.id.clear_cache).getStatusText().toString());
        assertFalse(new File(preview, "cached.jpg").exists());
    }

    @Test
    public void aboutShowsVersionAndDeviceAndOpensTheAgreement() throws Exception {
        AppInfo.extraTag = "device-1234";
        AboutEnterpriseActivity about = Robolectric.buildActivity(AboutEnterpriseActivity.class).setup().get();
        assertEquals("Version 1.0", row(about, R.id.current_version).getStatusText().toString());
        assertEquals("device-1234", row(about, R.id.device_id).getStatusText().toString());
        row(about, R.id.user_agreenment).performClick();
        Intent started = shadowOf(about).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), started.getComponent().getClassName());

        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, started).setup().get();
        WebView web = (WebView) agreement.findViewById(R.id.webView);
        String url = "https://eyun.baidu.com/enterprise/userpage/duty";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The stub server has the page; a failed load falls back to the page among the assets.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = conn.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            assertTrue(s.useDelimiter("\\A").next().contains("<h1>User agreement</h1>"));
        }
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", url);
        assertEquals("file:///android_asset/about.html", shadowOf(web).getLastLoadedUrl());
        try (InputStream in = app.getAssets().open("about.html")) {
            assertTrue(in.read() > 0);
        }
    }
}
