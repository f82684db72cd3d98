/*
 * Keeps FinalService running after a boot or a clock change. It schedules the service to repeat
 * every ten seconds through AlarmManager, starts it at once, and writes flags into the MukminPref
 * preferences. Both handled actions build the same PendingIntent, so the time-change path can
 * cancel the alarm set earlier before setting it again.
 */
package com.norrera.knowledgebase.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;

public class BootStartUpReciever extends BroadcastReceiver{
	private final String BOOT_COMPLETED_ACTION = "android.intent.action.BOOT_COMPLETED";

	@Override
	public void onReceive(Context context, Intent intent) {
		// The setupreminder flag is written for every broadcast received, before the action is
		// checked, so even an action that neither branch handles sets it.
		SharedPreferences pref = context.getSharedPreferences("MukminPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putString("setupreminder", "yes");
		editor.commit();

		if(intent.getAction().equals(BOOT_COMPLETED_ACTION)){
			/*
			 * if the intent is BOOT_COMPLETED
			 * schedule the repeating alarm and start the service
			 */

            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.SECOND, 10);
            Intent myIntent = new Intent(context, FinalService.class);
            // Request code 0 and the same target component make this PendingIntent match the one
            // built on a time change, which is what lets that path's cancel find this alarm.
            PendingIntent pintent = PendingIntent.getService(context, 0, myIntent, 0);

            AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

            // The first run is ten seconds from now, then every 10000 ms; RTC_WAKEUP wakes the
            // device for each run.
            alarm.setRepeating(AlarmManager.RTC_WAKEUP,cal.getTimeInMillis(),
                    10000L, pintent);

			context.startService(new Intent(context, FinalService.class));
		}
		else if(intent.getAction().equals(Intent.ACTION_TIME_CHANGED) ||
				intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)){

			// resetSolat is set only when the clock or time zone changes, never on boot.
			editor.putString("resetSolat", "yes");
			editor.commit();
			Intent myIntent = new Intent(context, FinalService.class);
			PendingIntent pintent = PendingIntent.getService(context, 0, myIntent, 0);
			AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// Cancelling first drops the schedule tied to the old clock, so one repeating alarm
			// stays registered rather than two.
			manager.cancel(pintent);


            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.SECOND, 10);
            AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

            alarm.setRepeating(AlarmManager.RTC_WAKEUP,cal.getTimeInMillis(),
                    10000L, pintent);

			context.startService(new Intent(context, FinalService.class));
		}
	}
}
