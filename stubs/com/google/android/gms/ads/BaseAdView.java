// Stands in for AdMob's BaseAdView (the type AdManager keeps its banner in; AdView extends it).
// No ad server is reached: the view stays empty and a load reports "no fill" to its listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class BaseAdView extends FrameLayout {
    public static final int NO_FILL = 3;
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public BaseAdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
        adSize = size;
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /** Loads an ad: there is none to get, so the listener hears "no fill". */
    public void loadAd(AdRequest request) {
        if (adListener != null) adListener.onAdFailedToLoad(NO_FILL);
    }

    /** Destroys the view. */
    public void destroy() {
        removeAllViews();
        adListener = null;
    }
}
