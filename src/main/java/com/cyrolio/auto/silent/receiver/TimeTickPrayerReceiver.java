package com.cyrolio.auto.silent.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cyrolio.auto.silent.service.NormalService;
import com.cyrolio.auto.silent.service.SilentService;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * On each minute tick, starts SilentService or NormalService when the current time matches a
 * prayer start or end stored in AutoSilentPrayerPrefs.
 */
public class TimeTickPrayerReceiver extends BroadcastReceiver {

	SharedPreferences pref;

	Intent silent;
	Intent normal;

	ArrayList<String> name = new ArrayList<String>();

	ArrayList<Integer> hourFromList = new ArrayList<Integer>();
	ArrayList<Integer> minuteFromList = new ArrayList<Integer>();
	ArrayList<Integer> hourToList = new ArrayList<Integer>();
	ArrayList<Integer> minuteToList = new ArrayList<Integer>();
	
	ArrayList<Integer> dayList = new ArrayList<Integer>();
	ArrayList<Integer> monthList = new ArrayList<Integer>();
	ArrayList<Integer> yearList = new ArrayList<Integer>();

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other actions are ignored; a null action throws here.
		if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {
			pref = context.getSharedPreferences("AutoSilentPrayerPrefs", Context.MODE_PRIVATE);

			silent = new Intent(context, SilentService.class);
			normal = new Intent(context, NormalService.class);
			
			int X = 0;

			Calendar c = Calendar.getInstance();

			int hour = c.get(Calendar.HOUR_OF_DAY);
			int min = c.get(Calendar.MINUTE);
			int daycheck = c.get(Calendar.DAY_OF_MONTH);
			// Calendar.MONTH is zero-based (January is 0), so stored month_ values must use the
			// same base.
			int monthcheck = c.get(Calendar.MONTH);
			int yearcheck = c.get(Calendar.YEAR);

			readprayerList();
			
			/* CHECKING ENTRIES SCHEDULED FOR TODAY'S DATE */
			
			for (X = 0; X < dayList.size(); X++) {

				if (daycheck == dayList.get(X)) {

					if ((monthcheck == monthList.get(X) & yearcheck == yearList.get(X))) {

						// Hour and minute are each searched across all entries, not in entry X.
						// For example, entries 05:40 and 13:05 also match at 05:05. The silent
						// branch wins when start and end both match.
						if (hourFromList.contains(hour) & minuteFromList.contains(min)) { //silent

							// i is the first entry with this hour, which need not be entry X.
							int i = hourFromList.indexOf(hour);

							int hourFrom = hourFromList.get(i);
							int minFrom = minuteFromList.get(i);

							// The opposite service is stopped first so the two are not left
							// running together.
							context.stopService(normal);

							silent.putExtra("hourFrom", hourFrom);
							silent.putExtra("minFrom", minFrom);
							silent.putExtra("day", daycheck);
							silent.putExtra("month", monthcheck);
							silent.putExtra("year", yearcheck);

							context.startService(silent);

						} else if (hourToList.contains(hour) & minuteToList.contains(min)) { //normal
							

							int i = hourToList.indexOf(hour);

							int hourTo = hourToList.get(i);
							int minTo = minuteToList.get(i);

							context.stopService(silent);

							normal.putExtra("hourTo", hourTo);
							normal.putExtra("minTo", minTo);
							normal.putExtra("day", daycheck);
							normal.putExtra("month", monthcheck);
							normal.putExtra("year", yearcheck);

							context.startService(normal);
						}
					}
				}
			}

			/* CHECKING ENTRIES STORED WITH DAY, MONTH AND YEAR ALL SET TO 1 (ANY DATE) */

			
			for (X = 0; X < dayList.size(); X++) {
			// Entries with day, month and year all 1 match every date. Each such entry starts the
			// service once more.
			if (dayList.get(X) == 1) {

				if ((monthList.get(X) == 1 & yearList.get(X) == 1)) {

					if (hourFromList.contains(hour) & minuteFromList.contains(min)) { //silent

						int i = hourFromList.indexOf(hour);

						int hourFrom = hourFromList.get(i);
						int minFrom = minuteFromList.get(i);

						context.stopService(normal);

						silent.putExtra("hourFrom", hourFrom);
						silent.putExtra("minFrom", minFrom);
						silent.putExtra("day", daycheck);
						silent.putExtra("month", monthcheck);
						silent.putExtra("year", yearcheck);

						context.startService(silent);

					} else if (hourToList.contains(hour) & minuteToList.contains(min)) { // normal
						

						int i = hourToList.indexOf(hour);

						int hourTo = hourToList.get(i);
						int minTo = minuteToList.get(i);

						context.stopService(silent);

						normal.putExtra("hourTo", hourTo);
						normal.putExtra("minTo", minTo);
						normal.putExtra("day", daycheck);
						normal.putExtra("month", monthcheck);
						normal.putExtra("year", yearcheck);

						context.startService(normal);
					}
				}
			}
			}
			
			/* CHECKING ENTRIES SCHEDULED FOR TODAY'S DATE AGAIN */
			
			for (X = 0; X < dayList.size(); X++) {
				// This repeats the first pass, so a dated match starts the same service a second
				// time in this tick.
				if (daycheck == dayList.get(X)) {

					if (monthcheck == monthList.get(X) & yearcheck == yearList.get(X)) {

						if (hourFromList.contains(hour) & minuteFromList.contains(min)) { //silent

							int i = hourFromList.indexOf(hour);

							int hourFrom = hourFromList.get(i);
							int minFrom = minuteFromList.get(i);

							context.stopService(normal);

							silent.putExtra("hourFrom", hourFrom);
							silent.putExtra("minFrom", minFrom);
							silent.putExtra("day", daycheck);
							silent.putExtra("month", monthcheck);
							silent.putExtra("year", yearcheck);

							context.startService(silent);

						} else if (hourToList.contains(hour)
								& minuteToList.contains(min)) { //normal
							

							int i = hourToList.indexOf(hour);

							int hourTo = hourToList.get(i);
							int minTo = minuteToList.get(i);

							context.stopService(silent);

							normal.putExtra("hourTo", hourTo);
							normal.putExtra("minTo", minTo);
							normal.putExtra("day", daycheck);
							normal.putExtra("month", monthcheck);
							normal.putExtra("year", yearcheck);

							context.startService(normal);
						}
					}
				}
			}

		}
	}

	public void readprayerList() {
		// Reads slots 0 to 29 that have a name_ key. Missing fields default to 0. Gaps are
		// skipped, so list index X is not the slot number. The lists also keep entries from
		// earlier calls on this instance.
		for (int i = 0; i < 30; i++) {
			if (pref.contains("name_" + String.valueOf(i))) {
				name.add(pref.getString("name_" + String.valueOf(i), null));

				hourFromList.add(pref.getInt("hourFrom_"
						+ String.valueOf(i), 0));
				minuteFromList.add(pref.getInt("minuteFrom_"
						+ String.valueOf(i), 0));
				hourToList.add(pref.getInt("hourTo_"
						+ String.valueOf(i), 0));
				minuteToList.add(pref.getInt("minuteTo_"
						+ String.valueOf(i), 0));

				dayList.add(pref.getInt("day_" + String.valueOf(i), 0));
				monthList.add(pref.getInt("month_" + String.valueOf(i), 0));
				yearList.add(pref.getInt("year_" + String.valueOf(i), 0));

			}
		}
	}
	
	
}
