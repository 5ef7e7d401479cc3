package com.baidu.cloudenterprise.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import com.baidu.cloudenterprise.TestSession;
import com.baidu.cloudenterprise.account.AccountManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.FileWriter;
import java.lang.reflect.Method;

import stubdriver.Start;

/**
 * Usage statistics recorded by the app reach the stub server through the upload alarm and its
 * receiver, sealed as the app seals them (native key, RC4, gzip, multipart), and the server reads
 * them back.
 */
@RunWith(Start.Runner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StatisticsUploadTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        server("StubServer", "reset");
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void recordedEventsAreUploadedAtTheAlarmAndReadByTheServer() throws Exception {
        TestSession.signIn(app, "alice");
        StatisticsReporter.getInstance().record("side_test_share", "qq");
        StatisticsReporter.getInstance().record("side_test_share", "qq");
        StatisticsReporter.getInstance().recordWithPriority(5, "side_test_open");
        // A line cut off after its "=" is skipped when the counts are merged, and the flush goes on.
        try (FileWriter cache = new FileWriter(StatisticsEngine.getInstance()
                .getStats(StatisticsEngine.StatsType.NEW).cacheFilePath, true)) {
            cache.write("op=side_test_cut@#count=\r\n");
        }

        StatisticsAlarmScheduler.scheduleUploads(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(6 * 60 * 60 * 1000L, alarm.getIntervalMs());
        // The alarm goes off: its broadcast reaches StatisticsSendReceiver, which flushes.
        alarm.operation.send();

        TestSession.waitFor(() -> record("side_test_share") != null && record("side_test_open") != null);
        JSONObject share = record("side_test_share");
        JSONObject fields = share.getJSONObject("fields");
        assertEquals("qq", fields.getString("other0"));
        assertEquals("2", fields.getString("count"));
        assertEquals(AccountManager.getInstance().getCompanyId(), fields.getString("cid"));
        assertEquals("alice", share.getString("user"));
        assertEquals("statistics.ini", share.getString("file"));
        assertEquals("5", record("side_test_open").getJSONObject("fields").getString("count"));
    }

    /** The server's record of the event, or null. */
    private static JSONObject record(String op) throws Exception {
        JSONArray records = new JSONArray((String) server("StatisticsEndpoints", "records"));
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            if (op.equals(record.getJSONObject("fields").optString("op"))) {
                return record;
            }
        }
        return null;
    }

    /** Calls a static method of the stub server, which runs outside Robolectric's class loader. */
    private static Object server(String className, String method) throws Exception {
        Method m = ClassLoader.getSystemClassLoader().loadClass("stubserver." + className).getDeclaredMethod(method);
        m.setAccessible(true);
        return m.invoke(null);
    }
}
