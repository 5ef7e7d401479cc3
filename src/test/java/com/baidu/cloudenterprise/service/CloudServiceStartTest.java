/*
 * Covers CloudService from the sign-in that starts it to its destruction. The first test builds
 * the service from the intent queued at sign-in and checks a repeating alarm with a six-hour
 * interval. It then sends the restart-schedulers action and checks that destroying the service
 * ends the job scheduler's priority thread. The second test leaves an old plugin library and an
 * older stored apk version before sign-in, then checks that creating the service deletes the file
 * and stores the current app version. tearDown destroys any service still held, logs out, clears
 * the installer singleton and the old-plugin flag, and resets the stub server.
 */
package com.baidu.cloudenterprise.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;

import com.baidu.cloudenterprise.TestSession;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.utils.AppUtils;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore;
import com.baidu.cloudenterprise.preview.video.plugin.VideoPluginInstaller;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import stubdriver.Start;

/**
 * Signing in starts CloudService; made for the signed-in account it schedules the six-hour
 * statistics upload alarm and takes a scheduler action it is started with; destroyed, it ends its
 * job scheduler's threads.
 */
@RunWith(Start.Runner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CloudServiceStartTest {

    /**
     * The service is kept in a field so tearDown can destroy it when an assertion fails mid-test.
     * A test that destroys it itself sets the field to null so it is not destroyed twice.
     */
    private ServiceController<CloudService> service;

    @After
    public void tearDown() throws Exception {
        if (service != null) {
            service.destroy();
        }
        AccountManager.getInstance().logout2(RuntimeEnvironment.getApplication());
        // The installer keeps what it cleaned in memory; the next test starts without it.
        ReflectionHelpers.setStaticField(VideoPluginInstaller.class, "instance", null);
        // The flag is removed and committed so a value written during one test does not reach the
        // next.
        ConfigStore.getInstance().remove("KEY_IS_OLD_VERSION_NETDISK_INSTALLED_VIDEO_PLUGIN");
        ConfigStore.getInstance().commit();
        ClassLoader.getSystemClassLoader().loadClass("stubserver.StubServer").getMethod("reset").invoke(null);
    }

    @Test
    public void signInStartsTheServiceWhichSchedulesTheStatisticsAlarm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSession.signIn(app, "alice");
        // Idling the main looper runs the work that sign-in posted. After that, the started
        // service intent can be read from the application's shadow.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(CloudService.class.getName(), started.getComponent().getClassName());

        // The service is built from the intent that sign-in sent, so it sees the same extras.
        // startCommand with start id 1 then runs onStartCommand.
        service = Robolectric.buildService(CloudService.class, started).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // 6 * 60 * 60 * 1000 is 21,600,000 ms, which is six hours.
        assertEquals(6 * 60 * 60 * 1000L, alarm.getIntervalMs());
        // withIntent swaps in a new intent, and start id 2 delivers the restart action to the
        // already running service.
        service.withIntent(new Intent(app, CloudService.class)
                .setAction("com.baidu.cloudenterprise.ACTION_RESTART_SCHEDULERS")).startCommand(0, 2);
        // Destroying the service ends the threads of the job scheduler it started.
        Thread poller = ReflectionHelpers.getField(service.get().jobScheduler, "priorityThread");
        // The thread reference is taken before destroy so the test can join it afterwards.
        service.destroy();
        service = null;
        // join waits at most five seconds. A thread still alive after that fails the assertion
        // instead of hanging the test.
        poller.join(5000);
        assertFalse(poller.isAlive());
    }

    @Test
    public void theFirstStartAfterAnUpgradeCleansTheOldVersionsPlugin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File oldPlugin = new File(app.getFilesDir(), "libcyberplayer-core.so");
        oldPlugin.createNewFile();
        // A stored version of 0.9, older than the app, makes the next service creation a first
        // start after an upgrade.
        ConfigStore.getInstance().putString("apk_version_2", "0.9");
        ConfigStore.getInstance().commit();
        TestSession.signIn(app, "alice");

        // create alone, without startCommand, is enough for the cleanup and the version update.
        service = Robolectric.buildService(CloudService.class).create();
        assertFalse(oldPlugin.exists());
        // The stored version is moved to the current app version.
        assertEquals(AppUtils.getAppVersion(app), ConfigStore.getInstance().getString("apk_version_2"));
    }
}
