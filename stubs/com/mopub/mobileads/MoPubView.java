package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Stand-in for the MoPub SDK's banner view, which no registry serves and which is an ad service
 * that is not rebuilt here. It holds the members that MopubManager calls and serves no ads: a load
 * is only written to the log, under the tag "MoPub".
 */
public class MoPubView extends FrameLayout {
    private String adUnitId;

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd() {
        Log.i("MoPub", "banner " + adUnitId + " asked for an ad; the stand-in serves none");
    }
}
