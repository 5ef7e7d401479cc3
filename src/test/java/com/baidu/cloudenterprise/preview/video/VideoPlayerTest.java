/*
 * Checks the video player screen on the cloud file /Videos/intro.mp4 after a server reset, alice's
 * sign-in and a sync. open looks up the file's row by server path, turns it into a FileWrapper,
 * starts the player through startVideoPlayerActivity with a NormalVideoSource and builds the
 * activity from the one started intent; waitFor moves the main looper's clock 20 ms per round so
 * the player's delayed work runs. The tests cover resuming at the saved position, switching
 * quality mid-play, joining the player's parameters onto a link that already has a query, and
 * closing the position store on sign-out. Tests that keep their screen put it in controller for
 * tearDown; playsAndResumesWhereItWasLeft destroys its own two.
 */
package com.baidu.cloudenterprise.preview.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.PopupWindow;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.TestSession;
import com.baidu.cloudenterprise.account.AccountLogoutHelper;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.cloudfile.model.FileWrapper;
import com.baidu.cloudenterprise.cloudfile.storage.db.CloudFileContract;
import com.baidu.cloudenterprise.cloudfile.storage.db.FileUris;
import com.baidu.cloudenterprise.kernel.storage.db.BaseContentProvider;
import com.baidu.cloudenterprise.kernel.storage.db.cursor.ObjectCursor;
import com.baidu.cloudenterprise.preview.PreviewTests;
import com.baidu.cloudenterprise.preview.video.db.VideoContract;
import com.baidu.cloudenterprise.preview.video.VideoPlayerConstants.VideoPlayQuality;
import com.baidu.cloudenterprise.preview.video.db.VideoRecordStore;
import com.baidu.cloudenterprise.preview.video.model.FinalVideoPlayInfo;
import com.baidu.cloudenterprise.preview.video.presenter.VideoPlayerPresenter;
import com.baidu.cloudenterprise.preview.video.source.NormalVideoSource;
import com.baidu.cyberplayer.core.BVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubdriver.Start;

/**
 * Playing a cloud video: the player screen plays /Videos/intro.mp4 (42 s) through the engine
 * stand-in, its position going on; leaving the screen saves the position, and opening the video
 * again starts there.
 */
@RunWith(Start.Runner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VideoPlayerTest {

    private Application app;
    private ActivityController<VideoPlayerActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PreviewTests.resetAndSignIn(app, "alice");
        // open finds the video only in the synced cloud-file table.
        PreviewTests.syncCloudFiles(app);
    }

    @After
    public void tearDown() throws Exception {
        // Set only by tests that keep their screen to the end; null otherwise.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Each test ends signed out; the next setUp signs in afresh.
        AccountManager.getInstance().logout2(app);
    }

    @Test
    public void playsAndResumesWhereItWasLeft() throws Exception {
        ActivityController<VideoPlayerActivity> first = open();
        final BVideoView view = (BVideoView) first.get().findViewById(R.id.video_view);
        // Playing and at least 2 into the 42 s video, so that leaving the screen has a position to
        // save.
        waitFor(() -> view.isPlaying() && view.getCurrentPosition() >= 2);
        assertEquals(42, view.getDuration());
        // Leaving through pause, stop and destroy is what saves the position the second open has
        // to start from.
        first.pause().stop().destroy();

        ActivityController<VideoPlayerActivity> again = open();
        final BVideoView view2 = (BVideoView) again.get().findViewById(R.id.video_view);
        waitFor(() -> view2.isPlaying());
        // Read as soon as playback is under way again; a value of 2 or more is carried over from
        // the first screen.
        assertTrue(String.valueOf(view2.getCurrentPosition()), view2.getCurrentPosition() >= 2);
        again.pause().stop().destroy();
    }

    /** Switching to the original quality stops the smooth stream and plays the other from there. */
    @Test
    public void switchingQualityRestartsPlayback() throws Exception {
        controller = open();
        final BVideoView view = (BVideoView) controller.get().findViewById(R.id.video_view);
        waitFor(() -> view.isPlaying() && view.getCurrentPosition() >= 2);
        // The view's private videoPath holds the link of the smooth stream now playing, kept to
        // tell the switch apart.
        final String smooth = ReflectionHelpers.getField(view, "videoPath");
        controller.get().findViewById(R.id.quality_btn).performClick();
        // The quality button shows this popup; its origin item is the original quality.
        PopupWindow box = ReflectionHelpers.getField(controller.get().mPlayPanelFragment, "qualityPopWindow");
        box.getContentView().findViewById(R.id.originQuality).performClick();
        // Done once the view has a different link and plays again; the position check below shows
        // playback went on from where it was.
        waitFor(() -> !smooth.equals(ReflectionHelpers.getField(view, "videoPath")) && view.isPlaying());
        assertTrue(String.valueOf(view.getCurrentPosition()), view.getCurrentPosition() >= 2);
    }

    /** A link with one parameter of its own gets the player's parameters after an '&'. */
    @Test
    public void aLinkWithOneParameterKeepsASingleQueryMark() throws Exception {
        controller = open();
        final BVideoView view = (BVideoView) controller.get().findViewById(R.id.video_view);
        waitFor(() -> view.isPlaying());
        VideoPlayerPresenter presenter = controller.get().mPlayPanelFragment.mVideoPlayerPresenter;
        // Stopped first so that the info fed in next is what the presenter plays.
        presenter.stop();
        FinalVideoPlayInfo info = new FinalVideoPlayInfo();
        // The link already has "?method=download", so the player's parameters have to follow with
        // "&": the path must start "...?method=download&user=1&origin=player".
        info.setUrl("https://pcs.baidu.com/rest/2.0/pcs/file?method=download");
        info.setQuality(VideoPlayQuality.ORIGINAL);
        presenter.onInfoReady(info);
        // user=1 in the view's link shows the player's parameters were joined on.
        waitFor(() -> String.valueOf(ReflectionHelpers.<String>getField(view, "videoPath")).contains("user=1"));
        String path = ReflectionHelpers.getField(view, "videoPath");
        assertTrue(path, path.startsWith("https://pcs.baidu.com/rest/2.0/pcs/file?method=download&user=1&origin=player"));
    }

    /** Signing out closes the account's video-position store, so the next account gets its own. */
    @Test
    public void signingOutClosesThePositionStore() throws Exception {
        // A record is written so that the position store's database is open before the sign-out.
        new VideoRecordStore(AccountManager.getInstance().getUserName()).insertRecord(app, "intro.mp4", "m1", 20);
        // The local provider object is fetched so its fields can be read directly.
        final ContentProvider provider = app.getContentResolver()
                .acquireContentProviderClient(VideoContract.contentUri).getLocalContentProvider();
        // The open helper of the base provider (VideoProvider keeps a copy of its own under that name).
        final Field helper = BaseContentProvider.class.getDeclaredField("databaseHelper");
        // setAccessible lets the test read the field whatever its access.
        helper.setAccessible(true);
        assertNotNull(helper.get(provider));
        // The account reset is the sign-out step under test; the helper is cleared after the call
        // returns, so the test polls until it is null.
        new AccountLogoutHelper().resetAccountData(app);
        TestSession.waitFor(() -> helper.get(provider) == null);
    }

    /** Opens the player on the video as the cloud list does once the plugin is there. */
    private ActivityController<VideoPlayerActivity> open() throws Exception {
        // The row is looked up by server path in the signed-in user's table, with the full
        // projection FileWrapper is made from.
        Cursor c = app.getContentResolver().query(
                FileUris.buildServerPathUri("/Videos/intro.mp4", AccountManager.getInstance().getUserName()),
                CloudFileContract.Query.PROJECTION, null, null, null);
        ObjectCursor<FileWrapper> files = new ObjectCursor<FileWrapper>(c, FileWrapper.EMPTY);
        // Fails here if the sync brought no row for the video.
        assertTrue(files.moveToFirst());
        FileWrapper video = files.createObject();
        files.close();
        // Started from the application, whose started-activity queue startedActivities reads.
        VideoPlayerActivity.startVideoPlayerActivity(app, new NormalVideoSource(video));
        List<Intent> started = PreviewTests.startedActivities();
        assertEquals(1, started.size());
        return Robolectric.buildActivity(VideoPlayerActivity.class, started.get(0)).setup();
    }

    /** Waits, the main looper's clock going on (the player posts delayed work). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        TestSession.waitFor(() -> {
            // Each round moves the main looper's clock 20 ms, runs the work due by then, then
            // checks the condition.
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            return condition.call();
        });
    }
}
