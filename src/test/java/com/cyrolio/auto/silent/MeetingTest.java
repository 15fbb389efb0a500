/*
 * Covers the meeting list and add screens. They use the same slot keys as prayers, such as
 * name_{i} and hourFrom_{i}, in their own file, so PrayerTest.save writes meetings too. A row
 * shows the name, "Daily" or a day/month/year date with the month plus one, and 12-hour times.
 */
package com.cyrolio.auto.silent;

import static com.cyrolio.auto.silent.PrayerTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.cyrolio.auto.silent.ui.phone.AddMeetingActivity;
import com.cyrolio.auto.silent.ui.phone.MainActivity;
import com.cyrolio.auto.silent.ui.phone.MeetingListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MeetingTest extends AppTestBase {

    /**
     * Shared with FilterTest, whose saved callers live in this same file under other keys.
     */
    static final String FILE = "AutoSilentMeetingPrefs";

    @Test
    public void listShowsMeetingsAndOpensAdd() {
        save(prefs(FILE), 0, "Standup", 9, 15, 9, 30, 1, 0, 1);
        // Day 5, month 0, year 2027 shows as 5/1/2027 because the stored month counts from 0;
        // 16:00 and 17:00 show as 04:00 PM and 05:00 PM.
        save(prefs(FILE), 1, "Review", 16, 0, 17, 0, 5, 0, 2027);
        MeetingListActivity list = open(MeetingListActivity.class);
        assertEquals("Standup | Daily | 09:15 AM | 09:30 AM\nReview | 5/1/2027 | 04:00 PM | 05:00 PM\n",
                rows(list, R.id.prayers_container));

        tap(list, R.id.add_btn);
        assertOpened(list, AddMeetingActivity.class);
        tap(list, R.id.back_btn);
        assertOpened(list, MainActivity.class);
    }

    @Test
    public void deletesRemoveTheClickedMeetingsWhole() {
        save(prefs(FILE), 0, "A", 9, 0, 10, 0, 1, 0, 1);
        save(prefs(FILE), 1, "B", 11, 0, 12, 0, 1, 0, 1);
        save(prefs(FILE), 2, "C", 9, 0, 13, 0, 1, 0, 1);
        save(prefs(FILE), 3, "D", 8, 0, 8, 30, 1, 0, 1);
        MeetingListActivity list = open(MeetingListActivity.class);
        // Both deletes take row 2: first C, then D after it moves up, which leaves A and B.
        deleteRow(list, R.id.prayers_container, 2);
        deleteRow(list, R.id.prayers_container, 2);

        assertEquals("A | Daily | 09:00 AM | 10:00 AM\nB | Daily | 11:00 AM | 12:00 PM\n", rows(list, R.id.prayers_container));
        // A newly opened list reads the preferences again, so equal rows show that the deletions
        // were saved and not only removed from the view.
        MeetingListActivity reopened = open(MeetingListActivity.class);
        assertEquals(rows(list, R.id.prayers_container), rows(reopened, R.id.prayers_container));
        assertFalse(prefs(FILE).contains("name_2"));
    }

    @Test
    public void addedMeetingIsSavedWithThePickedHours() {
        AddMeetingActivity add = open(AddMeetingActivity.class);
        ((EditText) add.findViewById(R.id.name_et)).setText("Call");
        pickTime(add, R.id.from_btn, 14, 50);
        pickTime(add, R.id.to_btn, 15, 10);
        tap(add, R.id.save_btn);

        assertEquals("Call", prefs(FILE).getString("name_0", null));
        assertEquals(14, prefs(FILE).getInt("hourFrom_0", -1));
        assertEquals(10, prefs(FILE).getInt("minuteTo_0", -1));
        assertOpened(add, MeetingListActivity.class);
    }

    @Test
    public void endHourBeforeStartHourIsRefused() {
        AddMeetingActivity add = open(AddMeetingActivity.class);
        ((EditText) add.findViewById(R.id.name_et)).setText("Late");
        // No times picked: 00:00 to 00:00 is refused.
        tap(add, R.id.save_btn);
        assertFalse(prefs(FILE).contains("name_0"));
        pickTime(add, R.id.from_btn, 15, 0);
        // An end hour before the start hour is refused with a toast, and no slot is written.
        pickTime(add, R.id.to_btn, 14, 0);
        tap(add, R.id.save_btn);

        assertEquals("Please select valid time!!", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs(FILE).contains("name_0"));
    }
}
