package com.baidu.cloudenterprise.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.TestSession;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.cloudfile.OpenFileActivity;
import com.baidu.cloudenterprise.message.api.NoticeTasks;
import com.baidu.cloudenterprise.message.storage.db.MessageDbOperations;
import com.baidu.cloudenterprise.personalcenter.AboutEnterpriseActivity;
import com.baidu.cloudenterprise.widget.pagertabstrip.PagerFixedTabStrip;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubdriver.Start;

/**
 * The message centre, against the stub server's seeded notices (stubs/server-data.json
 * "notices"): three tabs with their notices and unread badges, marking read when a tab is shown,
 * long-press multi-delete, the tap actions, pull to refresh and load more.
 */
@RunWith(Start.Runner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MessageNoticeActivityTest {

    private Application app;
    private ActivityController<MessageNoticeActivity> controller;
    private ActivityController<AboutEnterpriseActivity> appUp;

    @Before
    public void setUp() throws Exception {
        // Notices are server state that tests change: start from the data file.
        ClassLoader.getSystemClassLoader().loadClass("stubserver.StubServer").getMethod("reset").invoke(null);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // The activity frame counts started activities across tests.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (appUp != null) {
            appUp.pause().stop().destroy();
        }
    }

    @Test
    public void tabsShowTheirNoticesWithBadgesAndShowingATabMarksItRead() throws Exception {
        TestSession.signIn(app, "alice");
        final MessageNoticeActivity activity = open(new Intent(app, MessageNoticeActivity.class));
        waitFor(() -> rows(activity, 0) == 3 && rows(activity, 1) == 4 && rows(activity, 2) == 6);

        assertEquals(0, ((ViewPager) activity.findViewById(R.id.fragment_container)).getCurrentItem());
        assertEquals("Bob Li", text(activity, 0, 1, R.id.title_view));
        assertEquals("uploaded maple-logo.png to /Design/Logos", text(activity, 0, 1, R.id.content_view));
        // The shown file tab is marked read, here and on the server; the others keep their badges.
        waitFor(() -> unreadOnServer(3) == 0 && badge(activity, 1) && badge(activity, 2));
        assertFalse(badge(activity, 0));
        assertEquals(2, unreadOnServer(2));

        ((PagerFixedTabStrip) activity.findViewById(R.id.pager_tab_strip)).getTabView(1).performClick();
        waitFor(() -> unreadOnServer(2) == 0);
        assertFalse(badge(activity, 1));
        assertTrue(badge(activity, 2));
        assertEquals("Bob Li gave you edit access to the shared folder /Harbor Pitch",
                text(activity, 1, 1, R.id.content_view));
        assertEquals(4, unreadOnServer(1));

        // Leaving the screen and coming back, the tabs read stay without badges.
        ((PagerFixedTabStrip) activity.findViewById(R.id.pager_tab_strip)).getTabView(2).performClick();
        waitFor(() -> unreadOnServer(1) == 0);
        // The lists reload at most every 400 ms: they do so before the screen is left (a stopped
        // screen's loaders hand their last rows again when it starts).
        waitFor(() -> unreadLoaded(activity, 0) == 0 && unreadLoaded(activity, 1) == 0);
        controller.pause().stop();
        controller.start().resume();
        waitFor(() -> rows(activity, 2) == 6);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(badge(activity, 0));
        assertFalse(badge(activity, 1));
        assertFalse(badge(activity, 2));
    }

    @Test
    public void longPressThenDeleteRemovesTheChosenNoticesAndTapsAct() throws Exception {
        TestSession.signIn(app, "alice");
        Intent intent = new Intent(app, MessageNoticeActivity.class).putExtra("msg_type_key", 1);
        final MessageNoticeActivity activity = open(intent);
        waitFor(() -> rows(activity, 2) == 6);
        final BaseNoticeFragment system = fragment(activity, 2);

        // Rows count from the list's header: row 1 is the newest notice (the hand-over request).
        longPressRow(system.mListView, 2);
        tapRow(system.mListView, 3);
        assertEquals(View.VISIBLE, system.mBottomBarView.getVisibility());
        assertTrue(activity.getTitleBar().isSelectedMode());
        system.mDeleteButton.performClick();
        waitFor(() -> rows(activity, 2) == 4);
        assertFalse(activity.getTitleBar().isSelectedMode());
        List<String> left = idsOnServer(1);
        assertEquals(4, left.size());
        assertFalse(left.contains("n1009"));
        assertFalse(left.contains("n1012"));

        // The hand-over request calls its action URL and shows the server's answer.
        tapRow(system.mListView, 1);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("You are now the administrator of Maple Design Studio.", ShadowToast.getTextOfLatestToast());

        // A notice of a shared folder opens that folder as its owner's.
        ((PagerFixedTabStrip) activity.findViewById(R.id.pager_tab_strip)).getTabView(1).performClick();
        waitFor(() -> rows(activity, 1) == 4);
        tapRow(fragment(activity, 1).mListView, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(OpenFileActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("/Harbor Pitch", started.getStringExtra("extra_path"));
        assertEquals(1100000002L, started.getLongExtra("extra_owner_uk", 0));
    }

    @Test
    public void pullingDownRefreshesAndScrollingToTheEndLoadsMore() throws Exception {
        TestSession.signIn(app, "erin");
        final MessageNoticeActivity activity = open(new Intent(app, MessageNoticeActivity.class));
        // A page holds 30 of her 35 file notices. Scrolled to its end (or with its end already on
        // screen), the list asks for the next page.
        waitFor(() -> rows(activity, 0) >= 30);
        final BaseNoticeFragment file = fragment(activity, 0);
        // The screen's own first pages are stored and the list has no load running or waiting
        // before the next page is asked for, for the same reason.
        Start.awaitBackgroundWork();
        waitFor(() -> ReflectionHelpers.getField(file.getLoaderManager().getLoader(1), "mTask") == null);
        file.mListView.setSelection(30);
        waitFor(() -> rows(activity, 0) == 35);
        assertFalse(file.mListView.canLoadMore());

        // Erin signs out (her message store closed as sign-out does) and Dave, her company's
        // admin, signs in. A notice posted meanwhile (Erin asks for faster downloads, which tells
        // the admins) shows after Dave pulls his system list down.
        controller.pause().stop().destroy();
        new MessageDbOperations(AccountManager.getInstance().getStoken()).closeDatabase(app);
        TestSession.signIn(app, "dave");
        final MessageNoticeActivity daves = open(new Intent(app, MessageNoticeActivity.class).putExtra("msg_type_key", 1));
        waitFor(() -> rows(daves, 2) == 2);
        feedbackFrom("erin", 150);
        final BaseNoticeFragment system = fragment(daves, 2);
        system.mListView.setSelection(0);
        // Pulled (again while the list has not laid out) until it refreshes; the new row can come
        // from the store before the refresh's own answer ends the refresh.
        waitFor(() -> {
            pullDown(system.mListView);
            return system.mListView.isRefreshing();
        });
        waitFor(() -> rows(daves, 2) == 3 && !system.mListView.isRefreshing());
        assertEquals("Erin Xu asked 1 times for faster downloads", text(daves, 2, 1, R.id.content_view));
    }

    /**
     * Runs the main looper, with its clock going on as real time does (the lists reload at most
     * every 400 ms), until the condition holds; at most 20 seconds. Then one frame more, so that a
     * list whose rows came last has laid them out.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private MessageNoticeActivity open(Intent intent) throws Exception {
        // The app is up on another screen, as when the message centre is opened from the main
        // screen, and the app's start has stored its refresh of all notice types. Opened as the
        // app's first screen, that refresh, answered before the shown tab's read mark reached the
        // server, could be stored after the mark and make the tab's notices unread again.
        if (appUp == null) {
            appUp = Robolectric.buildActivity(AboutEnterpriseActivity.class).setup();
            Start.awaitBackgroundWork();
        }
        // Each tab's first page is in the message store before the screen opens, so the lists'
        // loaders find it in their first load (a store written while a loader is between its
        // query and its observer goes unheard).
        for (int type = 1; type <= 3; type++) {
            TestSession.Receiver listed = new TestSession.Receiver();
            NoticeTasks.listNotices(new ApiParams(app, listed), type, 0, 30);
            assertEquals(1, listed.await().code);
        }
        controller = Robolectric.buildActivity(MessageNoticeActivity.class, intent).setup();
        return controller.get();
    }

    static BaseNoticeFragment fragment(MessageNoticeActivity activity, int tab) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.fragment_container);
        return (BaseNoticeFragment) ((NoticePagerAdapter) pager.getAdapter()).getFragment(tab);
    }

    /** The notices a tab's list holds (0 until the tab's page exists). */
    static int rows(MessageNoticeActivity activity, int tab) {
        BaseNoticeFragment fragment = fragment(activity, tab);
        return fragment == null || fragment.mAdapter == null ? 0 : fragment.mAdapter.getCount();
    }

    /** Whether the tab shows its new-message badge. */
    static boolean badge(MessageNoticeActivity activity, int tab) {
        View tabView = ((PagerFixedTabStrip) activity.findViewById(R.id.pager_tab_strip)).getTabView(tab);
        return tabView.findViewById(R.id.tap_new_tip).getVisibility() == View.VISIBLE;
    }

    /** The unread rows a tab's new-message loader last handed over. */
    private static int unreadLoaded(MessageNoticeActivity activity, int tab) {
        Object loader = fragment(activity, tab).getLoaderManager().getLoader(2);
        android.database.Cursor unread = ReflectionHelpers.getField(loader, "mCursor");
        return unread == null ? -1 : unread.getCount();
    }

    /** A text view of a list row; rows count from the list's header. */
    private static String text(MessageNoticeActivity activity, int tab, int row, int id) throws Exception {
        ListView list = fragment(activity, tab).mListView;
        // Rows that came last are laid out at a later frame.
        waitFor(() -> list.getChildAt(row - list.getFirstVisiblePosition()) != null);
        View view = list.getChildAt(row - list.getFirstVisiblePosition());
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void tapRow(ListView list, int position) throws Exception {
        waitFor(() -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
    }

    private static void longPressRow(ListView list, int position) throws Exception {
        waitFor(() -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
        ReflectionHelpers.callInstanceMethod(AbsListView.class, list, "performLongPress",
                ClassParameter.from(View.class, list.getChildAt(position - list.getFirstVisiblePosition())),
                ClassParameter.from(int.class, position),
                ClassParameter.from(long.class, list.getItemIdAtPosition(position)));
    }

    /** A finger drags the list down by a third of the screen and lets go. */
    private static void pullDown(ListView list) {
        long now = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 400; y += 40) {
            list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    /** The signed-in user's notices of a type, as the stub server lists them. */
    private static JSONArray serverList(int type) throws Exception {
        return new JSONObject(get("enterprise/notice/list?type=" + type + "&start=0&limit=100",
                AccountManager.getInstance().getUserName())).getJSONArray("list");
    }

    private static int unreadOnServer(int type) throws Exception {
        JSONArray list = serverList(type);
        int unread = 0;
        for (int i = 0; i < list.length(); i++) {
            unread += list.getJSONObject(i).getInt("is_read") == 0 ? 1 : 0;
        }
        return unread;
    }

    private static List<String> idsOnServer(int type) throws Exception {
        JSONArray list = serverList(type);
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < list.length(); i++) {
            ids.add(list.getJSONObject(i).getString("msg_id"));
        }
        return ids;
    }

    /** Another user asks for a feature from a session of its own. */
    private static void feedbackFrom(String user, int type) throws Exception {
        String bduss = (String) ClassLoader.getSystemClassLoader().loadClass("stubserver.StubServer")
                .getMethod("signIn", String.class, String.class).invoke(null, user, user + "123");
        assertEquals(0, new JSONObject(get("enterprise/notice/feedbacksend?type=" + type, bduss)).getInt("errno"));
    }

    private static String get(String path, String bduss) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("https://eyun.baidu.com/" + path).openConnection();
        conn.setRequestProperty("Cookie", "BDUSS=" + bduss);
        try (InputStream in = conn.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }
}
