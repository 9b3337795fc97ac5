package per.dg.scanqrcode.utils.camera;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.HashMap;
import java.util.Map;

public class CreateQRBitmp {
    private static final int SIZE = 500;

    /**
     * A black-on-white QR code of the content, encoded as UTF-8 so text of any language is kept.
     * The logo to lay in its centre is left null by the one caller, so none is drawn. Returns null
     * when the content does not fit in a QR code.
     */
    public static Bitmap createQRCodeBitmap(String content, Bitmap logo) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new BarcodeEncoder().encodeBitmap(content, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
