/*
 * Drives the flashlight, an SOS blink mode and an on-screen compass. The torch is switched on as
 * soon as the screen is created. isOpen and isSos track the two toggles and decide what each tap
 * on the torch or SOS image does; close() also shows an interstitial ad. The compass listener is
 * set up in onResume and unregistered in onPause, and each heading rotates the dial and needle
 * images together. A menu image opens the navigation drawer, which navBack closes.
 */
package per.dg.scanqrcode.views.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import per.dg.scanqrcode.R;
import per.dg.scanqrcode.utils.FlashUtil;
import per.dg.scanqrcode.utils.MopubManager;
import per.dg.scanqrcode.utils.compass.CompassManager;
import per.dg.scanqrcode.views.fragments.NavigationViewFragment;

public class FlashingActivity extends AppCompatActivity {

    DrawerLayout drawerLayout;
    ImageView imgFlashing;
    ImageView imgSos;
    /**
     * true while the torch is lit; set in open() and cleared in close().
     */
    boolean isOpen;
    /**
     * true while SOS mode is on. Tapping the torch image to switch it off also clears this, while
     * close() alone does not.
     */
    boolean isSos = false;
    FlashUtil flashUtil;
    ImageView imgCompassBg;
    ImageView imgCompassPoint;
    NavigationViewFragment navigationViewFragment;
    CompassManager compassManager;

    MopubManager mopubManager;

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.img_flashing:
                    // Switching the torch off ends SOS too, so the next SOS tap starts SOS again
                    // rather than stopping it.
                    if (isOpen) {
                        close();
                        isSos = false;
                    } else {
                        open();
                    }

                    break;
                case R.id.img_sos:
                    // In SOS mode a tap only calls close(), which also sets the SOS icon back to
                    // off; isSos is flipped after either branch.
                    if (isSos) {
                        close();
                    } else {
                        // flash(1) is called first, then the torch is switched on only if it was
                        // off, so starting SOS always leaves isOpen true.
                        flashUtil.flash(1);
                        if(!isOpen){
                            open();
                        }
                        imgSos.setImageDrawable(getResources().getDrawable(R.mipmap.ic_sos_on));
                    }
                    isSos = !isSos;
                    break;

                case R.id.img_shape:
                    drawerLayout.openDrawer(Gravity.START ,true);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flashing);
        // The drawer fragment is built with argument 0, and replace puts it into the
        // navigation_view container.
        navigationViewFragment = NavigationViewFragment.newInstance(0);
        getSupportFragmentManager().beginTransaction().replace(R.id.navigation_view, navigationViewFragment).commit();
        
        imgCompassBg = findViewById(R.id.img_compass_bg);
        imgCompassPoint = findViewById(R.id.img_compass_point);

        imgFlashing = findViewById(R.id.img_flashing);
        imgFlashing.setOnClickListener(onClickListener);

        imgSos = findViewById(R.id.img_sos);
        imgSos.setOnClickListener(onClickListener);

        findViewById(R.id.img_shape).setOnClickListener(onClickListener);

        // The torch starts lit, so the flag, FlashUtil and the torch icon are set to on, and the
        // SOS icon to off, before any tap.
        isOpen = true;
        flashUtil = new FlashUtil(this);
        flashUtil.open();
        imgSos.setImageDrawable(getResources().getDrawable(R.mipmap.ic_sos_off));
        imgFlashing.setImageDrawable(getResources().getDrawable(R.mipmap.on));
        drawerLayout = findViewById(R.id.drawer_layout);

        // The MopubManager from getInstance is pointed at this activity and its ad view; close()
        // later uses it to show an interstitial.
        mopubManager = MopubManager.getInstance(this).setContext(this)
                .setMoPubView(findViewById(R.id.ad));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new CompassManager is made on every resume and unregistered in onPause, so the sensor
        // is listened to only while the screen is in front.
        setCompass();
    }

    /**
     * Last angle the images were rotated to. It survives pause and resume and is never wrapped to
     * 0-360, so it can run past a full turn.
     */
    float currentDegree = 0f;

    private void setCompass() {
        compassManager = CompassManager.getInstance(this)
                .setCompassListener(new CompassManager.CompassListener() {
                    @Override
                    public void onOrientationChange(float orientation) {
                        Log.e("onOrientationChange: ", "" + orientation );
                        // The dial turns against the heading: facing 90° rotates the images to
                        // -90°, or a full turn from there, whichever lies within half a turn of
                        // the last angle, so crossing north is a small step.
                        float degrees = -orientation;
                        while (degrees - currentDegree > 180) degrees -= 360;
                        while (degrees - currentDegree < -180) degrees += 360;
                        // Example: with currentDegree -355 and a heading of 10, degrees starts at
                        // -10. That is 345 above the last angle, so it becomes -370 and the dial
                        // moves 15 degrees. Both images pivot on their own centre (0.5, 0.5).
                        RotateAnimation ra = new RotateAnimation(
                                currentDegree ,
                                degrees,

                                Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF,

                                0.5f);
                        ra.setDuration(200);
                        // fillAfter holds the image at the end angle after the 200 ms animation;
                        // without it the view would jump back to its unrotated pose between
                        // readings.
                        ra.setFillAfter(true);
                        imgCompassPoint.startAnimation(ra);

                        RotateAnimation ra2 = new RotateAnimation(
                                currentDegree ,
                                degrees,

                                Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF,

                                0.5f);
                        ra2.setDuration(200);
                        ra2.setFillAfter(true);
                        imgCompassBg.startAnimation(ra2);

                        // Updated only after both animations are built, so needle and dial start
                        // from the same angle.
                        currentDegree = degrees;

                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // compassManager is assigned in onResume, which always runs before onPause.
        compassManager.unRegist();
    }

    private void close() {
        // The interstitial is requested before the torch goes off; both toggles switch the light
        // off through this method.
        mopubManager.showInterstitial();
        isOpen = false;
        imgFlashing.setImageDrawable(getResources().getDrawable(R.mipmap.off));
        imgSos.setImageDrawable(getResources().getDrawable(R.mipmap.ic_sos_off));
        flashUtil.close();
    }

    private void open() {
        isOpen = true;
        imgFlashing.setImageDrawable(getResources().getDrawable(R.mipmap.on));
        flashUtil.open();
    }

    /**
     * Closes the start-side drawer with an animation.
     */
    public void navBack(){
        drawerLayout.closeDrawer(Gravity.START, true);
    }
}
