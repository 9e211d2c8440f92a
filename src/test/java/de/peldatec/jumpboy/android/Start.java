/*
 * Builds one activity, chosen by the start.activity system property, under Robolectric in
 * landscape and writes a PNG of its window into target, printing where it went.
 */
package de.peldatec.jumpboy.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part of starting the game: builds the activity named by the property start.activity (MobileJumpboy by
 * default), takes it through create, start and resume in landscape, and saves its window to
 * target/&lt;activity&gt;.png.
 * Not part of the plain test run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // asSubclass throws ClassCastException when the named class is not an Activity, and
        // Class.forName throws ClassNotFoundException for an unknown name; either fails the run.
        final Class<? extends Activity> activityClass = Class.forName(System.getProperty("start.activity", MobileJumpboy.class.getName())).asSubclass(Activity.class);
        // the game is played in landscape, as its manifest asks
        RuntimeEnvironment.setQualifiers("+land");
        final Activity activity = Robolectric.buildActivity(activityClass).setup().get();
        // Runs the work the activity posted while starting, so the window is drawn as it stands
        // after the first frames.
        ShadowLooper.idleMainLooper();

        final View window = activity.getWindow().getDecorView();
        // Sized from the laid-out window; a width or height of 0 would make createBitmap throw
        // IllegalArgumentException.
        final Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));

        // Relative to the working directory; FileOutputStream throws FileNotFoundException when
        // target does not exist.
        final File file = new File("target", activityClass.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality 100 has no effect on the file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + activityClass.getName() + ", its window is in " + file.getAbsolutePath());
    }
}
