/*
 * Turns saved meeting time slots into ringer changes once a minute. On each time-tick broadcast it
 * reloads the slots from the meeting preferences into parallel lists and compares the current hour
 * and minute with each slot's start and end. At a start minute it starts SilentService, and at an
 * end minute it starts NormalService, in each case stopping the other service first. Slots dated
 * today and daily slots are checked in separate passes, and the dated pass runs once more at the
 * end. readMeetingList reads through the pref field, so pref must be assigned before it is called.
 */
package com.cyrolio.auto.silent.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cyrolio.auto.silent.service.NormalService;
import com.cyrolio.auto.silent.service.SilentService;

import java.util.ArrayList;
import java.util.Calendar;

public class TimeTickMeetingReceiver extends BroadcastReceiver {

	/**
	 * Assigned at the start of each tick and read by readMeetingList, so it has to be set before
	 * that call.
	 */
	SharedPreferences pref;

	Intent silent;
	Intent normal;

	/**
	 * Parallel lists: index X in every list describes the same saved slot, so readMeetingList must
	 * add to all of them together to keep their lengths equal.
	 */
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
		// Only the once-a-minute time tick is handled, and any other action changes nothing.
		// Because the check runs every minute and needs an exact hour and minute match, each start
		// or end fires once.
		if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {
			pref = context.getSharedPreferences("AutoSilentMeetingPrefs", Context.MODE_PRIVATE);

			// Fresh intents are built on each tick, so extras from an earlier tick do not carry
			// over. Within one tick the same intent is reused, and a later match overwrites the
			// same extra keys.
			silent = new Intent(context, SilentService.class);
			normal = new Intent(context, NormalService.class);
			
			int X = 0;

			Calendar c = Calendar.getInstance();

			int hour = c.get(Calendar.HOUR_OF_DAY);
			int min = c.get(Calendar.MINUTE);
			int daycheck = c.get(Calendar.DAY_OF_MONTH);
			// Calendar.MONTH counts from 0 for January, so saved month values must use the same
			// numbering to match. For example, a slot on 5 March needs month 2.
			int monthcheck = c.get(Calendar.MONTH);
			int yearcheck = c.get(Calendar.YEAR);

			readMeetingList();
			
			/* CHECKING ENTRIES SCHEDULED FOR TODAY'S DATE */
			
			for (X = 0; X < dayList.size(); X++) {

				// The Integer taken from the list is unboxed against the int, so this compares
				// values. Comparing two Integer objects with == would compare references instead.
				if (daycheck == dayList.get(X)) {

					if ((monthcheck == monthList.get(X) & yearcheck == yearList.get(X))) {

						// Entry X's own start and end are tested. The silent branch wins when both
						// match.
						if (hourFromList.get(X) == hour & minuteFromList.get(X) == min) { //silent

							int hourFrom = hourFromList.get(X);
							int minFrom = minuteFromList.get(X);

							// The normal service is stopped before the silent one starts, so the
							// two do not run together for this slot.
							context.stopService(normal);

							silent.putExtra("hourFrom", hourFrom);
							silent.putExtra("minFrom", minFrom);
							silent.putExtra("day", daycheck);
							silent.putExtra("month", monthcheck);
							silent.putExtra("year", yearcheck);

							context.startService(silent);

						} else if (hourToList.get(X) == hour & minuteToList.get(X) == min) { //normal
							

							int hourTo = hourToList.get(X);
							int minTo = minuteToList.get(X);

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

			/* CHECKING DAILY ENTRIES, STORED AS DAY 1, MONTH 0, YEAR 1 (ANY DATE) */

			
			for (X = 0; X < dayList.size(); X++) {
			// Daily entries (day 1, month 0, year 1) match every date.
			if (dayList.get(X) == 1) {

				// Month 0 and year 1 act as fixed markers, so a daily slot passes the dated checks
				// only on 1 January of year 1.
				if ((monthList.get(X) == 0 & yearList.get(X) == 1)) {

					if (hourFromList.get(X) == hour & minuteFromList.get(X) == min) { //silent

						int hourFrom = hourFromList.get(X);
						int minFrom = minuteFromList.get(X);

						context.stopService(normal);

						silent.putExtra("hourFrom", hourFrom);
						silent.putExtra("minFrom", minFrom);
						// Daily slots have no real date of their own, so today's date is sent
						// instead.
						silent.putExtra("day", daycheck);
						silent.putExtra("month", monthcheck);
						silent.putExtra("year", yearcheck);

						context.startService(silent);

					} else if (hourToList.get(X) == hour & minuteToList.get(X) == min) { // normal
						

						int hourTo = hourToList.get(X);
						int minTo = minuteToList.get(X);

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
				// This pass repeats the dated check after the daily pass. When a dated slot and a
				// daily slot both match this minute, the dated slot's stop and start calls come
				// last and decide which service is left running.
				if (daycheck == dayList.get(X)) {

					if (monthcheck == monthList.get(X) & yearcheck == yearList.get(X)) {

						if (hourFromList.get(X) == hour & minuteFromList.get(X) == min) { //silent

							int hourFrom = hourFromList.get(X);
							int minFrom = minuteFromList.get(X);

							context.stopService(normal);

							silent.putExtra("hourFrom", hourFrom);
							silent.putExtra("minFrom", minFrom);
							silent.putExtra("day", daycheck);
							silent.putExtra("month", monthcheck);
							silent.putExtra("year", yearcheck);

							context.startService(silent);

						} else if (hourToList.get(X) == hour
								& minuteToList.get(X) == min) { //normal
							

							int hourTo = hourToList.get(X);
							int minTo = minuteToList.get(X);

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

	public void readMeetingList() {
		// Reads slots 0 to 29 that have a name_ key. Missing fields default to 0. Gaps are
		// skipped, so list index X is not the slot number. The lists are emptied first, so each
		// tick acts on exactly the entries saved then.
		name.clear();
		hourFromList.clear();
		minuteFromList.clear();
		hourToList.clear();
		minuteToList.clear();
		dayList.clear();
		monthList.clear();
		yearList.clear();
		// The range is fixed at 30 slots, so a slot saved under index 30 or above is never read.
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
