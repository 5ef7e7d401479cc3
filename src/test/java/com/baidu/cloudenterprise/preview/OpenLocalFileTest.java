/*
 * Checks that FileOpener.openLocalFile, given an existing file, starts exactly one ACTION_VIEW
 * intent with the file's uri and a type taken from its name, and that for a file that is not there
 * it starts nothing and only shows a toast.
 */
package com.baidu.cloudenterprise.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import stubdriver.Start;

/**
 * Opening a downloaded file from the transfer list: it is handed to a viewer with ACTION_VIEW and
 * its type; a file that is gone only gets a message.
 */
@RunWith(Start.Runner.class)
public class OpenLocalFileTest {

    @Test
    public void handsTheFileToAViewer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreviewTests.installViewer(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A real file under the app's external files folder, written before opening, so the opener
        // finds it present.
        File file = new File(app.getExternalFilesDir(null), "budget.csv");
        Files.write(file.toPath(), "item,amount\n".getBytes(StandardCharsets.UTF_8));

        new FileOpener().openLocalFile(file, activity);
        // The list is drained on each call: the check below finds it empty even though this intent
        // was already started.
        List<Intent> started = PreviewTests.startedActivities();
        assertEquals(1, started.size());
        assertEquals(Intent.ACTION_VIEW, started.get(0).getAction());
        assertEquals(Uri.fromFile(file), started.get(0).getData());
        // The type follows the ".csv" ending of the name.
        assertEquals("text/comma-separated-values", started.get(0).getType());

        // A sibling name that was never written, so the file does not exist.
        new FileOpener().openLocalFile(new File(file.getParentFile(), "gone.csv"), activity);
        assertTrue(PreviewTests.startedActivities().isEmpty());
        assertEquals("The file does not exist.", ShadowToast.getTextOfLatestToast());
    }
}
