/*
 * Settings screen: it inflates its layout and keeps the sound option view in viewSound; no handler
 * is attached to that view in this code.
 */
package per.dg.scanqrcode.views.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import per.dg.scanqrcode.R;

public class SettingsActivity  extends AppCompatActivity {
    View viewSound ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initView();
    }

    private void initView() {
        viewSound = findViewById(R.id.view_sound);
    }
}
