package com.rs.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.rs.ads.AdListener;
import com.google.android.gms.ads.e_2;

public final class AdManager {

    public e_2 interstitialAd;

    /**
     * AdMob advertisement listener
     */
    public LoggingAdListener listener;

    public e_2 adView;

    /**
     * Layout container of the advertisement
     */
    public FrameLayout adContainer;

    /**
     * The context
     */
    public Context context;

    /**
     * Keeps the given advertisement container and hides it
     */
    public final void detachAdvertisement(FrameLayout anAdContainer) {
        if (!AppConstants.isRelease) Log.d(AppConstants.TAG, "detachAdvertisemet");

        adContainer = anAdContainer;
        adContainer.setVisibility(android.view.View.GONE);
    }

    /**
     * AdMob advertisement listener that logs the load results
     */
    public static final class LoggingAdListener extends AdListener {

        @Override
        public final void onAdLoaded() {
            super.onAdLoaded();
            if (!AppConstants.isRelease) Log.d(AppConstants.TAG, "==admob== onAdLoaded");
        }

        @Override
        public final void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            if (!AppConstants.isRelease) Log.d(AppConstants.TAG, "==admob== onAdFailedToLoad ErrorCode: "+errorCode);
        }
    }

}
