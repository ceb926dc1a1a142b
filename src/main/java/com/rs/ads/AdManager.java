/*
 * Holds references used to show AdMob ads. detachAdvertisement stores the given container and
 * hides it, and BannerAdListener only logs load outcomes in non-release builds. The ad view,
 * context and listener fields are not assigned in this class.
 */
package com.rs.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.BaseAdView;

public final class AdManager {

    public BaseAdView interstitialAd;

    /**
     * AdMob advertisement listener
     */
    public BannerAdListener adListener;

    /**
     * The ad currently shown; set by code outside this class.
     */
    public BaseAdView currentAd;

    /**
     * Layout container of the advertisement
     */
    public FrameLayout container;

    /**
     * The context
     */
    public Context context;

    /**
     * Keeps the given advertisement container and hides it
     */
    public final void detachAdvertisement(FrameLayout anAdContainer) {
        if (!AppConstants.isRelease) Log.d(AppConstants.TAG, "detachAdvertisemet");

        container = anAdContainer;
        // GONE also removes the container from layout, so it takes no space while hidden.
        container.setVisibility(android.view.View.GONE);
    }

    /**
     * AdMob advertisement listener that logs the load results
     */
    public static final class BannerAdListener extends AdListener {

        @Override
        public final void onAdLoaded() {
            // Keeps AdListener's default handling before logging.
            super.onAdLoaded();
            if (!AppConstants.isRelease) Log.d(AppConstants.TAG, "==admob== onAdLoaded");
        }

        @Override
        public final void onAdFailedToLoad(int errorCode) {
            // The error code is only logged here; nothing retries the load.
            super.onAdFailedToLoad(errorCode);
            if (!AppConstants.isRelease) Log.d(AppConstants.TAG, "==admob== onAdFailedToLoad ErrorCode: "+errorCode);
        }
    }

}
