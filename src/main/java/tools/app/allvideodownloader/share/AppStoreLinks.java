/*
 * Holds the app's store page address as one shared static string.
 */
package tools.app.allvideodownloader.share;

public class AppStoreLinks {

    public static String playStoreUrl = "https://play.google.com/store/apps/details?id=tools.app.allvideodownloader";

}
