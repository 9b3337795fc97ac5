package per.dg.scanqrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import per.dg.scanqrcode.utils.MopubManager;
import per.dg.scanqrcode.utils.gp_check.CommonUtil;
import per.dg.scanqrcode.utils.gp_check.GpCheck;
import per.dg.scanqrcode.views.activities.HomeActivity;

/**
 * The install check and the ads that it allows. The MoPub stand-in logs each ad it is asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Runs the check as App does at start, opens home and taps calculator; returns the ads asked for. */
    private int adsAfterStartWith(String verdict) {
        // The manager outlives a test in this JVM, as it outlives a screen in the app.
        MopubManager.getInstance(app).setCanShow(false);
        if (verdict != null) {
            CommonUtil.saveSettingNote(app, "loc1", Collections.singletonMap("gp", verdict));
        }
        GpCheck.check(app);
        ShadowLog.clear();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.img_calculator).performClick();
        return ShadowLog.getLogsForTag("MoPub").size();
    }

    @Test
    public void storedVerdictOneLetsTheBannerAndInterstitialLoad() {
        assertEquals(2, adsAfterStartWith("1"));
    }

    @Test
    public void storedVerdictZeroKeepsAdsOff() {
        assertEquals(0, adsAfterStartWith("0"));
    }

    @Test
    public void withoutVerdictTheReferrerIsAskedAndNoPlayStoreStoresNothing() {
        assertEquals(0, adsAfterStartWith(null));
        assertNull(CommonUtil.getSettingNote(app, "loc1", "gp"));
    }
}
