/*
 * Launches the app through its manifest launcher intent, runs each service that the launch queues,
 * and writes the drawn window to a PNG. It prints each class started and the saved file path.
 */
package com.cyrolio.auto.silent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android would: the launcher intent from the manifest opens its activity, the
 * services it starts are created, and the screen is saved as target/start-screen.png.
 * Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        // The phone knows how long the click sound plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + pkg + "/" + R.raw.click_sound),
                new ShadowMediaPlayer.MediaInfo(50, 0));

        // The launcher activity's class is resolved by name from this intent, so no activity is
        // named in the test.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(pkg);
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // `setup()` takes the activity through create, start and resume, so any services it starts
        // are queued before the loop below.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Started " + launcher.getName());

        Intent started;
        // Services started by a service started here join the same queue and are run in turn until
        // it is empty.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> service = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
            Robolectric.buildService(service, started).create().startCommand(0, 1);
            System.out.println("Started " + service.getName());
        }

        View decor = activity.getWindow().getDecorView();
        // The bitmap matches the laid-out decor view; a zero width or height would make
        // `createBitmap` throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The relative path is resolved against the working directory of the test run.
        File png = new File("target/start-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as " + png);
    }
}
