/*
 * A single static, non-final id field, so any code may reassign it while running.
 */
package tools.app.allvideodownloader;

/**
 * Placement id of the saved videos screen's banner. A placeholder: the ad service runs as a
 * stand-in here.
 */
public class AdConfig {
    public static String bannerPlacementId = "facebook-banner-placeholder";
}
