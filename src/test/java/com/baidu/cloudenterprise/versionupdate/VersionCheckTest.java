/*
 * Checks the update flow as the signed-in user: VersionChecker.checkVersion reports to a
 * TestSession.Receiver, whose result code and Version parcel under
 * "com.baidu.cloudenterprise.RESULT" the test reads. VersionComparator is then tried on the
 * server's version and on fixed name and code pairs. Finally VersionApi downloads version.url into
 * the cache's ".apk" directory, and the saved bytes must equal the stub server's currentApk.
 */
package com.baidu.cloudenterprise.versionupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.baidu.cloudenterprise.TestSession;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.versionupdate.io.VersionApi;
import com.baidu.cloudenterprise.versionupdate.io.VersionChecker;
import com.baidu.cloudenterprise.versionupdate.io.model.Version;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import stubdriver.Start;

/**
 * The update check against the stub server's latest version (data file "app_update"), and the
 * download of its package as the update task does it.
 */
@RunWith(Start.Runner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VersionCheckTest {

    @Test
    public void theLatestVersionIsNewerAndItsPackageIsSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSession.signIn(app, "alice");

        TestSession.Receiver receiver = new TestSession.Receiver();
        VersionChecker.checkVersion(new ApiParams(app, receiver));
        // await blocks until the check delivers its result, and code 1 is what this test expects.
        assertEquals(1, receiver.await().code);
        Version version = receiver.data.getParcelable("com.baidu.cloudenterprise.RESULT");
        assertEquals("1.1.0", version.version);
        assertEquals(2, version.versionCode);
        assertEquals(0, version.forceUpdate);
        // The app is 1.0 (code 1).
        assertTrue(VersionComparator.isNewVersion(version.version, version.versionCode));
        // Per the asserts, the same name and code is not newer, the same name with a higher code
        // is, and "0.9.9" is not newer even with code 9.
        assertFalse(VersionComparator.isNewVersion("1.0", 1));
        assertTrue(VersionComparator.isNewVersion("1.0", 2));
        assertFalse(VersionComparator.isNewVersion("0.9.9", 9));

        // The directory is created first because requestWithParams saves into it.
        File dir = new File(app.getCacheDir(), ".apk");
        dir.mkdirs();
        AccountManager account = AccountManager.getInstance();
        // The file name is passed with a leading slash, and the returned path is the absolute path
        // of baiduyuncache.apk inside dir.
        String saved = new VersionApi(account.getUserName(), account.getStoken(), account.getCompanyId())
                .requestWithParams(version.url, dir.getAbsolutePath(), "/baiduyuncache.apk");
        assertEquals(new File(dir, "baiduyuncache.apk").getAbsolutePath(), saved);
        // currentApk is a static method with no parameters on stubserver.UpdateEndpoints, read
        // through server().
        assertArrayEquals((byte[]) server("UpdateEndpoints", "currentApk"), Files.readAllBytes(new File(saved).toPath()));
    }

    /** Calls a static method of the stub server, which runs outside Robolectric's class loader. */
    private static Object server(String className, String method) throws Exception {
        // getDeclaredMethod with no parameter types finds a method with no parameters, and
        // setAccessible lets it be private.
        Method m = ClassLoader.getSystemClassLoader().loadClass("stubserver." + className).getDeclaredMethod(method);
        m.setAccessible(true);
        return m.invoke(null);
    }
}
