/*
 * Covers the prayer list and add screens. Each prayer is a numbered slot of eight keys in its own
 * preferences file: name_{i}, hourFrom_{i}, minuteFrom_{i}, hourTo_{i}, minuteTo_{i}, day_{i},
 * month_{i} and year_{i}. The list shows each slot as a row and compacts the slots when one is
 * deleted. The add screen checks the name, the date boxes and the times before it writes the next
 * slot, which is 0 in an empty file. A daily entry is stored as day 1, month 0, year 1, and months
 * count from 0.
 */
package com.cyrolio.auto.silent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrolio.auto.silent.ui.phone.AddMeetingActivity;
import com.cyrolio.auto.silent.ui.phone.AddPrayerActivity;
import com.cyrolio.auto.silent.ui.phone.MainActivity;
import com.cyrolio.auto.silent.ui.phone.PrayerListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class PrayerTest extends AppTestBase {

    static final String FILE = "AutoSilentPrayerPrefs";

    /** Saves a prayer in slot i, as the add screen does. */
    static void save(SharedPreferences prefs, int i, String name, int hourFrom, int minuteFrom, int hourTo, int minuteTo,
            int day, int month, int year) {
        // All eight keys go in one commit, so a slot is never left half written; MeetingTest
        // reuses this for its own file.
        prefs.edit().putString("name_" + i, name).putInt("hourFrom_" + i, hourFrom).putInt("minuteFrom_" + i, minuteFrom)
                .putInt("hourTo_" + i, hourTo).putInt("minuteTo_" + i, minuteTo)
                .putInt("day_" + i, day).putInt("month_" + i, month).putInt("year_" + i, year).commit();
    }

    @Test
    public void listShowsPrayersAndDeletesOne() {
        save(prefs(FILE), 0, "Fajr", 5, 10, 5, 40, 1, 0, 1);
        // Month 11 is shown as 12, and 13:05 becomes 01:05 PM.
        save(prefs(FILE), 1, "Dhuhr", 13, 5, 14, 0, 17, 11, 2026);
        PrayerListActivity list = open(PrayerListActivity.class);
        assertEquals("Fajr | Daily | 05:10 AM | 05:40 AM\nDhuhr | 17/12/2026 | 01:05 PM | 02:00 PM\n",
                rows(list, R.id.prayers_container));

        // Deleting row 0 moves Dhuhr from slot 1 to slot 0 and removes slot 1's keys.
        deleteRow(list, R.id.prayers_container, 0);
        assertEquals("Dhuhr | 17/12/2026 | 01:05 PM | 02:00 PM\n", rows(list, R.id.prayers_container));
        assertEquals("Dhuhr", prefs(FILE).getString("name_0", null));
        assertFalse(prefs(FILE).contains("name_1"));

        tap(list, R.id.add_btn);
        assertOpened(list, AddPrayerActivity.class);
        tap(list, R.id.back_btn);
        assertOpened(list, MainActivity.class);
    }

    @Test
    public void largeAddButtonShowsOnlyWhileTheListIsEmpty() {
        save(prefs(FILE), 0, "Asr", 16, 0, 16, 30, 1, 0, 1);
        PrayerListActivity list = open(PrayerListActivity.class);
        // With one saved prayer the small add button shows and the large one is gone; emptying the
        // list swaps them.
        assertEquals(View.GONE, list.findViewById(R.id.add_large).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.add_btn).getVisibility());

        deleteRow(list, R.id.prayers_container, 0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.add_large).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.add_btn).getVisibility());
        tap(list, R.id.add_large);
        assertOpened(list, AddPrayerActivity.class);
    }

    @Test
    public void laterDeletesRemoveTheClickedRows() {
        save(prefs(FILE), 0, "A", 9, 0, 9, 30, 1, 0, 1);
        save(prefs(FILE), 1, "B", 10, 0, 10, 30, 1, 0, 1);
        // Two rows named B can only be told apart by position: deleting row 0 (A), then row 1 (the
        // 11:00 B), leaves the 10:00 B in slot 0.
        save(prefs(FILE), 2, "B", 11, 0, 11, 30, 1, 0, 1);
        PrayerListActivity list = open(PrayerListActivity.class);
        deleteRow(list, R.id.prayers_container, 0);
        deleteRow(list, R.id.prayers_container, 1);

        assertEquals("B | Daily | 10:00 AM | 10:30 AM\n", rows(list, R.id.prayers_container));
        assertEquals(10, prefs(FILE).getInt("hourFrom_0", -1));
        assertFalse(prefs(FILE).contains("name_1"));
    }

    @Test
    public void addedPrayerIsSavedForTodayAndListed() {
        AddPrayerActivity add = open(AddPrayerActivity.class);
        ((EditText) add.findViewById(R.id.name_et)).setText("Maghrib");
        pickTime(add, R.id.from_btn, 14, 5);
        pickTime(add, R.id.to_btn, 14, 35);
        // The picked time is shown in 12-hour form with AM or PM.
        assertEquals("02:05 PM", ((TextView) add.findViewById(R.id.from_time)).getText().toString());
        tap(add, R.id.save_btn);

        Calendar today = Calendar.getInstance();
        SharedPreferences saved = prefs(FILE);
        assertEquals("Maghrib", saved.getString("name_0", null));
        assertEquals(14, saved.getInt("hourFrom_0", -1));
        assertEquals(5, saved.getInt("minuteFrom_0", -1));
        assertEquals(14, saved.getInt("hourTo_0", -1));
        assertEquals(35, saved.getInt("minuteTo_0", -1));
        // Only the day and month are compared with today; the year key is not checked here.
        assertEquals(today.get(Calendar.DAY_OF_MONTH), saved.getInt("day_0", -1));
        assertEquals(today.get(Calendar.MONTH), saved.getInt("month_0", -1));
        assertOpened(add, PrayerListActivity.class);
    }

    @Test
    public void pickedDateIsShownWithItsMonthAndSaved() {
        AddPrayerActivity add = open(AddPrayerActivity.class);
        ((EditText) add.findViewById(R.id.name_et)).setText("Eid");
        tap(add, R.id.select_date_cb);
        pickDate(add, 2026, Calendar.DECEMBER, 17);
        // Calendar.DECEMBER is 11, so the label shows 12 while the stored month stays 11.
        assertEquals("17/12/2026", ((TextView) add.findViewById(R.id.selected_date)).getText().toString());
        pickTime(add, R.id.from_btn, 8, 0);
        pickTime(add, R.id.to_btn, 9, 0);
        tap(add, R.id.save_btn);
        assertEquals(17, prefs(FILE).getInt("day_0", -1));
        assertEquals(Calendar.DECEMBER, prefs(FILE).getInt("month_0", -1));
        assertEquals(2026, prefs(FILE).getInt("year_0", -1));
    }

    @Test
    public void saveChecksNameBoxesAndTimes() {
        AddPrayerActivity add = open(AddPrayerActivity.class);
        tap(add, R.id.save_btn);
        // The checks run in order: the name first, then at least one ticked date box, then an end
        // time after the start.
        assertEquals("Please enter name", ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.name_et)).setText("Isha");
        // Today is ticked when the screen opens, so this tap unticks it and leaves no box ticked.
        tap(add, R.id.today_cb);
        tap(add, R.id.save_btn);
        assertEquals("Please select atleast on checkbox", ShadowToast.getTextOfLatestToast());

        tap(add, R.id.daily_cb);
        pickTime(add, R.id.from_btn, 20, 30);
        // Neither 20:15 nor the later 19:45 ends after the 20:30 start, so both are refused and
        // nothing is written.
        pickTime(add, R.id.to_btn, 20, 15);
        tap(add, R.id.save_btn);
        assertEquals("Please select valid time!!", ShadowToast.getTextOfLatestToast());
        pickTime(add, R.id.to_btn, 19, 45);
        tap(add, R.id.save_btn);
        assertEquals("Please select valid time!!", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs(FILE).contains("name_0"));

        // An end equal to the start would leave the phone silent: refused too.
        pickTime(add, R.id.to_btn, 20, 30);
        tap(add, R.id.save_btn);
        assertFalse(prefs(FILE).contains("name_0"));

        // A daily prayer is saved as 1/0/1.
        pickTime(add, R.id.to_btn, 20, 45);
        // 20:30 to 20:45 is the first pair that passes, so this save writes slot 0.
        tap(add, R.id.save_btn);
        assertEquals("1/0/1/20:45", prefs(FILE).getInt("day_0", -1) + "/" + prefs(FILE).getInt("month_0", -1) + "/"
                + prefs(FILE).getInt("year_0", -1) + "/" + prefs(FILE).getInt("hourTo_0", -1) + ":" + prefs(FILE).getInt("minuteTo_0", -1));
        assertOpened(add, PrayerListActivity.class);
    }

    @Test
    public void dateBoxesLeftForTodaySaveToday() {
        Calendar now = Calendar.getInstance();
        // Built with the 0-based month, as the screens store it, so 5 January 2027 reads 5/0/2027.
        String today = now.get(Calendar.DAY_OF_MONTH) + "/" + now.get(Calendar.MONTH) + "/" + now.get(Calendar.YEAR);
        for (String file : new String[] {FILE, MeetingTest.FILE}) {
            // The same steps run on the prayer and the meeting add screens, each writing to its
            // own file.
            Class<? extends Activity> screen = file.equals(FILE) ? AddPrayerActivity.class : AddMeetingActivity.class;
            Activity add = open(screen);
            ((EditText) add.findViewById(R.id.name_et)).setText("A");
            pickTime(add, R.id.from_btn, 10, 0);
            pickTime(add, R.id.to_btn, 10, 30);
            // Daily ticked, then unticked: today is checked again.
            tap(add, R.id.daily_cb);
            tap(add, R.id.daily_cb);
            tap(add, R.id.save_btn);
            // A date picked, then select date unticked: today is checked again.
            tap(add, R.id.select_date_cb);
            pickDate(add, 2027, Calendar.JANUARY, 5);
            tap(add, R.id.select_date_cb);
            tap(add, R.id.save_btn);
            // Daily, then select date with no date picked: the picker's first date, today.
            tap(add, R.id.daily_cb);
            tap(add, R.id.select_date_cb);
            tap(add, R.id.save_btn);
            // The three saves fill slots 0, 1 and 2, and each of them must hold today's date.
            for (int i = 0; i < 3; i++) {
                assertEquals(today, prefs(file).getInt("day_" + i, -1) + "/" + prefs(file).getInt("month_" + i, -1) + "/"
                        + prefs(file).getInt("year_" + i, -1));
            }
        }
    }
}
