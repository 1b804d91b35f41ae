// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): only the members this
// app calls, under the SDK's names. It serves no ads.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
