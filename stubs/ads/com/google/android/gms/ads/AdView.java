// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): only the members this
// app calls, under the SDK's names. It serves no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A banner that shows nothing and takes no room. */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Accepts any call, even with no size or unit id set, and loads nothing; the SDK throws
     * IllegalStateException when those are missing.
     */
    public void loadAd(AdRequest request) {
    }
}
