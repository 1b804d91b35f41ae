// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): only the members this
// app calls, under the SDK's names. It serves no ads.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
