package com.baidu.cloudenterprise.base.imageloader;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.cloudenterprise.TestSession;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.cloudfile.FileScreens;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.InputStream;

import stubdriver.Start;

/**
 * The thumbnail of an image in the signed-in user's folder comes from the stub server's thumbnail
 * endpoint through the app's downloader (signed, with the sign-in cookie; the server's request-id
 * header lets the stream through) and decodes as a picture.
 */
@RunWith(Start.Runner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ThumbnailDownloadTest {

    @After
    public void tearDown() throws Exception {
        AccountManager.getInstance().logout2(RuntimeEnvironment.getApplication());
        FileScreens.resetServer();
    }

    @Test
    public void imageThumbnailDownloadsAndDecodes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSession.signIn(app, "alice");
        JSONObject file = FileScreens.serverGet("enterprise/file/list?dir=%2FPhotos").getJSONArray("list")
                .getJSONObject(0);
        String url = file.getJSONObject("thumbs").getString("url1");

        InputStream in = new BaiduCloudImageDownloader(app).getStream(url, null);
        assertNotNull(in);
        Bitmap picture = BitmapFactory.decodeStream(in);
        in.close();
        assertTrue(picture.getWidth() > 0 && picture.getHeight() > 0);
    }
}
