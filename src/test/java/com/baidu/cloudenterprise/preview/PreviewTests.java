package com.baidu.cloudenterprise.preview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Environment;

import com.baidu.cloudenterprise.TestSession;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.cloudfile.api.FileTaskDispatcher;
import com.baidu.cloudenterprise.cloudfile.storage.db.FileUris;

import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the preview tests: a fresh stub server with a signed-in user, a viewer app for
 * ACTION_VIEW (a phone has one; the test device has none), the cloud-file table synced with the
 * server, and the activities started since the last look.
 */
public final class PreviewTests {

    /** alice's cloud user id in the stub server's data. */
    public static final long ALICE_UK = 1100000001L;

    private PreviewTests() {
    }

    /** A fresh stub server, the user signed in, the phone's storage mounted. */
    public static void resetAndSignIn(Context app, String user) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ClassLoader.getSystemClassLoader().loadClass("stubserver.StubServer").getMethod("reset").invoke(null);
        TestSession.signIn(app, user);
    }

    /** Declares a viewer activity that takes ACTION_VIEW of any file. */
    public static void installViewer(Context app) {
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.ViewActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("file");
        try {
            filter.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    /** Fills the cloud-file table from the server (file/diff) and waits for it to succeed. */
    public static void syncCloudFiles(Context app) throws Exception {
        TestSession.Receiver receiver = new TestSession.Receiver();
        FileTaskDispatcher.startSync(new ApiParams(app, receiver));
        assertEquals("sync", 1, receiver.await().code);
    }

    /** Server paths of the cloud-file rows matching the selection. */
    public static List<String> cloudPaths(Context app, String selection, String... args) {
        List<String> paths = new ArrayList<String>();
        Cursor c = app.getContentResolver().query(FileUris.buildFilesUri(AccountManager.getInstance().getUserName()),
                new String[]{"server_path"}, selection, args, "server_path");
        try {
            while (c.moveToNext()) {
                paths.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return paths;
    }

    /** The activities started since the last call, oldest first. */
    public static List<Intent> startedActivities() {
        List<Intent> intents = new ArrayList<Intent>();
        ShadowApplication shadow = shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = shadow.getNextStartedActivity()) != null) {
            intents.add(0, intent);
        }
        return intents;
    }
}
