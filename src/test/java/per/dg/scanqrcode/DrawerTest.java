/*
 * Drives the menu drawer through its views. settle() moves the main looper ahead in 16 ms steps
 * and calls computeScroll so the slide finishes; openDrawer taps the menu icon and checks the
 * drawer is open; click taps a row and returns the Intent it started. The first test flips all
 * four switches in one FlashingActivity, reads them back through SharedPreferencesManager, then
 * opens a fresh screen to see them restored. The second test checks the screen and "from" extra
 * that each of the scanner's rows sends, and that the back, scanner and home rows close the drawer
 * or finish the screen.
 */
package per.dg.scanqrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import per.dg.scanqrcode.utils.SharedPreferencesManager;
import per.dg.scanqrcode.views.activities.FlashingActivity;
import per.dg.scanqrcode.views.activities.GenerateActivity;
import per.dg.scanqrcode.views.activities.HistoryActivity;
import per.dg.scanqrcode.views.activities.MainActivity;

/**
 * The menu drawer, in FlashingActivity (from 0) and in the scanner MainActivity (from 1).
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /** Robolectric draws no frames, so the drawer's slide is run here frame by frame. */
    private static DrawerLayout settle(Activity host) {
        DrawerLayout drawer = host.findViewById(R.id.drawer_layout);
        // Sixty frames of 16 ms move the clock by 960 ms. The loop stops at that count whether or
        // not the drawer has come to rest, so the assertion after it fails if the slide has not
        // finished.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // computeScroll moves the drawer's drag helper on by one step, which a drawn frame
            // would otherwise do.
            drawer.computeScroll();
        }
        return drawer;
    }

    private static void openDrawer(Activity host) {
        host.findViewById(R.id.img_shape).performClick();
        assertTrue(settle(host).isDrawerOpen(Gravity.START));
    }

    private static Intent click(Activity host, int row) {
        host.findViewById(row).performClick();
        // getNextStartedActivity removes the Intent it returns, so each click yields only the
        // start it caused, or null if it started nothing.
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void switchesAreStoredAndShownInADrawerOpenedAfresh() {
        FlashingActivity first = Robolectric.buildActivity(FlashingActivity.class).setup().visible().get();
        openDrawer(first);
        // In the drawer made with 0, the history row is hidden.
        assertEquals(View.GONE, first.findViewById(R.id.line_history).getVisibility());
        for (int id : new int[]{R.id.switch_sound, R.id.switch_vibrate, R.id.switch_save, R.id.switch_copy}) {
            // Each switch starts at its stored default, so one tap turns sound, vibrate and save
            // off and turns copy on.
            first.findViewById(id).performClick();
        }
        // The values are read through the application, so this check sees the same file the drawer
        // wrote.
        SharedPreferencesManager stored = SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication());
        assertFalse(stored.getSound() || stored.getVibrate() || stored.getSave());
        assertTrue(stored.getCopy());

        // A new activity and fragment must take their checked states from the stored values, since
        // nothing else carries over from the first screen.
        FlashingActivity again = Robolectric.buildActivity(FlashingActivity.class).setup().visible().get();
        openDrawer(again);
        assertFalse(((SwitchCompat) again.findViewById(R.id.switch_sound)).isChecked());
        assertTrue(((SwitchCompat) again.findViewById(R.id.switch_copy)).isChecked());
    }

    @Test
    public void rowsOpenTheirScreensAndBackCloses() {
        MainActivity scanner = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        openDrawer(scanner);
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.line_history).getVisibility());
        assertEquals(HistoryActivity.class.getName(), click(scanner, R.id.line_history).getComponent().getClassName());
        Intent qr = click(scanner, R.id.line_qr_generate);
        assertEquals(GenerateActivity.class.getName(), qr.getComponent().getClassName());
        // The QR row sends "0" and the barcode row sends "1"; GenerateTest opens the generator
        // through these same rows.
        assertEquals("0", qr.getStringExtra("from"));
        assertEquals("1", click(scanner, R.id.line_bar_generate).getStringExtra("from"));

        scanner.findViewById(R.id.img_back).performClick();
        assertFalse(settle(scanner).isDrawerOpen(Gravity.START));
        openDrawer(scanner);
        scanner.findViewById(R.id.line_scanner).performClick();
        // The scanner row, tapped on the scanner screen, is checked only for closing the drawer.
        assertFalse(settle(scanner).isDrawerOpen(Gravity.START));

        scanner.findViewById(R.id.line_home).performClick();
        // The home row is checked by the scanner finishing, not by any screen it starts.
        assertTrue(scanner.isFinishing());
    }
}
