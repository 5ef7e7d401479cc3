/*
 * Plays a stream through BVideoView set up with the signed-in user's cookie, user agent and signed
 * URL. Each listener records its callback in order into one shared list. The first test checks
 * seek-before-start, pause and resume, and the completion order. The second checks that stopping
 * and a missing file report only after the call returns.
 */
package com.baidu.cyberplayer.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.baidu.cloudenterprise.TestSession;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.api.StokenHelper;
import com.baidu.cloudenterprise.base.network.StreamingUrlBuilder;
import com.baidu.cloudenterprise.kernel.net.RequestCommonParams;
import com.baidu.cloudenterprise.kernel.net.UrlBuilder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;

import stubdriver.Start;

/**
 * The player view the video screen uses, set up as PlayerPrepareHandler and PlayerStartHandler
 * do, playing the stub server's stream of /Videos/intro.mp4 (42 s) through the engine stand-in.
 */
@RunWith(Start.Runner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BVideoViewPlaybackTest {

    /**
     * Passed to StreamingUrlBuilder as the owner id in each stream URL.
     */
    private static final long ALICE_UK = 1100000001L;

    private Application app;
    /**
     * Listener callbacks in arrival order; assertions depend on position as well as presence.
     */
    private final List<String> events = new ArrayList<String>();
    private final List<JSONObject> logs = new ArrayList<JSONObject>();

    @Before
    public void setUp() throws Exception {
        // Resets the stub server's state, calling it reflectively by name through the system class
        // loader.
        ClassLoader.getSystemClassLoader().loadClass("stubserver.StubServer").getMethod("reset").invoke(null);
        app = RuntimeEnvironment.getApplication();
        // Must run before player(), which reads the user name and stoken from AccountManager.
        TestSession.signIn(app, "alice");
    }

    /** A view with the session's cookie, the app's user agent and the signed stream URL of path. */
    private BVideoView player(String path) {
        BVideoView view = new BVideoView(app);
        String user = AccountManager.getInstance().getUserName();
        StokenHelper stokenHelper = new StokenHelper(user);
        // One header line: the BDUSS cookie with the panpsc and stoken parts appended, ended by
        // CRLF.
        view.setCustomHttpHeader(stokenHelper.appendStoken(stokenHelper.appendPanpsc("Cookie: BDUSS=" + user)) + "\r\n");
        view.setUserAgent(RequestCommonParams.getUserAgentParam());
        view.setVideoSource(BVideoView.SOURCE_ENTERPRISE);
        // Asks for the 720 stream and adds the player flags before signing, so the signature
        // covers them.
        String url = StreamingUrlBuilder.buildVideoStreamUrl(user, 720, path, ALICE_UK) + "&esl=1&isplayer=1";
        view.setVideoPath(UrlBuilder.appendSignature(url, user, AccountManager.getInstance().getStoken()));
        view.setOnPreparedListener(new BVideoView.OnPreparedListener() {
            public void onPrepared() {
                events.add("prepared");
            }
        });
        view.setOnSeekCompleteListener(new BVideoView.OnSeekCompleteListener() {
            public void onSeekComplete() {
                events.add("seek");
            }
        });
        view.setOnCompletionListener(new BVideoView.OnCompletionListener() {
            public void onCompletion() {
                events.add("completion");
            }
        });
        view.setOnCompletionWithParamListener(new BVideoView.OnCompletionWithParamListener() {
            public void OnCompletionWithParam(int param) {
                events.add("completion " + param);
            }
        });
        view.setOnErrorListener(new BVideoView.OnErrorListener() {
            public boolean onError(int what, int extra) {
                events.add("error " + what + " " + extra);
                // Records the what/extra pair; returns false, so the error is not marked as
                // handled.
                return false;
            }
        });
        view.setOnReportLogListener(new BVideoView.OnReportLogListener() {
            public void onReportLog(JSONObject log) {
                logs.add(log);
            }
        });
        return view;
    }

    @Test
    public void playsFromASeekToTheEndWithAPauseBetween() throws Exception {
        final BVideoView view = player("/Videos/intro.mp4");
        // As PlayerStartHandler: the saved position first, then start.
        view.seekTo(39);
        view.start();
        // Waiting for the seek also covers prepare; get(0) then shows prepared fired before the
        // seek finished.
        TestSession.waitFor(() -> events.contains("seek"));
        assertEquals("prepared", events.get(0));
        assertEquals(42, view.getDuration());
        assertTrue(view.getCurrentPosition() >= 39);
        assertTrue(view.isPlaying());
        // The first report log comes from the stream request and carries the HTTP status as a
        // string.
        assertEquals("200", logs.get(0).getString("http_code"));

        view.pause();
        int paused = view.getCurrentPosition();
        // Over a second of wall time, so a running clock would have moved the whole-second
        // position.
        Thread.sleep(1200);
        assertEquals(paused, view.getCurrentPosition());
        assertFalse(view.isPlaying());
        view.resume();
        assertTrue(view.isPlaying());

        TestSession.waitFor(() -> events.contains("completion 307"));
        // The plain completion must come just before the parameterised one, which is last in the
        // list.
        assertEquals("completion", events.get(events.size() - 2));
        assertFalse(view.isPlaying());
    }

    @Test
    public void stopAndAMissingVideoReportLater() throws Exception {
        BVideoView view = player("/Videos/intro.mp4");
        view.start();
        TestSession.waitFor(() -> events.contains("prepared"));
        view.stopPlayback();
        // The completion the presenter's play thread waits for comes later, not inside the call.
        assertFalse(events.contains("completion"));
        // After a stop the parameterised completion carries 0, not the 307 seen at the natural
        // end.
        TestSession.waitFor(() -> events.contains("completion 0"));

        // The first view's listeners still write into this list, so the missing-file checks see
        // only what follows.
        events.clear();
        BVideoView missing = player("/Videos/none.mp4");
        missing.start();
        // The stream's 404 reply carries error 31066, which the log report passes on as pcs_error.
        TestSession.waitFor(() -> events.contains("error 1 31066"));
        // The 404 fails before prepare, so only the error is recorded.
        assertFalse(events.contains("prepared"));
    }
}
