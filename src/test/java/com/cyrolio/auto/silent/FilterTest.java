/*
 * Covers the caller filter: FilterActivity lists saved callers and deletes rows, ContactsActivity
 * saves checked phone contacts, and a phone-state broadcast from a saved number lets the ringer
 * sound through silence. A fake contacts provider backs ContactsActivity. Callers are stored as
 * phoneName{i} and phoneNumber{i} pairs with consecutive indices from 0.
 */
package com.cyrolio.auto.silent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.cyrolio.auto.silent.ui.phone.ContactsActivity;
import com.cyrolio.auto.silent.ui.phone.FilterActivity;
import com.cyrolio.auto.silent.ui.phone.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

public class FilterTest extends AppTestBase {

    /**
     * Same file name as MeetingTest.FILE, so callers share one preferences file with the meetings.
     */
    static final String FILE = "AutoSilentMeetingPrefs";

    /** The phone's contacts that have a number: id, name, then its numbers. */
    static final Object[][] CONTACTS = {
            {7L, "Ann", "555 0100"},
            {9L, "Bob", "555 0200", "555 0300"},
    };

    @Before
    public void giveContacts() {
        // Registered for the contacts authority before each test, so any contacts query the screen
        // makes through the content resolver reaches this provider.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                // Two query shapes: the contacts list returns every contact's id and name, and any
                // other URI is treated as a request for one contact's numbers.
                boolean list = uri.equals(ContactsContract.Contacts.CONTENT_URI);
                MatrixCursor cursor = new MatrixCursor(list ? new String[] {"_id", "display_name"} : new String[] {"display_name", "data1"});
                for (Object[] contact : CONTACTS) {
                    if (list) {
                        cursor.addRow(new Object[] {contact[0], contact[1]});
                    } else if (uri.getPathSegments().get(1).equals(contact[0].toString())) {
                        for (int i = 2; i < contact.length; i++) {
                            cursor.addRow(new Object[] {contact[1], contact[i]});
                        }
                    }
                }
                return cursor;
            }

            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    void saveCallers(String... nameNumber) {
        // Arguments come in name and number pairs stored at indices 0, 1 and so on; an odd
        // trailing argument is dropped by the integer division.
        for (int i = 0; i < nameNumber.length / 2; i++) {
            prefs(FILE).edit().putString("phoneName" + i, nameNumber[2 * i]).putString("phoneNumber" + i, nameNumber[2 * i + 1]).commit();
        }
    }

    @Test
    public void filterListsCallersDeletesTheClickedOnesAndOpensContacts() {
        saveCallers("Ann", "5550100", "Bob", "5550200", "Cid", "5550400");
        FilterActivity filter = open(FilterActivity.class);
        assertEquals("Ann | 5550100\nBob | 5550200\nCid | 5550400\n", rows(filter, R.id.contacts_container));

        // Both deletes take row 0: first Ann, then Bob after he moves up; the checks below show
        // Cid compacted into slot 0 and slot 1 gone.
        deleteRow(filter, R.id.contacts_container, 0);
        deleteRow(filter, R.id.contacts_container, 0);
        assertEquals("Cid | 5550400\n", rows(filter, R.id.contacts_container));
        assertEquals("Cid", prefs(FILE).getString("phoneName0", null));
        assertEquals("5550400", prefs(FILE).getString("phoneNumber0", null));
        assertFalse(prefs(FILE).contains("phoneName1"));

        tap(filter, R.id.contact_btn);
        assertOpened(filter, ContactsActivity.class);
        tap(filter, R.id.back_btn);
        assertOpened(filter, MainActivity.class);
    }

    @Test
    public void contactsSavesTheCheckedOnesFirstNumbersWithoutSpaces() {
        saveCallers("Cid", "5550400");
        ContactsActivity contacts = open(ContactsActivity.class);
        ListView list = contacts.getListView();
        // Clicks rows 0 and 1, Ann and Bob, which checks both; Cid stays saved and the new callers
        // follow at indices 1 and 2.
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(1);
        tap(contacts, R.id.button1);

        assertEquals("Contacts added successfully", ShadowToast.getTextOfLatestToast());
        // Bob's second number, 555 0300, is not saved, and the spaces in 555 0100 are removed.
        assertEquals("Cid 5550400 Ann 5550100 Bob 5550200", callers());
        assertOpened(contacts, FilterActivity.class);
    }

    @Test
    public void contactsSavesOnlyRowsStillChecked() {
        ContactsActivity contacts = open(ContactsActivity.class);
        ListView list = contacts.getListView();
        shadowOf(list).performItemClick(0);
        // A second click on row 0 unchecks Ann again, so only Bob is saved.
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(1);
        tap(contacts, R.id.button1);

        assertEquals("Bob 5550200", callers());
    }

    String callers() {
        StringBuilder saved = new StringBuilder();
        // Reads indices upward until the first missing phoneName key, so a gap in the indices
        // would hide every later caller.
        for (int i = 0; prefs(FILE).contains("phoneName" + i); i++) {
            saved.append(i > 0 ? " " : "").append(prefs(FILE).getString("phoneName" + i, null)).append(' ')
                    .append(prefs(FILE).getString("phoneNumber" + i, null));
        }
        return saved.toString();
    }

    @Test
    public void savedCallerRingsThroughSilence() {
        saveCallers("Ann", "5550100");
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);

        // An unknown number leaves the silence in place; the saved number switches the ringer to
        // normal, and the idle state that follows brings silence back.
        ring(TelephonyManager.EXTRA_STATE_RINGING, "5550999");
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        ring(TelephonyManager.EXTRA_STATE_RINGING, "5550100");
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        ring(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
    }

    void ring(String state, String number) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // Running the looper delivers the broadcast to its receivers, along with any work they
        // post within the idle window.
        idle();
    }
}
