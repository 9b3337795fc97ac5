package per.dg.scanqrcode.utils;

import android.app.Activity;
import android.content.Context;

import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

/**
 * The app's ads: each screen's banner and a full-screen ad, shown only after setCanShow(true).
 * GpCheck and the screens share one instance.
 */
public class MopubManager {
    private static final String BANNER_AD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";
    private static final String INTERSTITIAL_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    private static MopubManager instance;

    private volatile boolean canShow;
    private MoPubInterstitial interstitial;

    public static synchronized MopubManager getInstance(Context context) {
        if (instance == null) {
            instance = new MopubManager();
        }
        return instance;
    }

    public void setCanShow(boolean canShow) {
        this.canShow = canShow;
    }

    /**
     * The full-screen ad belongs to the screen that called this last.
     */
    public MopubManager setContext(Activity activity) {
        interstitial = new MoPubInterstitial(activity, INTERSTITIAL_AD_UNIT_ID);
        return this;
    }

    public MopubManager setMoPubView(MoPubView moPubView) {
        moPubView.setAdUnitId(BANNER_AD_UNIT_ID);
        if (canShow) {
            moPubView.loadAd();
        }
        return this;
    }

    /**
     * Shows the full-screen ad when one is loaded, else loads one for a later call.
     */
    public void showInterstitial() {
        if (!canShow) {
            return;
        }
        if (interstitial.isReady()) {
            interstitial.show();
        } else {
            interstitial.load();
        }
    }
}
