/*
 * Drives a full video plugin install on a device whose CPU ABI is forced to x86, where the plugin
 * checker first reports TO_DOWNLOAD. The test starts the install through the installer singleton
 * and collects every result code the installer posts to a ResultReceiver bound to the main looper.
 * It waits until an upgrade-check or an error code arrives. It then checks the two libraries in
 * the app's files directory, the SDK version kept in the config store, and that the checker now
 * reports INSTALLED. Before each test, setUp resets the stub server.
 */
package com.baidu.cloudenterprise.preview.video.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.baidu.cloudenterprise.TestSession;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore;
import com.baidu.cloudenterprise.preview.video.VideoPlayerConstants.VideoPluginStatus;
import com.baidu.cloudenterprise.preview.video.util.VideoPluginChecker;
import com.baidu.cyberplayer.utils.VersionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubdriver.Start;

/**
 * The video player plugin install on a device without it (an x86 phone): the installer asks
 * api/videosdk/update, downloads the zip, checks its MD5, unpacks it and copies its two libraries
 * where the plugin check looks.
 */
@RunWith(Start.Runner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VideoPluginInstallerTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // The stub server class is found by name through the system class loader and its static
        // reset is invoked by reflection, so the test holds no compile-time reference to it.
        ClassLoader.getSystemClassLoader().loadClass("stubserver.StubServer").getMethod("reset").invoke(null);
        app = RuntimeEnvironment.getApplication();
        // Robolectric's ReflectionHelpers overwrites the static Build.CPU_ABI. The TO_DOWNLOAD
        // status asserted below depends on this x86 value.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
    }

    @Test
    public void installsThePluginFromTheServer() throws Exception {
        TestSession.signIn(app, "alice");
        assertEquals(VideoPluginStatus.TO_DOWNLOAD, VideoPluginChecker.getPluginStatus(app));

        final List<Integer> codes = new ArrayList<Integer>();
        // The handler ties result delivery to the main looper, which in PAUSED looper mode runs
        // only when the test drives it.
        ResultReceiver receiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                codes.add(resultCode);
            }
        };
        VideoPluginInstaller.getInstance().install(app, false, receiver);
        // Waiting for either code also ends the wait when the install fails. The next assertion
        // then requires the last code received to be the upgrade check, so a final error code
        // fails the test.
        TestSession.waitFor(() -> codes.contains(VideoPluginInstaller.RECEIVER_CODE_UPGRADE_CHECK)
                || codes.contains(VideoPluginInstaller.RECEIVER_CODE_ERROR));
        assertEquals(Integer.valueOf(VideoPluginInstaller.RECEIVER_CODE_UPGRADE_CHECK), codes.get(codes.size() - 1));

        File library = new File(app.getFilesDir(), "libcyberplayer-netdisk.so");
        File core = new File(app.getFilesDir(), "libcyberplayer-core.so");
        // Only the start of the library's text is compared, so the file may hold more after that
        // prefix. The core library only has to exist as a regular file.
        assertTrue(new String(Files.readAllBytes(library.toPath()), StandardCharsets.UTF_8)
                .startsWith("placeholder for the video player library"));
        assertTrue(core.isFile());
        // After the install, the config store must hold the player SDK's current version under
        // key_video_sdk_version.
        assertEquals(VersionManager.getInstance().getCurrentVersion(),
                ConfigStore.getInstance().getString("key_video_sdk_version", ""));
        assertEquals(VideoPluginStatus.INSTALLED, VideoPluginChecker.getPluginStatus(app));
    }
}
