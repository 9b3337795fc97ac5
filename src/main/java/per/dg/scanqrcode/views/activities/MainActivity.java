/*
 * Runs the scan screen. Each onResume restarts the camera preview and asks for one decode. The
 * callback puts the zxing Result and its bitmap into fields of App, beeps and vibrates as the
 * stored switches allow, copies the text when the copy switch is on, and starts ScannerActivity.
 * Because decodeSingle delivers only one result, scanning starts again only through onResume, that
 * is, when the user comes back to this screen. The menu drawer is a NavigationViewFragment made
 * with 1, and navBack closes it.
 */
package per.dg.scanqrcode.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import per.dg.scanqrcode.R;
import per.dg.scanqrcode.utils.SharedPreferencesManager;
import per.dg.scanqrcode.views.App;
import per.dg.scanqrcode.views.fragments.NavigationViewFragment;

/**
 * The scanner: decodes a code from the camera preview, hands it to ScannerActivity through App,
 * and scans again when the user comes back.
 */
public class MainActivity extends AppCompatActivity {

    DrawerLayout drawerLayout;
    DecoratedBarcodeView barcodeView;
    BeepManager beepManager;

    BarcodeCallback barcodeCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // The result and its picture go through these App fields, not through the Intent, and
            // they are set before ScannerActivity is started.
            App app = (App) getApplication();
            app.resultInfo = result.getResult();
            app.bitmap = result.getBitmap();
            // The switches are read at every scan, so a change made in the drawer takes effect on
            // the next scan without rebuilding the screen.
            SharedPreferencesManager preferences = SharedPreferencesManager.getInstance(MainActivity.this);
            beepManager.setBeepEnabled(preferences.getSound());
            beepManager.setVibrateEnabled(preferences.getVibrate());
            // With both sound and vibration turned off, this call plays nothing.
            beepManager.playBeepSoundAndVibrate();
            if (preferences.getCopy()) {
                ScannerActivity.copy(MainActivity.this, result.getText());
            }
            startActivity(new Intent(MainActivity.this, ScannerActivity.class));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The argument 1 gives the scanner's drawer variant; DrawerTest checks that its history
        // row is shown.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.navigation_view, NavigationViewFragment.newInstance(1)).commit();
        drawerLayout = findViewById(R.id.drawer_layout);
        barcodeView = findViewById(R.id.barcode_view);
        beepManager = new BeepManager(this);
        findViewById(R.id.img_shape).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.START, true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeView.resume();
        // decodeSingle stops after one result, so returning from ScannerActivity runs onResume and
        // arms it again.
        barcodeView.decodeSingle(barcodeCallback);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the view releases the camera while another screen is on top.
        barcodeView.pause();
    }

    public void navBack() {
        // This is the animated close of the start-side drawer that the img_shape tap opens.
        drawerLayout.closeDrawer(Gravity.START, true);
    }
}
