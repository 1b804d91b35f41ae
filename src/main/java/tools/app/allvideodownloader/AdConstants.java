/*
 * Groups three static, non-final ad unit id strings, two for interstitials and one for a banner;
 * any code may reassign them.
 */
package tools.app.allvideodownloader;

/**
 * Ad unit ids of the home screen. These are placeholders: the ad services run as stand-ins here.
 */
public class AdConstants {
    public static String admobInterstitialId = "admob-interstitial-placeholder";
    public static String facebookInterstitialId = "facebook-interstitial-placeholder";
    public static String admobBannerId = "admob-banner-placeholder";
}
