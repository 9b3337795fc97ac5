/*
 * Opens GenerateActivity as a user does: it builds the scanner, taps a drawer row and starts the
 * generator from the Intent that row sent, so the row's "from" extra chooses QR or CODE_128.
 * generate() types text and taps the button. assertShows takes the ImageView's bitmap and decodes
 * it with zxing's MultiFormatReader to check its format and text. NATIVE graphics mode gives
 * bitmaps real pixels, so the decoder sees the code that was drawn. The tests cover multilingual
 * QR text with trimming and saving, CODE_128 with text it cannot hold, and blank input.
 */
package per.dg.scanqrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import per.dg.scanqrcode.views.activities.GenerateActivity;
import per.dg.scanqrcode.views.activities.MainActivity;

/**
 * The code generator, opened from the scanner's drawer rows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GenerateTest {

    private static GenerateActivity fromDrawerRow(int row) {
        // The drawer is never opened; performClick fires a row's listener whether or not the
        // drawer is showing.
        MainActivity scanner = Robolectric.buildActivity(MainActivity.class).setup().get();
        scanner.findViewById(row).performClick();
        return Robolectric.buildActivity(GenerateActivity.class, shadowOf(scanner).getNextStartedActivity())
                .setup().visible().get();
    }

    private static void generate(GenerateActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.et_generate)).setText(text);
        screen.findViewById(R.id.img_generate).performClick();
    }

    /** zxing reads the shown image back. */
    private static void assertShows(GenerateActivity screen, BarcodeFormat format, String text) throws Exception {
        Bitmap image = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.img_content)).getDrawable()).getBitmap();
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        // getPixels fills ARGB ints row by row, and RGBLuminanceSource turns them into luminance
        // for the binarizer.
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels);
        // If no code is found, decode throws and the test fails through its throws clause.
        Result code = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
        assertEquals(format, code.getBarcodeFormat());
        assertEquals(text, code.getText());
    }

    @Test
    public void qrRowMakesAQrCodeOfTheTextInAnyLanguageAndSavesIt() throws Exception {
        GenerateActivity screen = fromDrawerRow(R.id.line_qr_generate);
        generate(screen, "  扫码 scan ✓ ");
        // The expected text is the input without its leading and trailing spaces, and its
        // non-ASCII characters must survive encoding and decoding.
        assertShows(screen, BarcodeFormat.QR_CODE, "扫码 scan ✓");

        View save = screen.findViewById(R.id.img_save);
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        assertEquals(1, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).list().length);
        // After a save the button is disabled, and generating again enables it (checked below), so
        // each code is saved once.
        assertFalse(save.isEnabled());

        generate(screen, "next");
        assertTrue(save.isEnabled());
    }

    @Test
    public void barcodeRowMakesACode128() throws Exception {
        GenerateActivity screen = fromDrawerRow(R.id.line_bar_generate);
        generate(screen, "ABC-12345");
        assertShows(screen, BarcodeFormat.CODE_128, "ABC-12345");

        // CODE_128 holds no Chinese: the screen stays up with the last code shown.
        generate(screen, "扫码");
        assertShows(screen, BarcodeFormat.CODE_128, "ABC-12345");
    }

    @Test
    public void emptyTextMakesNoImageAndKeepsSaveHidden() {
        GenerateActivity screen = fromDrawerRow(R.id.line_qr_generate);
        generate(screen, "   ");
        // Text that is blank after trimming leaves the image empty rather than encoding an empty
        // string.
        assertNull(((ImageView) screen.findViewById(R.id.img_content)).getDrawable());
        assertEquals(View.GONE, screen.findViewById(R.id.img_save).getVisibility());
    }
}
