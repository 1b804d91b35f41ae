// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): only the
// members this app calls. It serves no ads.
package com.facebook.ads;

public interface Ad {
}
