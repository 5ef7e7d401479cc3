/*
 * Checks the API plumbing against the stub server. It asserts that the test application is the
 * cloud application and the shared context, and signs a user in. It then runs a config sync whose
 * results land in the config stores. A separate test sends a user-info request with a bad session
 * and checks that the failure reaches the receiver as an error code rather than a network error.
 */
package com.baidu.cloudenterprise.base.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.CloudApplication;
import com.baidu.cloudenterprise.TestSession;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.account.api.AccountTasks;
import com.baidu.cloudenterprise.config.api.ConfigSyncHelper;
import com.baidu.cloudenterprise.kernel.storage.config.AppConfig;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;

import stubdriver.Start;

@RunWith(Start.Runner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ApiPlumbingTest {

    @Test
    public void signedInJobsReachTheServerAndStoreWhatItComputed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof CloudApplication);
        assertSame(app, BaseApplication.getContext());

        TestSession.signIn(app, "alice");
        AccountManager account = AccountManager.getInstance();
        assertTrue(account.isLoggedIn());
        assertEquals("Maple Design Studio", account.getEnterpriseInfo().getCompanyName());

        // The sync runs in the background. A positive limit version is the sign that it has stored
        // the server's config, so the wait is on that value.
        ConfigSyncHelper.sync(new ApiParams(app));
        TestSession.waitFor(() -> AppConfig.getInstance().getInt("system_limit_version", 0) > 0);
        // The first job of the account fetched the session key, and the feature config was read.
        assertFalse(ConfigStore2.getInstance().getString("net_param_sk").isEmpty());
        assertTrue(AppConfig.getInstance().getString("system_limit", "").contains("diff_frequency"));
    }

    @Test
    public void expiredSessionReachesTheReceiverAsItsErrorCode() throws Exception {
        TestSession.Receiver receiver = new TestSession.Receiver();
        ArrayList<Long> uids = new ArrayList<>();
        uids.add(1L);
        AccountTasks.fetchUserInfo(new ApiParams(RuntimeEnvironment.getApplication(), receiver, "700000001",
                "not-a-session"), uids, false);
        // The receiver's result code is 2 here. The server's -6 travels in the data bundle under
        // the error key, and the network-error check on that bundle is false.
        assertEquals(2, receiver.await().code);
        assertEquals(-6, receiver.data.getInt(ResultUtils.ERROR));
        assertFalse(ResultUtils.hasNetworkError(receiver.data));
    }
}
