package com.norrera.knowledgebase.tools;

import android.os.AsyncTask;

/**
 * Starts the app's AsyncTasks on the thread pool, so several can run at once, and cancels them.
 */
public class Asyntasktool {

	public static void execute(AsyncTask<Void, Void, Void> task) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public static void cancel(AsyncTask task) {
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
			task.cancel(true);
		}
	}
}
