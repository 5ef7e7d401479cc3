/*
 * Sets up a repeating wakeup alarm that broadcasts a statistics-upload request to
 * StatisticsSendReceiver, and also offers an immediate flush through the statistics engine.
 * scheduleUploads builds the broadcast PendingIntent and registers it with AlarmManager, while
 * flushNow works without the alarm.
 */
package com.baidu.cloudenterprise.statistics;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.baidu.cloudenterprise.account.AccountManager;

public class StatisticsAlarmScheduler {
	public static void scheduleUploads(Context context) {
		if (context != null) {
			// 6 * 60 * 60 * 1000 = 21,600,000 ms, which fits in an int before it is widened to
			// long.
			long interval = 6 * 60 * 60 * 1000;
			/* interval=6*60*60*1000=6 hours, it means we wake up and send
			statistics-uploading broadcast every 6 hours*/
			AlarmManager am =
					(AlarmManager) context
							.getSystemService(Context.ALARM_SERVICE);
			// The first broadcast fires at once and then once every interval; elapsed realtime
			// keeps counting while the device sleeps, and the WAKEUP type wakes it.
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime(), interval,
					buildUploadIntent(context));
		}
	}

	private static PendingIntent buildUploadIntent(Context context) {
		Intent intent = new Intent(context, StatisticsSendReceiver.class);
		intent.setAction("com.baidu.cloudenterprise.action.upload_statistics");
		// The user name is read when the intent is built, so the extra carries the account active
		// at scheduling time.
		intent.putExtra("com.baidu.cloudenterprise.bduss",
				AccountManager.getInstance().getUserName());

		PendingIntent pi =
				PendingIntent.getBroadcast(context, 0, intent, 0);
		return pi;
	}

	public static void flushNow(){
		StatisticsEngine.getInstance().flushAll();
	}
}
