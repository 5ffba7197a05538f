/*
 * Schedules a repeating wake-up alarm that targets this receiver and, on each delivery, takes a
 * partial wake lock and releases it at once. SetAlarm first looks up a matching PendingIntent, so
 * calling it again while the alarm is pending does not add a second alarm.
 */
package com.daltavel.carRentalSoftware.driver.Gcmm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.content.WakefulBroadcastReceiver;

public class AlarmReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");

		wl.acquire();

		wl.release();

	}

	public void SetAlarm(Context context) {
		 
		Intent intent = new Intent(context, AlarmReceiver.class);
		// Only schedule the alarm when it is not already pending
		boolean alarmUp = (PendingIntent.getBroadcast(context, 0,intent,
		                        PendingIntent.FLAG_NO_CREATE) != null);
		if(!alarmUp){
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// Request code 0 and the same explicit intent make this the PendingIntent that the
			// FLAG_NO_CREATE lookup above finds on later calls.
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
			am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 100, pi);
		}
	}

}
