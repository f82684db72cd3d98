package com.norrera.knowledgebase.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

/**
 * Started by BootStartUpReciever (its repeating alarm and startService). Reads the flags that
 * receiver commits in "MukminPref", clears "resetSolat" and stops.
 */
public class FinalService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SharedPreferences pref = getSharedPreferences("MukminPref", MODE_PRIVATE);
		Log.v("FinalService", "setupreminder=" + pref.getString("setupreminder", "")
				+ " resetSolat=" + pref.getString("resetSolat", ""));
		pref.edit().remove("resetSolat").commit();
		stopSelf();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
