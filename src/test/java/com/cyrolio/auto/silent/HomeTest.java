/*
 * Covers the home screen. The launcher opens MainActivity, which starts both minute-tick services.
 * Its buttons open the other screens and finish home, except feedback, which opens the store page.
 * The back key asks before quitting, and the quick screen changes the ringer.
 */
package com.cyrolio.auto.silent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;

import com.cyrolio.auto.silent.receiver.TimeTickPrayerReceiver;
import com.cyrolio.auto.silent.service.NormalService;
import com.cyrolio.auto.silent.service.SilentService;
import com.cyrolio.auto.silent.service.TimeTickMeetingService;
import com.cyrolio.auto.silent.service.TimeTickPrayerService;
import com.cyrolio.auto.silent.ui.phone.FilterActivity;
import com.cyrolio.auto.silent.ui.phone.MainActivity;
import com.cyrolio.auto.silent.ui.phone.MeetingListActivity;
import com.cyrolio.auto.silent.ui.phone.PrayerListActivity;
import com.cyrolio.auto.silent.ui.phone.QuickActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

public class HomeTest extends AppTestBase {

    @Test
    public void launcherOpensHomeWhichStartsBothTickServices() {
        // The launch intent comes from the manifest's launcher entry, so this checks that
        // MainActivity is the app's entry point.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, launch).setup();

        // The first recorded service start is the prayer tick service; it is created once and
        // given start ids 1 and 2, so onCreate and its registerReceiver run only once.
        ServiceController<?> prayerService = Robolectric.buildService(TimeTickPrayerService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).startCommand(0, 2);
        // The meeting tick service is only popped, never created, so its receiver is not
        // registered and cannot add to the count below.
        assertEquals(TimeTickMeetingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Started twice, the service keeps one receiver for the minute tick, until it is destroyed.
        List<?> receivers = shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_TIME_TICK));
        assertEquals(1, receivers.size());
        assertTrue(receivers.get(0) instanceof TimeTickPrayerReceiver);
        prayerService.destroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_TIME_TICK)));
    }

    @Test
    public void homeButtonsOpenTheirScreens() {
        Object[][] buttons = {
                {R.id.prayer_time_btn, PrayerListActivity.class},
                {R.id.meeting_btn, MeetingListActivity.class},
                {R.id.add_filter_btn, FilterActivity.class},
                {R.id.quick_silent_btn, QuickActivity.class},
        };
        for (Object[] button : buttons) {
            // A fresh home screen is opened for each button, because each tap finishes the screen
            // it was made on.
            MainActivity home = open(MainActivity.class);
            tap(home, (Integer) button[0]);
            assertOpened(home, (Class) button[1]);
            assertTrue(home.isFinishing());
        }

        MainActivity home = open(MainActivity.class);
        tap(home, R.id.feedback_btn);
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.cyrolio.auto.silent", store.getDataString());
        assertFalse(home.isFinishing());
    }

    @Test
    public void firstBackPressAsksRateMoreOrQuit() {
        MainActivity home = open(MainActivity.class);
        // Calling onBackPressed directly shows the rate, more or quit dialog instead of finishing;
        // only its positive button finishes home.
        home.onBackPressed();
        AlertDialog dialog = latestAlert();
        assertTrue(dialog.isShowing());
        assertFalse(home.isFinishing());
        assertEquals("Rate Us", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("More Apps", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertEquals("Quit App", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(home.isFinishing());
    }

    @Test
    public void quickSilentSilencesNowAndRestores() {
        QuickActivity quick = open(QuickActivity.class);
        tap(quick, R.id.silent_btn);
        // The tap only records the service start; runNextService creates the service and delivers
        // the start command that sets the ringer.
        runNextService(SilentService.class);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

        tap(quick, R.id.normal_btn);
        runNextService(NormalService.class);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        tap(quick, R.id.back_btn);
        assertOpened(quick, MainActivity.class);
    }
}
