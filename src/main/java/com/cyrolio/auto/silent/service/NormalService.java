/*
 * Answers every start command by switching AudioManager to normal ringer mode, returns
 * START_NOT_STICKY so Android does not recreate it after its process is killed, and refuses
 * binding by returning null.
 */
package com.cyrolio.auto.silent.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;

/**
 * Sets the ringer back to normal each time it is started.
 */
public class NormalService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AudioManager myAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		myAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
