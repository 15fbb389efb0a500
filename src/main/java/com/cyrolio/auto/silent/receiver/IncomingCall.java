package com.cyrolio.auto.silent.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.cyrolio.auto.silent.service.NormalService;
import com.cyrolio.auto.silent.service.SilentService;

import java.util.ArrayList;

/**
 * Lifts a silenced ringer while a call from a saved number rings, then silences it again once the
 * line goes idle.
 */
public class IncomingCall extends BroadcastReceiver {

	SharedPreferences pref;
	SharedPreferences.Editor editor;

	ArrayList<String> tempNumber= new ArrayList<String>();

	Intent silent;
	AudioManager myAudioManager;
	String number;
	int ringerMode;
	Context mContext;
	Intent normal;

	@Override
	public void onReceive(Context context, Intent intent) {

		pref = context.getSharedPreferences("AutoSilentMeetingPrefs",
				Context.MODE_PRIVATE);

		silent = new Intent(context, SilentService.class);
		normal = new Intent(context, NormalService.class);

		myAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		ringerMode = myAudioManager.getRingerMode();

		/* Collecting the saved phone numbers into tempNumber */
		readNumberList("phoneNumber");

		// A missing state extra throws on equals and is swallowed by the empty catch, so nothing
		// changes.
		try {
			String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

			// Calls are ringing
			if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
				/* Checking number inside the tempNumber here */
				if (tempNumber.contains(number)) {
					// Only a silent ringer is lifted; vibrate mode is left as
					// it is.
					if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
						myAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

						// The flag is kept in preferences so the later IDLE broadcast, handled in
						// a separate onReceive call, can read it.
						editor = pref.edit();
						editor.putBoolean("wasSilent", true);
						editor.commit();
					}
				}
			}

			// Call is on progress / Call is answered
			if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {

			}

			// Call ended / rejected
			if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {

				boolean wasSilent = pref.getBoolean("wasSilent", false);

				if (wasSilent) {
					myAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
					editor = pref.edit();
					editor.putBoolean("wasSilent", false);
					editor.commit();
				}
			}
		} catch (Exception e) {
		}

	}

	/* Collecting the saved phone numbers (prefName0, prefName1, ...) into tempNumber */
	public void readNumberList(String prefName) {
		// Reads phoneNumber0 to phoneNumber999. Absent slots are skipped, and entries are appended
		// to whatever tempNumber already holds.
		for (int i = 0; i < 1000; i++) {
			if (pref.contains(prefName + String.valueOf(i))) {
				tempNumber.add(pref.getString(prefName + String.valueOf(i), "0"));
			}
		}
	}

}
