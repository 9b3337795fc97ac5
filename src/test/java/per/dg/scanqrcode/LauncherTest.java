/*
 * Looks up the first screen through the package's launch Intent instead of naming its class, so
 * replacing that screen needs no change here. The first screen must finish itself during setup and
 * start HomeActivity. Home is then built from that same Intent, made visible, and drawn with
 * NATIVE graphics, so the saved PNG holds real pixels.
 */
package per.dg.scanqrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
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

import java.io.File;
import java.io.FileOutputStream;

import per.dg.scanqrcode.views.activities.HomeActivity;

/**
 * The start, as the launcher does it: the manifest's MAIN/LAUNCHER activity, then the screen it
 * opens. Writes that screen to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {

    @Test
    public void launcherShowsHome() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launch class is not an Activity.
        Class<? extends Activity> splashClass = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(splashClass, launch).setup().get();
        // setup() runs create, start and resume, so the first screen must finish within those
        // steps.
        assertTrue(splash.isFinishing());

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(HomeActivity.class, next).setup().visible().get();
        assertNotNull(home.findViewById(R.id.img_flashing));

        // visible() attaches and lays out the decor view, which gives it a non-zero size;
        // createBitmap throws when the width or height is zero.
        View screen = home.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        try (FileOutputStream out = new FileOutputStream(new File("target/home.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
