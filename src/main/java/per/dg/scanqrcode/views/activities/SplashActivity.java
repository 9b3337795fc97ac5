/*
 * Entry screen that opens HomeActivity right away and finishes, so pressing back on the home
 * screen does not come back here.
 */
package per.dg.scanqrcode.views.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this,HomeActivity.class));
        finish();
    }
}
