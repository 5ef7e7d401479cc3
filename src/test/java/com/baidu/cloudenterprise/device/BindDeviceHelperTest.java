package com.baidu.cloudenterprise.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.baidu.cloudenterprise.TestSession;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.kernel.AppInfo;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore2;
import com.baidu.cloudenterprise.push.PushHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Method;

import stubdriver.Start;

/**
 * Device register, bind and push-channel report against the stub server's dss endpoints, started
 * by the push service's bind at sign-in (CloudPushReceiver). The
 * helper's receivers chain on their Handler's thread, so results are delivered as on a device.
 */
@RunWith(Start.Runner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BindDeviceHelperTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        server("StubServer", "reset");
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aNewDeviceIsRegisteredBoundAndReportsItsPushChannel() throws Exception {
        // Signing in binds the push stand-in; CloudPushReceiver keeps its ids and binds the device.
        // TestSession opens the account's stores after the sign-in's broadcasts have run (the app
        // opens them first), so the push is started again here as the sign-in listener starts it.
        // The device of an earlier test's server (ConfigStore outlives a test) is not this one's.
        ConfigStore.getInstance().remove("dss_device_id");
        ConfigStore.getInstance().remove("dss_device_token");
        ConfigStore.getInstance().commit();
        TestSession.signIn(app, "alice");
        PushHelper.restartPush(app, AccountManager.getInstance().getUserName());
        TestSession.waitFor(() -> ConfigStore2.getInstance().getBoolean("dss_device_bind", false)
                && device().getInt("reports") >= 1);

        JSONObject device = device();
        assertEquals(ConfigStore.getInstance().getString("dss_device_id"), device.getString("device_id"));
        assertEquals(ConfigStore.getInstance().getString("dss_device_token"), device.getString("device_token"));
        assertEquals("alice", device.getString("bound_to"));
        assertEquals(AppInfo.extraTag, device.getString("device_addr"));
        assertEquals(ConfigStore2.getInstance().getString("channel_id"), device.getString("channel_id"));
        assertEquals(ConfigStore2.getInstance().getString("bind_uid"), device.getString("bind_uid"));
        assertTrue(device.getString("channel_id").matches("\\d{18}"));
        assertEquals(AppInfo.appVersion, device.getString("device_version"));

        // Bound already: the next call only reports again, with the same device. A report of the
        // sign-in's own push start may still be on its way: it lands before the count is taken.
        final long settled = System.currentTimeMillis() + 1000;
        TestSession.waitFor(() -> System.currentTimeMillis() > settled);
        final int reports = device().getInt("reports");
        new BindDeviceHelper().bindOrRegister();
        TestSession.waitFor(() -> device().getInt("reports") == reports + 1);
        assertEquals(1, new JSONArray((String) server("DeviceEndpoints", "describe")).length());
    }

    private static JSONObject device() throws Exception {
        JSONArray devices = new JSONArray((String) server("DeviceEndpoints", "describe"));
        assertTrue("no device registered", devices.length() > 0);
        return devices.getJSONObject(0);
    }

    /** Calls a static method of the stub server, which runs outside Robolectric's class loader. */
    private static Object server(String className, String method) throws Exception {
        Method m = ClassLoader.getSystemClassLoader().loadClass("stubserver." + className).getDeclaredMethod(method);
        m.setAccessible(true);
        return m.invoke(null);
    }
}
