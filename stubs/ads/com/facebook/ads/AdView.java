// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): only the
// members this app calls. It serves no ads.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** A banner that shows nothing and takes no room. */
public class AdView extends View implements Ad {
    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        setVisibility(GONE);
    }

    /**
     * Requests nothing and shows nothing here, where the SDK's loadAd fetches a banner over the
     * network.
     */
    public void loadAd() {
    }

    public void destroy() {
    }
}
