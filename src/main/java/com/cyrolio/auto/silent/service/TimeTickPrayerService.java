package com.cyrolio.auto.silent.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.cyrolio.auto.silent.receiver.TimeTickPrayerReceiver;

/**
 * Keeps TimeTickPrayerReceiver registered for the minute tick while it runs. ACTION_TIME_TICK
 * reaches only receivers registered in code.
 */
public class TimeTickPrayerService extends Service {

	TimeTickPrayerReceiver receiver = new TimeTickPrayerReceiver();

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(receiver, new IntentFilter(Intent.ACTION_TIME_TICK));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
