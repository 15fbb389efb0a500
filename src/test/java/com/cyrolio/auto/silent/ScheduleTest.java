/*
 * Drives the prayer and meeting minute-tick services through Robolectric and checks which services
 * they start. Each test passes `tick` a callback that writes entries into one preferences file for
 * the current minute; `tick` then broadcasts a time tick and collects the started-service intents.
 * The read time is kept in shared fields so callbacks can compute start and end times around it.
 * `services` turns the collected intents into a space-joined list of simple class names for
 * comparison.
 */
package com.cyrolio.auto.silent;

import static com.cyrolio.auto.silent.PrayerTest.save;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;

import com.cyrolio.auto.silent.service.SilentService;
import com.cyrolio.auto.silent.service.TimeTickMeetingService;
import com.cyrolio.auto.silent.service.TimeTickPrayerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Consumer;

public class ScheduleTest extends AppTestBase {

    static final String PRAYERS = "AutoSilentPrayerPrefs";
    static final String MEETINGS = "AutoSilentMeetingPrefs";

    /** The minute that the entries were saved for. */
    int hour, min, day, month, year;

    /**
     * With the tick service running, saves entries for the minute just read and sends the minute
     * tick; returns the services started then. Done again if the minute turned meanwhile.
     */
    List<Intent> tick(Class<? extends Service> tickService, String file, Consumer<SharedPreferences> entries) {
        while (true) {
            // The service is created before the entries are written, and a fresh one is built on
            // each attempt.
            ServiceController<?> running = Robolectric.buildService(tickService).create();
            // Clearing first drops entries from an earlier attempt or an earlier `tick` call on
            // the same file.
            prefs(file).edit().clear().commit();
            Calendar now = Calendar.getInstance();
            hour = now.get(Calendar.HOUR_OF_DAY);
            min = now.get(Calendar.MINUTE);
            day = now.get(Calendar.DAY_OF_MONTH);
            month = now.get(Calendar.MONTH);
            year = now.get(Calendar.YEAR);
            entries.accept(prefs(file));
            List<Intent> started = sendTick();
            running.destroy();
            // If the clock read 10:59 but the tick was handled at 11:00, the entries no longer
            // match the current minute, so the whole step is repeated.
            if (Calendar.getInstance().get(Calendar.MINUTE) == min) {
                return started;
            }
        }
    }

    /**
     * The loop drains Robolectric's queue of started services, so a later call sees only services
     * started after this one.
     */
    List<Intent> sendTick() {
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        List<Intent> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(next);
        }
        return started;
    }

    /**
     * A greedy match up to the last dot strips any package part, so ".service.SilentService"
     * becomes "SilentService". An empty list yields "".
     */
    static String services(List<Intent> started) {
        StringBuilder names = new StringBuilder();
        for (Intent intent : started) {
            names.append(intent.getComponent().getShortClassName().replaceAll(".*\\.", "")).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void prayerStartSilencesThePhone() {
        List<Intent> started = tick(TimeTickPrayerService.class, PRAYERS,
                p -> save(p, 0, "Now", hour, min, (hour + 1) % 24, min, day, month, year));
        Intent silent = started.get(0);
        assertEquals(SilentService.class.getName(), silent.getComponent().getClassName());
        assertEquals(hour, silent.getIntExtra("hourFrom", -1));
        assertEquals(min, silent.getIntExtra("minFrom", -1));
        assertEquals(month, silent.getIntExtra("month", -1));

        // Runs the started intent through a real SilentService to check the ringer mode it leaves
        // behind.
        Robolectric.buildService(SilentService.class, silent).create().startCommand(0, 1);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
    }

    @Test
    public void dailyMeetingStartSilencesEveryDay() {
        List<Intent> started = tick(TimeTickMeetingService.class, MEETINGS,
                p -> save(p, 0, "Standup", hour, min, (hour + 1) % 24, min, 1, 0, 1));
        assertEquals("SilentService", services(started));
    }

    @Test
    public void dailyPrayerStartSilences() {
        assertEquals("SilentService", services(tick(TimeTickPrayerService.class, PRAYERS,
                p -> save(p, 0, "Fajr", hour, min, (hour + 1) % 24, min, 1, 0, 1))));
    }

    @Test
    public void onlyAnEntrysOwnStartOrEndCounts() {
        for (String file : new String[] {PRAYERS, MEETINGS}) {
            // Both files are checked with the same cases, each against its own tick service.
            Class<? extends Service> service = file.equals(PRAYERS) ? TimeTickPrayerService.class : TimeTickMeetingService.class;
            // One entry starts in this hour, another at this minute of another hour: neither starts now.
            assertEquals("", services(tick(service, file, p -> {
                save(p, 0, "A", hour, (min + 30) % 60, (hour + 2) % 24, (min + 31) % 60, day, month, year);
                save(p, 1, "B", (hour + 1) % 24, min, (hour + 3) % 24, (min + 32) % 60, day, month, year);
            })));
            // The second entry ends now; the first started at this minute an hour ago.
            List<Intent> started = tick(service, file, p -> {
                // `(hour + 23) % 24` is one hour back with wrap-around; at hour 0 it gives 23.
                save(p, 0, "A", (hour + 23) % 24, min, (hour + 23) % 24, (min + 15) % 60, 1, 0, 1);
                save(p, 1, "B", hour, (min + 45) % 60, hour, min, 1, 0, 1);
            });
            // Only the second entry's end matches, so a single NormalService is expected, with an
            // end time equal to the current minute.
            assertEquals("NormalService", services(started));
            assertEquals(hour, started.get(0).getIntExtra("hourTo", -1));
            assertEquals(min, started.get(0).getIntExtra("minTo", -1));
        }
    }

    @Test
    public void deletedEntryNoLongerSilences() {
        for (String file : new String[] {PRAYERS, MEETINGS}) {
            Class<? extends Service> service = file.equals(PRAYERS) ? TimeTickPrayerService.class : TimeTickMeetingService.class;
            List<Intent> afterDelete = tick(service, file, p -> {
                save(p, 0, "Gone", hour, min, (hour + 1) % 24, min, day, month, year);
                // This tick runs while the entry exists and drains its started services, so only
                // the tick after the clear is counted.
                sendTick();
                p.edit().clear().commit();
            });
            assertEquals("", services(afterDelete));
        }
    }
}
