package com.norrera.knowledgebase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import kbserver.WebServiceStub;

/** Plays Android's part for the start and the tests: the web service and activity launches. */
public final class Host {

	private static HttpServer server;

	/** Starts the web service stand-in with fresh data on port 80, where stubs/hosts points the app. */
	public static synchronized void freshServer() throws Exception {
		if (server != null) {
			server.stop(0);
		}
		server = WebServiceStub.start(80);
	}

	/**
	 * Launches an activity as Android does: one that finishes in onCreate gets no further
	 * lifecycle calls. Frames are drawn as the clock goes on, so endless animations take turns.
	 */
	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		ShadowChoreographer.setPaused(true);
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
		if (!controller.get().isFinishing()) {
			controller.start().postCreate(null).resume().visible();
		}
		idle(300);
		return controller.get();
	}

	/** Launches the activity the intent names. */
	public static Activity launch(Intent intent) throws ClassNotFoundException {
		return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	/** The next activity the app asked for, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Runs the main looper and its clock for about ms milliseconds, so answers from other threads arrive. */
	public static void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
