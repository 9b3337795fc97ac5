package com.mopub.mobileads;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the MoPub SDK's full-screen ad, which no registry serves and which is an ad service
 * that is not rebuilt here. It holds the members that MopubManager calls and serves no ads: a load
 * is only written to the log, under the tag "MoPub", and it is never ready to show.
 */
public class MoPubInterstitial {
    private final String adUnitId;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void load() {
        Log.i("MoPub", "interstitial " + adUnitId + " asked for an ad; the stand-in serves none");
    }

    public boolean isReady() {
        return false;
    }

    public void show() {
    }
}
