/*
 * Gives Robolectric's CameraManager two cameras, "0" without a flash and "1" with one, and adds an
 * orientation sensor, all before FlashingActivity is built. FlashUtil must therefore pass over "0"
 * and drive the torch of "1", whose state torch() reads. The tests check that the torch is on when
 * the screen opens and that the button toggles it. They also check that SOS gives nine flashes in
 * each 6.8 s cycle and stops on a second tap, and that a 90 degree heading turns both compass
 * images by -90 degrees.
 */
package per.dg.scanqrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

import per.dg.scanqrcode.views.activities.FlashingActivity;

/**
 * The flashlight, SOS signal and compass. Robolectric's camera and sensor services stand in for
 * the device's.
 */
@RunWith(RobolectricTestRunner.class)
public class FlashTest {
    private CameraManager cameraManager;
    private Sensor orientation;
    private FlashingActivity screen;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        CameraCharacteristics noFlash = ShadowCameraCharacteristics.newCameraCharacteristics();
        // Camera "0" is listed first but has no flash, so a loop that simply took the first id
        // would miss the torch.
        shadowOf(noFlash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, false);
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        cameraManager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameraManager).addCamera("0", noFlash);
        shadowOf(cameraManager).addCamera("1", flash);
        // The sensor is added before the screen is built.
        orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(orientation);
        screen = Robolectric.buildActivity(FlashingActivity.class).setup().visible().get();
    }

    private boolean torch() {
        return shadowOf(cameraManager).getTorchMode("1");
    }

    @Test
    public void torchIsOnAtOpenAndTheButtonTurnsItOffAndOn() {
        // The torch is on straight after setup, before any tap.
        assertTrue(torch());
        screen.findViewById(R.id.img_flashing).performClick();
        assertFalse(torch());
        screen.findViewById(R.id.img_flashing).performClick();
        assertTrue(torch());
    }

    @Test
    public void sosBlinksNineTimesACycleUntilTappedAgain() {
        // The first tap turns the steady light off, so counting starts from dark, matching was =
        // false.
        screen.findViewById(R.id.img_flashing).performClick();
        screen.findViewById(R.id.img_sos).performClick();
        // The 50 ms offset keeps the samples off step boundaries. Every SOS step is a multiple of
        // 200 ms from 0, and the samples fall at 50, 150, 250 ms and so on, so none lands on a
        // boundary.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        int flashes = 0;
        boolean was = false;
        // One cycle of the signal is 6.8 s; sample it between the 200 ms steps.
        for (int i = 0; i < 68; i++) {
            // Off-to-on edges are counted. 68 samples of 100 ms cover 6.8 s, the sum of the SOS
            // array (1600 + 2800 + 2400 ms). The shortest lit step is 200 ms, so every one of the
            // nine lit steps (three short, three long, three short) is sampled at least once.
            if (torch() && !was) {
                flashes++;
            }
            was = torch();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(9, flashes);

        // After the second tap, twenty checks over 2 s show that no posted blink turns the light
        // back on.
        screen.findViewById(R.id.img_sos).performClick();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertFalse(torch());
        }
    }

    @Test
    public void headingTurnsTheCompassBack() {
        // The heading of 90 degrees is given in values[0].
        shadowOf((SensorManager) screen.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(orientation, new float[]{90f, 0f, 0f}).build());
        for (int id : new int[]{R.id.img_compass_bg, R.id.img_compass_point}) {
            Animation turn = screen.findViewById(id).getAnimation();
            // Starting at time 0 and asking for time 1000 yields the animation's end state, as
            // long as it runs no longer than 1 s.
            turn.initialize(100, 100, 100, 100);
            Transformation end = new Transformation();
            turn.getTransformation(0, end);
            turn.getTransformation(1000, end);
            float[] m = new float[9];
            end.getMatrix().getValues(m);
            // For a rotation by θ, MSKEW_Y is sin θ and MSCALE_X is cos θ, so atan2 gives back θ;
            // -90 means each image turns against the heading.
            assertEquals(-90.0, Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X])), 0.01);
        }
    }
}
