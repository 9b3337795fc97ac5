/*
 * Launcher screen that opens the flashlight screen or, once camera permission is granted,
 * MainActivity. Every tap first asks MopubManager to show an interstitial, including taps on the
 * calculator and notepad images, which have no case of their own. When camera permission is
 * missing, the request goes out with code 202. onRequestPermissionsResult then opens MainActivity
 * only if the first result is a grant.
 */
package per.dg.scanqrcode.views.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.material.snackbar.Snackbar;

import per.dg.scanqrcode.R;
import per.dg.scanqrcode.utils.MopubManager;

public class HomeActivity extends AppCompatActivity {

    ImageView imgFlashing;

    /**
     * Ties the camera request to its result; other request codes are ignored in
     * onRequestPermissionsResult.
     */
    protected final int PERMS_REQUEST_CODE = 202;

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Runs before the switch, so the ad is requested whichever image was tapped.
            mopubManager.showInterstitial();
            switch (view.getId()) {
                case R.id.img_flashing:
                    startActivity(FlashingActivity.class);
                    break;

                case R.id.img_scan_code:
                    if (ActivityCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.CAMERA}, PERMS_REQUEST_CODE);
                    } else {
                        startActivity(MainActivity.class);
                    }
                    break;
            }
        }
    };

    MopubManager mopubManager;

    /**
     * Builds an explicit intent from this activity to the given class, so each case starts its
     * screen with one call.
     */
    private <T extends Activity> void startActivity(Class<T> cls) {
        Intent intent = new Intent(HomeActivity.this, cls);
        startActivity(intent);
    }

    private void toast(String content) {
        Snackbar.make(imgFlashing, content, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mopubManager = MopubManager.getInstance(this).setContext(this)
                .setMoPubView(findViewById(R.id.mopub));

        imgFlashing = findViewById(R.id.img_flashing);
        imgFlashing.setOnClickListener(onClickListener);

        findViewById(R.id.img_scan_code).setOnClickListener(onClickListener);
        findViewById(R.id.img_calculator).setOnClickListener(onClickListener);
        findViewById(R.id.img_notepad).setOnClickListener(onClickListener);


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMS_REQUEST_CODE) {
            // An empty grantResults means the request was interrupted. It is treated like a denial
            // and shows a long toast asking the user to allow camera access in the permission
            // settings.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivity(MainActivity.class);
            } else {
                Toast.makeText(this, "请至权限中心打开本应用的相机访问权限", Toast.LENGTH_LONG).show();
            }
        }
    }


}
