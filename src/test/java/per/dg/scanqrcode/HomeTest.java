/*
 * Builds a HomeActivity for each test and uses shadows to see which screen each button starts;
 * started() removes the next Intent and returns its class name. The scan test follows the
 * permission flow: tapping scan asks for CAMERA, a denied result shows a toast and starts nothing,
 * and a granted result opens MainActivity. Other tests check that calculator and notepad start
 * nothing and that SettingsActivity inflates its sound view.
 */
package per.dg.scanqrcode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import per.dg.scanqrcode.views.activities.FlashingActivity;
import per.dg.scanqrcode.views.activities.HomeActivity;
import per.dg.scanqrcode.views.activities.MainActivity;
import per.dg.scanqrcode.views.activities.SettingsActivity;

/**
 * The home screen, and the settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * JUnit makes a new test object for each test method, so each test gets a fresh home screen.
     */
    private final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

    private String started() {
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void flashlightButtonOpensTheFlashlight() {
        home.findViewById(R.id.img_flashing).performClick();
        assertEquals(FlashingActivity.class.getName(), started());
    }

    @Test
    public void scanAsksForTheCameraThenOpensTheScannerOrTellsOfTheDenial() {
        home.findViewById(R.id.img_scan_code).performClick();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(home).getLastRequestedPermission().requestedPermissions);
        // Robolectric records the permission request as a started activity with
        // ACTION_REQUEST_PERMISSIONS. Removing it here leaves the queue empty, so the null check
        // below sees only what the denial started.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());

        // The result is passed straight to the screen, as the system does after the dialog.
        home.onRequestPermissionsResult(202, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        // The toast is compared by its exact text.
        assertEquals("请至权限中心打开本应用的相机访问权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        home.onRequestPermissionsResult(202, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MainActivity.class.getName(), started());
    }

    @Test
    public void calculatorAndNotepadOpenNothing() {
        home.findViewById(R.id.img_calculator).performClick();
        home.findViewById(R.id.img_notepad).performClick();
        // Neither tap starts a screen; AdsTest shows that the calculator tap asks for ads instead.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void settingsOpensWithItsSoundView() {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertNotNull(settings.findViewById(R.id.view_sound));
    }
}
