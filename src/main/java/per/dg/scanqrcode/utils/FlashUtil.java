package per.dg.scanqrcode.utils;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;

/**
 * The device's torch: the flash of the first camera that has one. Without one it does nothing.
 */
public class FlashUtil {
    /**
     * SOS in Morse code, in ms: pairs of light on, then off. Three short, three long, three short,
     * then a pause before the signal repeats.
     */
    private static final long[] SOS = {200, 200, 200, 200, 200, 600, 600, 200, 600, 200, 600, 600,
            200, 200, 200, 200, 200, 1400};

    private final CameraManager cameraManager;
    private String cameraId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int step;
    private final Runnable blink = new Runnable() {
        @Override
        public void run() {
            setTorch(step % 2 == 0);
            handler.postDelayed(this, SOS[step]);
            step = (step + 1) % SOS.length;
        }
    };

    public FlashUtil(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : cameraManager.getCameraIdList()) {
                if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(id)
                        .get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    cameraId = id;
                    break;
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the light on. A running SOS signal goes on.
     */
    public void open() {
        setTorch(true);
    }

    /**
     * Turns the light off and ends the SOS signal.
     */
    public void close() {
        handler.removeCallbacks(blink);
        setTorch(false);
    }

    /**
     * Starts blinking a signal until close(); 1, the one signal that the app sends, is SOS.
     */
    public void flash(int signal) {
        handler.removeCallbacks(blink);
        step = 0;
        handler.post(blink);
    }

    private void setTorch(boolean on) {
        if (cameraId == null) {
            return;
        }
        try {
            cameraManager.setTorchMode(cameraId, on);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }
}
