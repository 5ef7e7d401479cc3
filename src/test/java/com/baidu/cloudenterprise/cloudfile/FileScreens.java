package com.baidu.cloudenterprise.cloudfile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.baidu.cloudenterprise.MainActivity;
import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.TestSession;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.network.ServerUrls;
import com.baidu.cloudenterprise.cloudfile.storage.prefs.DiffPrefs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * What the file tests do as a person would on the file screens: sign in and open the main screen,
 * read and tap the rows of a file list, pick an item of the row popup, and ask the stub server
 * what a folder holds.
 */
public final class FileScreens {

    private FileScreens() {
    }

    /** Back to the stub server's seeded data. */
    public static void resetServer() throws Exception {
        ClassLoader.getSystemClassLoader().loadClass("stubserver.StubServer").getMethod("reset").invoke(null);
    }

    /**
     * Signs the user in and opens the main screen. The sync state kept in memory from an earlier
     * test of the JVM is dropped, since this test's database starts empty.
     */
    public static MainActivity openMain(String user) throws Exception {
        TestSession.signIn(RuntimeEnvironment.getApplication(), user);
        DiffPrefs.clearDiff();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The phone is on Wi-Fi, as in the start (Robolectric's default network is a mobile one, where
     * a transfer asks about mobile data first and the prompt outlives the test).
     */
    public static void joinWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The fragment of a main-screen tab. */
    @SuppressWarnings("unchecked")
    public static <T> T tab(MainActivity activity, int index) {
        return (T) activity.getSupportFragmentManager().findFragmentByTag("main_tab_" + index);
    }

    /** The file names of the rows a list shows. */
    public static List<String> names(BaseFileListFragment fragment) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < fragment.mCursorAdapter.getCount(); i++) {
            Cursor cursor = fragment.mCursorAdapter.getItem(i);
            names.add(cursor.getString(11));
        }
        return names;
    }

    public static void waitForRow(final BaseFileListFragment fragment, final String name) throws Exception {
        waitUntil(() -> names(fragment).contains(name));
    }

    public static void waitForNoRow(final BaseFileListFragment fragment, final String name) throws Exception {
        waitUntil(() -> !names(fragment).contains(name));
    }

    /**
     * Runs the main looper, its clock moving on as the real one does (the lists reload at most
     * every 400 ms), until the condition holds; at most 20 seconds.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    public static int position(BaseFileListFragment fragment, String name) {
        int position = names(fragment).indexOf(name);
        if (position < 0) {
            throw new AssertionError(name + " is not in " + names(fragment));
        }
        return position;
    }

    /** Taps the row of the file (the lists take no second tap within half a second). */
    public static void tapRow(BaseFileListFragment fragment, String name) throws Exception {
        Thread.sleep(600);
        int position = position(fragment, name) + fragment.mListView.getHeaderViewsCount();
        fragment.mListView.performItemClick(null, position, 0);
        idle();
    }

    /** Long-presses the row of the file: edit mode with that row selected. */
    public static void longPressRow(EditableFileFragment fragment, String name) {
        int position = position(fragment, name) + fragment.mListView.getHeaderViewsCount();
        fragment.onItemLongClick(fragment.mListView, null, position, 0);
        idle();
    }

    /** Taps the action button of the file's row and then the popup item with the title given. */
    public static void popupAction(BaseFileListFragment fragment, String name, String item) {
        openPopup(fragment, name);
        tapPopupItem(item);
    }

    /** Taps the action button of the file's row and returns the texts of the popup it opens. */
    public static List<String> openPopup(BaseFileListFragment fragment, String name) {
        int position = position(fragment, name);
        View row = fragment.mCursorAdapter.getView(position, null, fragment.mListView);
        View button = row.findViewById(android.R.id.button1);
        button.performClick();
        idle();
        return popupTexts();
    }

    /** Taps the item with the title in the popup menu shown (icon-and-title cells). */
    public static void tapPopupItem(String item) {
        View cell = findText(item);
        if (cell == null) {
            throw new AssertionError("no popup item " + item + " in " + popupTexts());
        }
        ((View) cell.getParent()).performClick();
        idle();
    }

    /** The texts shown in the windows above the activities (dialogs, popups). */
    public static List<String> popupTexts() {
        List<String> texts = new ArrayList<String>();
        for (View root : windowRoots()) {
            collectTexts(root, texts);
        }
        return texts;
    }

    /** A TextView with the text in the topmost window that has one, or null. */
    public static TextView findText(String text) {
        for (View root : windowRoots()) {
            TextView found = findTextIn(root, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static List<View> windowRoots() {
        List<View> roots = new ArrayList<View>(
                ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews"));
        Collections.reverse(roots);
        List<View> shown = new ArrayList<View>();
        for (View root : roots) {
            if (root.isAttachedToWindow() && root.getVisibility() == View.VISIBLE) {
                shown.add(root);
            }
        }
        return shown;
    }

    /** A TextView with the text under the view, or null. */
    public static TextView findTextIn(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextIn(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The names the stub server lists in the signed-in user's folder. */
    public static List<String> serverNames(String dir) throws Exception {
        JSONObject reply = serverGet("enterprise/file/list?dir=" + URLEncoder.encode(dir, "UTF-8"));
        JSONArray list = reply.getJSONArray("list");
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.length(); i++) {
            names.add(list.getJSONObject(i).getString("server_filename"));
        }
        return names;
    }

    /** A GET to the stub server as the signed-in user. */
    public static JSONObject serverGet(String pathAndQuery) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(ServerUrls.getPanBaseUrl() + pathAndQuery)
                .openConnection();
        conn.setRequestProperty("Cookie", "BDUSS=" + AccountManager.getInstance().getUserName());
        try (InputStream in = conn.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Waits for the app to start an activity of the class (others started before it are passed
     * by) and returns its intent.
     */
    public static Intent nextStartedOf(final Activity activity, final Class<?> type) throws Exception {
        final Intent[] found = new Intent[1];
        waitUntil(() -> {
            Intent intent;
            while ((intent = nextStarted(activity)) != null) {
                if (type.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Answers the folder picker the list started for a move or copy: opens it, taps the folders
     * of the path on its own-files page, selects, and hands its result back to the main screen.
     */
    public static void pickFolder(MainActivity main, String... folders) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        PickFilePathActivity picker = Robolectric.buildActivity(PickFilePathActivity.class, request.intent)
                .setup().get();
        final BaseFileListFragment page = (BaseFileListFragment) picker.mPageAdapter.getFragment(0);
        for (String folder : folders) {
            waitForRow(page, folder);
            tapRow(page, folder);
        }
        picker.findViewById(R.id.button_select).performClick();
        idle();
        shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        idle();
    }

    /** Opens the progress screen a file-manager task started and waits until it closes. */
    public static FileManagerProgressActivity followProgress(Activity activity) throws Exception {
        Intent intent = nextStartedOf(activity, FileManagerProgressActivity.class);
        final FileManagerProgressActivity progress = Robolectric.buildActivity(FileManagerProgressActivity.class,
                intent).setup().get();
        waitUntil(() -> progress.isFinishing());
        return progress;
    }
}
