/*
 * Starts Flurry analytics with logging, then runs the Google Play install check when the process
 * starts; its public fields carry a bitmap and a scan Result between activities.
 */
package per.dg.scanqrcode.views;

import android.app.Application;
import android.graphics.Bitmap;

import com.flurry.android.FlurryAgent;
import com.google.zxing.Result;

import per.dg.scanqrcode.utils.gp_check.GpCheck;

public class App extends Application {

    public Bitmap bitmap;
    public Result resultInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .build(getApplicationContext(), "YOUR_FLURRY_API_KEY");
        
        GpCheck.check(this);
    }
}
