/*
 * Turns typed text into a QR code or a CODE_128 barcode, shows it and saves it as a picture. The
 * "from" intent extra, read once in onCreate, chooses which generator the generate button runs.
 * Each generator trims the text, ignores it when empty, keeps the image in bitmap and shows an
 * enabled save button. save writes what the image view shows, then disables itself until the next
 * code.
 */
package per.dg.scanqrcode.views.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import per.dg.scanqrcode.R;
import per.dg.scanqrcode.utils.ImageUtil;
import per.dg.scanqrcode.utils.MopubManager;
import per.dg.scanqrcode.utils.camera.CreateQRBitmp;

public class GenerateActivity extends AppCompatActivity {
    ImageView imgBack, imgGenerate;
    EditText etGenerate;
    ImageView imgContent;
    ImageView imgSave;
    Bitmap bitmap;
    /**
     * 0 for QR codes, 1 for barcodes; set by getData.
     */
    int from = 0;

    MopubManager mopubManager;
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_back:
                    finish();
                    break;
                case R.id.img_generate:
                    if (from == 0) {
                        generateQRCode();
                    } else {
                        createBarcode();
                    }
                    break;
                case R.id.img_save:
                    save();
                    break;
            }
        }
    };

    private void generateQRCode() {
        String content = etGenerate.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        imgSave.setVisibility(View.VISIBLE);
        imgSave.setEnabled(true);
        Log.i("mika", "输入的内容:" + content);
        BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        // The new image replaces bitmap, which save() checks to know that a code exists.
        bitmap = CreateQRBitmp.createQRCodeBitmap(content,  null);
        imgContent.setImageBitmap(bitmap);
    }

    private void createBarcode() {
        String content = etGenerate.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        imgSave.setVisibility(View.VISIBLE);
        imgSave.setEnabled(true);
        try {
            // 600 by 110 is the size requested from the writer; the real size is read back from
            // the matrix below rather than assumed.
            int width = 600;
            int height = 110;
            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            BitMatrix bitMatrix = multiFormatWriter.encode(content, BarcodeFormat.CODE_128, width, height);
            int w = bitMatrix.getWidth();
            int h = bitMatrix.getHeight();
            int[] pixels = new int[w * h];
            // Row-major fill: pixel (x, y) goes to index y*w + x, so with w of 600 the point (5,
            // 2) lands at 1205. Set modules become black, the rest white.
            for (int y = 0; y < h; y++) {
                int offset = y * w;
                for (int x = 0; x < w; x++) {
                    pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }

            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // A stride of w matches the row layout the loop used.
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            imgContent.setImageBitmap(bitmap);
        } catch (WriterException | IllegalArgumentException e) {
            // CODE_128 holds ASCII only: other text leaves the last code shown.
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate);

        initView();
        getData();
        mopubManager = MopubManager.getInstance(this).setContext(this)
                .setMoPubView(findViewById(R.id.ad));
    }

    private void getData() {
        String s = getIntent().getStringExtra("from");
        // Only the exact string "0" selects QR mode; any other value means barcode.
        if (s.equals("0")) {
            from = 0;
        } else {
            from = 1;
        }
    }

    private void initView() {
        imgBack = findViewById(R.id.img_back);
        imgBack.setOnClickListener(onClickListener);

        imgGenerate = findViewById(R.id.img_generate);
        imgGenerate.setOnClickListener(onClickListener);

        etGenerate = findViewById(R.id.et_generate);
        imgContent = findViewById(R.id.img_content);

        imgSave = findViewById(R.id.img_save);
        imgSave.setOnClickListener(onClickListener);
    }

    private void save() {
        // null until a code has been generated, so save does nothing before then.
        if (bitmap == null) {
            return;
        }
        // The drawing cache holds the view as drawn, so the saved picture is the on-screen image
        // rather than the bitmap field, which this local shadows.
        imgContent.setDrawingCacheEnabled(true);
        imgContent.buildDrawingCache();
        Bitmap bitmap = imgContent.getDrawingCache();
        ImageUtil.savePicToLocal(bitmap, this);
        // Turning the cache off releases it, so the next save captures the view afresh.
        imgContent.setDrawingCacheEnabled(false);
        // The save button is disabled once a save has been made, until a new code is generated.
        imgSave.setEnabled(false);
    }
}
