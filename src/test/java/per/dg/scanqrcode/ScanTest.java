/*
 * An end-to-end Robolectric test of camera scanning. It registers a back-facing camera, builds
 * MainActivity, and hands the TextureView of its BarcodeView a SurfaceTexture so that the camera
 * starts. It then reaches the camera manager by reflection and feeds a generated NV21 frame with a
 * QR code into the preview callback until MainActivity starts ScannerActivity. Finally it checks
 * the App's result fields, the clipboard and the vibration. frame() builds the image in the
 * preview size the camera reports.
 */
package per.dg.scanqrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Vibrator;
import android.view.TextureView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Method;
import java.util.Arrays;

import per.dg.scanqrcode.utils.SharedPreferencesManager;
import per.dg.scanqrcode.views.App;
import per.dg.scanqrcode.views.activities.MainActivity;
import per.dg.scanqrcode.views.activities.ScannerActivity;

/**
 * Scanning from the camera: Robolectric's camera stands in for the device's, and a preview frame
 * holds a QR code.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    @Test
    public void previewFrameWithQrCodeOpensTheResult() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // Turning the copy setting on is what makes the clipboard check at the end hold.
        SharedPreferencesManager.getInstance(app).putCopy(true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // Every media source reports a 200 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));

        MainActivity scanner = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        BarcodeView preview = ((DecoratedBarcodeView) scanner.findViewById(R.id.barcode_view)).getBarcodeView();
        TextureView texture = (TextureView) preview.getChildAt(0);
        SurfaceTexture surface = new SurfaceTexture(0);
        texture.setSurfaceTexture(surface);
        // The listener is called by hand to tell the view that a surface is ready, as a device
        // would.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, texture.getWidth(), texture.getHeight());

        // getCameraManager is not public on the camera instance, so it is reached by reflection
        // with access forced.
        Method managerOf = preview.getCameraInstance().getClass().getDeclaredMethod("getCameraManager");
        managerOf.setAccessible(true);
        Intent started = null;
        byte[] nv21 = null;
        // The camera opens and the decoder runs on their own threads: offer the frame until it is read.
        for (int i = 0; i < 200 && started == null; i++) {
            // Each round sleeps 50 ms so the background threads can progress, then idles the main
            // looper to run what they posted. With 200 rounds the wait lasts about 10 s at most.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            com.journeyapps.barcodescanner.camera.CameraManager manager =
                    (com.journeyapps.barcodescanner.camera.CameraManager) managerOf.invoke(preview.getCameraInstance());
            // Frames are offered only once the camera is open and its preview size is known. The
            // frame is built once for that size and then reused.
            if (manager.getCamera() != null && manager.getNaturalPreviewSize() != null) {
                if (nv21 == null) {
                    nv21 = frame("hello scanner", manager.getNaturalPreviewSize());
                }
                shadowOf(manager.getCamera()).invokePreviewCallback(nv21);
            }
            started = shadowOf(scanner).getNextStartedActivity();
        }

        assertEquals(ScannerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("hello scanner", app.resultInfo.getText());
        assertNotNull(app.bitmap);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello scanner", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The vibrator must have been run for 200 ms.
        assertEquals(200, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    /** An NV21 frame whose Y plane holds a QR code of the text in its middle. */
    private static byte[] frame(String text, Size size) throws Exception {
        // NV21 holds width*height luma bytes followed by half as many interleaved chroma bytes.
        // For 640x480 that is 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 0x80 is neutral chroma, so the image has no colour. The luma bytes are overwritten
        // below.
        Arrays.fill(nv21, (byte) 0x80);
        // The code's side is half the shorter edge, for example 240 for 640x480.
        int side = Math.min(size.width, size.height) / 2;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // Centring gives left = (640-240)/2 = 200 and top = (480-240)/2 = 120 for that size.
        int left = (size.width - side) / 2, top = (size.height - side) / 2;
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Pixels outside the square, and light modules inside it, stay white (255), which
                // leaves a quiet zone around the code.
                boolean dark = x >= left && x < left + side && y >= top && y < top + side && code.get(x - left, y - top);
                nv21[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        return nv21;
    }
}
