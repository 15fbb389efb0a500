/*
 * Base for the Robolectric screen tests. Before each test it fetches the application and its
 * AudioManager and registers the click sound's length. Its helpers open screens, tap views, run
 * the main looper, pick times and dates in dialogs, read list rows as text and run started
 * services. Robolectric only records started activities and services, so the helpers pop them from
 * queues in start order, and each pop consumes one entry.
 */
package com.cyrolio.auto.silent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Service;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** What the screen tests share: the phone's part, and acting as a user. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;
    protected AudioManager audio;

    /**
     * JUnit runs this before each test method in every subclass, so each test works on the
     * application Robolectric sets up for that test.
     */
    @Before
    public void givePhone() {
        app = RuntimeEnvironment.getApplication();
        audio = (AudioManager) app.getSystemService(Application.AUDIO_SERVICE);
        // The phone knows how long the click sound plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
                + R.raw.click_sound), new ShadowMediaPlayer.MediaInfo(50, 0));
    }

    protected <T extends Activity> T open(Class<T> screen) {
        // setup() drives the activity through create, start, post-create, resume and visible, so
        // its views and listeners are ready to click.
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Clicks the view and lets the click sound and the flip end. */
    protected void tap(View view) {
        view.performClick();
        idle();
    }

    protected void tap(Activity screen, int id) {
        tap(screen.findViewById(id));
    }

    protected void idle() {
        // Moves the main looper's clock ahead by 600 ms and runs everything posted up to then,
        // which covers the 50 ms click sound registered above and any delayed work the screen
        // posts within that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    protected void assertOpened(Activity from, Class<? extends Activity> screen) {
        // Pops the oldest recorded activity start; if nothing was started it is null and the next
        // line throws instead of asserting.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    protected SharedPreferences prefs(String file) {
        // Mode 0 is MODE_PRIVATE.
        return app.getSharedPreferences(file, 0);
    }

    /** Runs the next service that was started, as Android would, and returns its intent. */
    protected Intent runNextService(Class<? extends Service> expected) {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        // Robolectric does not run started services by itself; this creates the service with the
        // recorded intent and delivers one start command with flags 0 and start id 1.
        Robolectric.buildService(expected, started).create().startCommand(0, 1);
        return started;
    }

    protected void pickTime(Activity screen, int buttonId, int hour, int minute) {
        tap(screen, buttonId);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The dialog's fields are set directly, and then tapping its positive button passes the
        // values to the screen's listener.
        dialog.updateTime(hour, minute);
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    protected void pickDate(Activity screen, int year, int month, int day) {
        tap(screen, R.id.date_btn);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    protected AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The texts of a list screen's rows, a row's texts joined by " | ". */
    protected String rows(Activity screen, int containerId) {
        LinearLayout container = (LinearLayout) screen.findViewById(containerId);
        StringBuilder all = new StringBuilder();
        // Each row becomes one line ending in '\n', so rows "Ann | 5550100" and "Bob | 5550200"
        // give "Ann | 5550100\nBob | 5550200\n", and an empty container gives "".
        for (int i = 0; i < container.getChildCount(); i++) {
            all.append(texts(container.getChildAt(i))).append('\n');
        }
        return all.toString();
    }

    private String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder joined = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = texts(group.getChildAt(i));
                // Empty texts, such as an image's, are skipped and add no separator, so a row
                // holding "Ann", "5550100" and an icon yields "Ann | 5550100".
                if (!text.isEmpty()) {
                    joined.append(joined.length() > 0 ? " | " : "").append(text);
                }
            }
        }
        return joined.toString();
    }

    /** Clicks the delete icon of row i of a list screen. */
    protected void deleteRow(Activity screen, int containerId, int i) {
        // Both casts require the container and its rows to be LinearLayouts; any other row type
        // throws ClassCastException.
        LinearLayout row = (LinearLayout) ((LinearLayout) screen.findViewById(containerId)).getChildAt(i);
        // The delete icon is the row's last direct child.
        tap(row.getChildAt(row.getChildCount() - 1));
    }
}
