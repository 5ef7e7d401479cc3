/*
 * Drives the member picker used to share a folder, in Robolectric against a stub server that is
 * reset for each test, signed in as alice. Each test looks up a folder's fs_id from the server and
 * opens the tree or search picker for it. It picks rows by their displayed names, confirms through
 * the selection bar and waits for the activity to finish. The outcome is then checked directly
 * over HTTP, in two ways: the folder's member list as its owner sees it, and each picked user's
 * shared-folder list after a separate SDK sign-in. Waiting here uses a local loop that advances
 * the paused main looper's clock instead of the shared TestSession wait.
 */
package com.baidu.cloudenterprise.teamadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.TestSession;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.teamadmin.storage.db.TeamMemberDb;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.Callable;

import stubdriver.Start;

/**
 * Picking members and groups for a shared folder against the stub server (alice's folders;
 * groups Designers with carol, Management with bob, Interns empty): through the group tree and
 * through the search, then the picked ones see the folder.
 */
@RunWith(Start.Runner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MemberPickerScreensTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // The stub server class is loaded through the system class loader and reset reflectively,
        // so every test starts from the same server data.
        ClassLoader.getSystemClassLoader().loadClass("stubserver.StubServer").getMethod("reset").invoke(null);
        app = RuntimeEnvironment.getApplication();
        TestSession.signIn(app, "alice");
        // TeamMemberDb is opened with the signed-in user's name, so this line must come after
        // sign-in.
        new TeamMemberDb(AccountManager.getInstance().getUserName()).clearShareUsers(app);
    }

    /** Two members from their groups and a whole group, then the folder is shared. */
    @Test
    public void membersAndGroupPickedInTheTreeShareTheFolder() throws Exception {
        // The folder's fs_id from the server's root listing is what the picker receives as
        // EXTRA_FILE_ID.
        long fid = fsId("/Documents");
        Intent intent = new Intent(app, TeamMemberListActivity.class)
                .putExtra("EXTRA_OPER_TYPE", 1).putExtra("EXTRA_FILE_ID", fid)
                .putExtra("EXTRA_SHARE", 0).putExtra("extra_first_add", true);
        ActivityController<TeamMemberListActivity> controller =
                Robolectric.buildActivity(TeamMemberListActivity.class, intent).setup();
        TeamMemberListActivity activity = controller.get();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // The root level of the tree must show its groups before any row is looked up by name.
        waitFor(() -> names(list).contains("Management") && names(list).contains("Interns"));

        // Into Management for bob, back, into Designers for carol, back.
        open(list, "Management");
        // Opening a group replaces the list with that group's members, so each name is awaited
        // before it is tapped.
        waitFor(() -> names(list).contains("Bob Li"));
        tap(list, "Bob Li");
        // Back returns to the parent level. The parent's rows are awaited again because position()
        // searches the list as it is at that moment.
        activity.onBackPressed();
        waitFor(() -> names(list).contains("Designers"));
        open(list, "Designers");
        waitFor(() -> names(list).contains("Carol Wang"));
        tap(list, "Carol Wang");
        activity.onBackPressed();
        waitFor(() -> names(list).contains("Interns"));
        // The whole Interns group, through its check box.
        row(list, "Interns").findViewById(R.id.checkbox_layout).performClick();

        View bar = activity.findViewById(R.id.selected_view);
        // Groups and people are counted separately: Interns plus two members gives "1 groups and 2
        // people picked".
        waitFor(() -> bar.getVisibility() == View.VISIBLE
                && text(bar, R.id.selected_text).equals("1 groups and 2 people picked"));
        // Confirming sends the share, and the picker finishes afterwards, which is the wait below.
        bar.findViewById(R.id.confirm_button).performClick();
        waitFor(activity::isFinishing);

        Set<String> shared = sharedWith(fid);
        // Both member uks and the Interns group id must appear in the folder's member list. The
        // set itself is the failure message.
        assertTrue(shared.toString(), shared.contains("uk 1100000002") && shared.contains("uk 1100000003")
                && shared.contains("gid 3"));
        // Each picked member must also see the folder in their own shared list.
        assertTrue(sharedFolders("bob").contains("/Documents"));
        assertTrue(sharedFolders("carol").contains("/Documents"));
    }

    /** A member found by the search is picked and the folder shared with him. */
    @Test
    public void memberPickedInTheSearchSharesTheFolder() throws Exception {
        long fid = fsId("/Archives");
        PickSearchMemberListActivity search = Robolectric.buildActivity(PickSearchMemberListActivity.class,
                new Intent(app, PickSearchMemberListActivity.class).putExtra("EXTRA_OPER_TYPE", 2)
                        .putExtra("EXTRA_FILE_ID", fid).putExtra("EXTRA_SHARE", 0)).setup().get();
        ListView list = (ListView) search.findViewById(R.id.list);
        ((EditText) search.findViewById(R.id.search_text)).setText("bo");
        // Typing "bo" starts the search, and the wait holds until exactly one match is listed.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        // The search list is clicked at adapter position 0 with no header offset, unlike the tree
        // helpers.
        list.performItemClick(row, 0, 0);

        View bar = search.findViewById(R.id.selected_view);
        waitFor(() -> bar.getVisibility() == View.VISIBLE
                && text(bar, R.id.selected_text).equals("1 people picked"));
        bar.findViewById(R.id.confirm_button).performClick();
        waitFor(search::isFinishing);
        assertTrue(sharedWith(fid).contains("uk 1100000002"));
        assertTrue(sharedFolders("bob").contains("/Archives"));
    }

    /**
     * Runs the main looper until the condition holds, at most 20 seconds, letting its clock move
     * on: the tree's loader throttles its reloads by 400 ms of that clock.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 20 seconds of real time. Each pass advances the looper clock by 100 ms
        // and runs what is due, then sleeps 20 ms of real time so work on other threads can post
        // its results. This way the 400 ms throttle is passed within four passes.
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

    private static List<String> names(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> out = new ArrayList<String>();
        // Starts at the header count, so index 0 of the result is the first row after the headers.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            out.add(text(adapter.getView(i, null, list), R.id.name));
        }
        return out;
    }

    private static int position(ListView list, String name) {
        // A missing name fails the test here. The header count is added back: with one header, a
        // name at index 2 is position 3.
        int index = names(list).indexOf(name);
        assertTrue(name, index >= 0);
        return list.getHeaderViewsCount() + index;
    }

    private static View row(ListView list, String name) {
        return list.getAdapter().getView(position(list, name), null, list);
    }

    private static void open(ListView list, String group) {
        int position = position(list, group);
        // Clicks through the list's own item listener with a freshly built view.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    private static void tap(ListView list, String member) {
        // Member rows and group rows are both clicked as list items, so a tap is the same call as
        // open.
        open(list, member);
    }

    private static String text(View parent, int id) {
        // The id must name a TextView present under the parent view.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The fs_id of one of alice's top folders, from the stub server's file list. */
    private static long fsId(String path) throws Exception {
        // Lists the root folder ("%2F" is the URL-encoded "/"), with the signed-in user's name as
        // the cookie value.
        JSONArray files = get("enterprise/file/list?dir=%2F", AccountManager.getInstance().getUserName())
                .getJSONArray("list");
        for (int i = 0; i < files.length(); i++) {
            if (path.equals(files.getJSONObject(i).getString("path"))) {
                return files.getJSONObject(i).getLong("fs_id");
            }
        }
        throw new AssertionError("no folder " + path);
    }

    /** The folder's members as "uk n" and "gid n", asked as its owner. */
    private static Set<String> sharedWith(long fid) throws Exception {
        JSONArray records = get("enterprise/sharefile/getuser?fid=" + fid,
                AccountManager.getInstance().getUserName()).getJSONArray("records");
        Set<String> out = new HashSet<String>();
        for (int i = 0; i < records.length(); i++) {
            JSONObject r = records.getJSONObject(i);
            // A record with a gid stands for a group; any other record is read by its uk.
            out.add(r.has("gid") ? "gid " + r.getString("gid") : "uk " + r.getString("uk"));
        }
        return out;
    }

    /** The paths of the folders shared with the user, as he sees them. */
    private Set<String> sharedFolders(String user) throws Exception {
        // Each user's password is the user name plus "123". The sign-in reply supplies the value
        // that get() sends as that user's cookie.
        String bduss = TestSession.sdkSignIn(app, user, user + "123").getString("bduss");
        JSONArray list = get("enterprise/sharefile/getlist?dir=%2F", bduss).getJSONArray("list");
        Set<String> out = new HashSet<String>();
        for (int i = 0; i < list.length(); i++) {
            out.add(list.getJSONObject(i).getString("path"));
        }
        return out;
    }

    private static JSONObject get(String path, String bduss) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("https://eyun.baidu.com/" + path).openConnection();
        // The cookie value is URL-encoded, since the value passed in can contain characters a
        // cookie header cannot carry as they are.
        conn.setRequestProperty("Cookie", "BDUSS=" + URLEncoder.encode(bduss, "UTF-8"));
        try (InputStream in = conn.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The "\A" delimiter makes next() return the whole body. A reply whose errno is not 0
            // fails with the reply itself as the message.
            JSONObject reply = new JSONObject(s.useDelimiter("\\A").next());
            assertEquals(reply.toString(), 0, reply.getInt("errno"));
            return reply;
        }
    }
}
