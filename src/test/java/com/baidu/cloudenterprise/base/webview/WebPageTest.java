/*
 * Opens the web page screen through its own start intent, with a title and a URL that ends in a
 * fragment. It checks the title bar, the URL the web view last loaded, and the sign-in cookie for
 * the page's host. Teardown closes the screen, signs out and resets the stub server, so each run
 * starts from the same state.
 */
package com.baidu.cloudenterprise.base.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.TestSession;
import com.baidu.cloudenterprise.account.AccountManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import stubdriver.Start;

/**
 * The web page screen opened as its callers open it: the title from the intent, the page of the
 * vendor's host loaded with the common parameters put before its fragment, and the sign-in cookie
 * set for that host.
 */
@RunWith(Start.Runner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WebPageTest {

    /**
     * Kept in a field so that teardown can drive the screen's lifecycle to destroy.
     */
    private ActivityController<BaseWebViewActivity> page;

    @After
    public void tearDown() throws Exception {
        page.pause().stop().destroy();
        AccountManager.getInstance().logout2(RuntimeEnvironment.getApplication());
        // The server class is loaded by name from the system class loader, and its static reset is
        // called by reflection.
        ClassLoader.getSystemClassLoader().loadClass("stubserver.StubServer").getMethod("reset").invoke(null);
    }

    @Test
    public void pageLoadsWithCommonParamsAndSignInCookie() throws Exception {
        TestSession.signIn(RuntimeEnvironment.getApplication(), "alice");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        page = Robolectric.buildActivity(BaseWebViewActivity.class, BaseWebViewActivity.getStartIntent(caller,
                BaseWebViewActivity.class, "Help", "https://cloud.vendor.example/help#top")).setup();
        // Idling runs the posted page load, so the web view has a last loaded URL to read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Help", ((TextView) page.get().findViewById(R.id.title_bar_center_label)).getText().toString());
        String loaded = shadowOf((WebView) page.get().findViewById(R.id.content_webview)).getLastLoadedUrl();
        // The common parameters are inserted as the query ahead of the fragment. The URL must
        // therefore start with the page path and a query, and still end with #top.
        assertTrue(loaded, loaded.startsWith("https://cloud.vendor.example/help?devuid="));
        assertTrue(loaded, loaded.endsWith("#top"));
        // The cookie value is built from the signed-in user's name, so the check reads that name
        // back from the account.
        assertTrue(CookieManager.getInstance().getCookie("cloud.vendor.example")
                .contains("BDUSS=" + AccountManager.getInstance().getUserName()));
    }
}
