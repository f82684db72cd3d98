/*
 * Robolectric tests of the app's response to boot and to clock or time-zone changes. Each
 * broadcast goes to the receiver declared in the manifest. The tests then check that a repeating
 * alarm is scheduled, that FinalService is started and which prefs flags are set. The started
 * intent is then run through the service's lifecycle, and the tests check the flags it leaves and
 * that it stops itself.
 */
package com.norrera.knowledgebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.norrera.knowledgebase.service.FinalService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The prefs file the receiver and FinalService write the reminder and reset flags to.
	 */
	private final SharedPreferences pref = app.getSharedPreferences("MukminPref", Context.MODE_PRIVATE);

	/** Delivers the broadcast to the manifest's receiver and checks the alarm; gives the service it started. */
	private Intent broadcast(String action) {
		app.sendBroadcast(new Intent(action));
		// Runs the looper so the receiver actually handles the broadcast before anything is
		// checked.
		Host.idle(100);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertNotNull(alarm);
		// The alarm must repeat every 10000 ms.
		assertEquals(10000L, alarm.getIntervalMs());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(FinalService.class.getName(), started.getComponent().getClassName());
		return started;
	}

	private static FinalService run(Intent started) {
		ServiceController<FinalService> service = Robolectric.buildService(FinalService.class, started).create();
		// Creates the service from the intent the receiver started and delivers one start command
		// (flags 0, start id 1).
		return service.startCommand(0, 1).get();
	}

	@Test
	public void bootSetsTheReminderSchedulesTheAlarmAndRunsFinalService() {
		Intent started = broadcast(Intent.ACTION_BOOT_COMPLETED);
		assertEquals("yes", pref.getString("setupreminder", ""));
		// Boot must not flag a reset; only clock and zone changes do.
		assertFalse(pref.contains("resetSolat"));
		FinalService service = run(started);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void clockAndZoneChangesFlagAResetThatFinalServiceClears() {
		// Both actions share one prefs file. The second pass shows the flag set again only because
		// the first pass saw FinalService clear it.
		for (String action : new String[] {Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED}) {
			Intent started = broadcast(action);
			assertEquals(action, "yes", pref.getString("resetSolat", ""));
			FinalService service = run(started);
			// The action is the assertion message, so a failure names which broadcast went wrong.
			assertFalse(action, pref.contains("resetSolat"));
			assertTrue(shadowOf(service).isStoppedBySelf());
		}
	}
}
