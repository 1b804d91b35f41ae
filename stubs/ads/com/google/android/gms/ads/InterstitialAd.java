// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): only the members this
// app calls, under the SDK's names. It serves no ads.
package com.google.android.gms.ads;

import android.content.Context;

/** An interstitial that never loads, so it is never shown. */
public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    /**
     * The listener is dropped, so onAdLoaded and onAdFailedToLoad are never called, unlike in the
     * SDK.
     */
    public void setAdListener(AdListener listener) {
    }

    /**
     * Always false, where the SDK reports true after a successful load.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
