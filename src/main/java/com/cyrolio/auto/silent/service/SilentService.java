/*
 * Works like NormalService but sets silent mode: each start command silences the ringer,
 * START_NOT_STICKY keeps Android from recreating it after its process is killed, and binding is
 * refused.
 */
package com.cyrolio.auto.silent.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;

/**
 * Silences the ringer each time it is started.
 */
public class SilentService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AudioManager myAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		myAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
