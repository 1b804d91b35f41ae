/*
 * Drives each site screen in Robolectric from a page URL to a queued DownloadManager request.
 * Helpers write page text and sized video files under StandInSite.folder(), and the tests rely on
 * a file there answering its URL path on any host, so v/720.mp4 serves Vimeo, Tune and Dailymotion
 * alike. A test opens a screen on a URL, presses the fab, waits for the dialog the worker thread
 * posts, taps it, and reads the newest request back from ShadowDownloadManager. Robolectric's
 * latest dialog and latest toast are shared, so tests reset them or read only the newest, and the
 * order of steps matters.
 */
package tools.app.allvideodownloader.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tools.app.allvideodownloader.TestSupport.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import standin.StandInSite;
import tools.app.allvideodownloader.R;

/** The site screens on pages of the stand-in site, from the download button to DownloadManager. */
@RunWith(RobolectricTestRunner.class)
public class SiteDownloadsTest {

    /**
     * Parent folders are made first, since a path like video/76979871/config needs them; the text
     * replaces any earlier file at that path.
     */
    private static void serve(String path, String text) throws Exception {
        File file = new File(StandInSite.folder(), path);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    /**
     * setLength gives a file of exactly size bytes without writing content, so only its length
     * matters; 3670016 bytes is 3.5 MB in 1024 steps.
     */
    private static void serveVideo(String path, long size) throws Exception {
        File file = new File(StandInSite.folder(), path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile video = new RandomAccessFile(file, "rw")) {
            video.setLength(size);
        }
    }

    /** Puts the screen on the page and presses its download button. */
    private static <T extends Activity> T pressDownloadOn(Class<T> screen, String page) {
        // setup runs the activity through create, start and resume, so onCreate has set the fab's
        // listener before the click.
        T activity = Robolectric.buildActivity(screen).setup().get();
        ((WebView) activity.findViewById(R.id.webView1)).loadUrl(page);
        // The click handler returns at once; any fetch it starts goes on in its own thread after
        // this method returns.
        activity.findViewById(R.id.fab).performClick();
        return activity;
    }

    /** The WebView reports a page that redirects once: two starts, then the finish. */
    private static void pageLoads(Activity activity) {
        // The screen's own WebViewClient is called directly, each time with the WebView's current
        // URL.
        WebView webView = activity.findViewById(R.id.webView1);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, webView.getUrl(), null);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, webView.getUrl(), null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
    }

    private static Dialog dialogWith(int viewId) throws Exception {
        // The wait ends only once the newest dialog holds the given view, so a spinner shown first
        // is not taken as the result.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void tapRow(Dialog dialog, int row) {
        ListView list = dialog.findViewById(R.id.mainListView);
        // populateItems makes the ListView build its row views, which Robolectric does not lay out
        // by itself, so getChildAt has a row to click.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(row), row, 0);
    }

    /** Checks the last request: its URL, its title and its file name in public Downloads. */
    private static void assertEnqueued(Activity activity, String url, String title, String fileName) {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // The newest request sits at index count - 1.
        DownloadManager.Request request = downloads.getRequest(downloads.getRequestCount() - 1);
        assertEquals(url, shadowOf(request).getUri().toString());
        assertEquals(title, shadowOf(request).getTitle().toString());
        // The destination is cut to Download/ and what follows, so the check does not rest on the
        // storage root: .../Download/My_cat.mp4 becomes Download/My_cat.mp4.
        assertEquals("Download/" + fileName, shadowOf(request).getDestination().getPath().replaceFirst(".*/(Download/)", "$1"));
        assertEquals("download added", ShadowToast.getTextOfLatestToast());
    }

    private static String ogPage(String video, String title) {
        return "<html><head><meta property=\"og:video\" content=\"" + video + "\">"
                + "<meta property=\"og:title\" content=\"" + title + "\"></head><body></body></html>";
    }

    @Test
    public void instagramPostDownloadsItsVideo() throws Exception {
        // The og:video URL points at a path served just below, so the size lookup finds a file.
        serve("p/B1x", ogPage("https://www.instagram.com/v/cat.mp4", "My cat"));
        serveVideo("v/cat.mp4", 3670016);
        InstaActivity insta = pressDownloadOn(InstaActivity.class, "https://www.instagram.com/p/B1x");
        // The size is looked up on the worker, before the main thread runs anything.
        for (int i = 0; i < 200 && !insta.fileSize.equals("3.5"); i++) {
            // Polls up to 200 times 25 ms, about five seconds, since fileSize is written on the
            // worker thread.
            Thread.sleep(25);
        }
        // 3670016 / 1048576 = 3.5, stored without a unit; the dialog adds "MB".
        assertEquals("3.5", insta.fileSize);

        Dialog dialog = dialogWith(R.id.instadown);
        assertEquals("My cat", ((TextView) dialog.findViewById(R.id.instatitle)).getText().toString());
        assertEquals("3.5MB", ((TextView) dialog.findViewById(R.id.instasize)).getText().toString());
        dialog.findViewById(R.id.instadown).performClick();
        assertEnqueued(insta, "https://www.instagram.com/v/cat.mp4", "My cat", "My_cat.mp4");
    }

    @Test
    public void facebookVideoPageDownloadsItsVideo() throws Exception {
        // The title holds ':' and '/', which the file name must drop: "Zoo: day/night" becomes
        // Zoo_daynight.mp4.
        serve("zoo/videos/42", ogPage("https://m.facebook.com/v/zoo.mp4", "Zoo: day/night"));
        serveVideo("v/zoo.mp4", 1048576);
        FBdata facebook = pressDownloadOn(FBdata.class, "https://m.facebook.com/zoo/videos/42");

        Dialog dialog = dialogWith(R.id.instadown);
        // 1048576 bytes is exactly 1 MB, shown with no decimal.
        assertEquals("1MB", ((TextView) dialog.findViewById(R.id.instasize)).getText().toString());
        dialog.findViewById(R.id.instadown).performClick();
        assertEnqueued(facebook, "https://m.facebook.com/v/zoo.mp4", "Zoo: day/night", "Zoo_daynight.mp4");
    }

    @Test
    public void vimeoVideoListsProgressiveStreams() throws Exception {
        // request.files.progressive gives one row per entry, in array order.
        serve("video/76979871/config", "{\"video\":{\"title\":\"Big trip\"},\"request\":{\"files\":{\"progressive\":["
                + "{\"url\":\"https://player.vimeo.com/v/720.mp4\",\"quality\":\"720p\"},"
                + "{\"url\":\"https://player.vimeo.com/v/360.mp4\",\"quality\":\"360p\"}]}}}");
        serveVideo("v/720.mp4", 3145728);
        serveVideo("v/360.mp4", 1572864);
        VimActivity vimeo = pressDownloadOn(VimActivity.class, "https://vimeo.com/76979871");

        Dialog dialog = dialogWith(R.id.mainListView);
        assertEquals("Big trip", ((TextView) dialog.findViewById(R.id.instatitle1)).getText().toString());
        assertEquals(2, ((ListView) dialog.findViewById(R.id.mainListView)).getCount());
        // Row 1 is the second progressive entry, so the 360p URL and Big_trip360p.mp4 are
        // expected.
        tapRow(dialog, 1);
        assertEnqueued(vimeo, "https://player.vimeo.com/v/360.mp4", "Big trip", "Big_trip360p.mp4");

        // A channel page puts the id deeper in the path.
        pressDownloadOn(VimActivity.class, "https://vimeo.com/channels/staffpicks/76979871");
        // Two rows show the id was found deeper in the path and the same config was read.
        assertEquals(2, ((ListView) dialogWith(R.id.mainListView).findViewById(R.id.mainListView)).getCount());
    }

    @Test
    public void tunePageListsItsSources() throws Exception {
        // The sources array sits inside an inline script, so the screen must find it in the page
        // text.
        serve("video/8812/surf", "<html><body><script>var player = {\"sources\":["
                + "{\"label\":\"480p\",\"file\":\"https://tune.pk/v/480.mp4\"},"
                + "{\"label\":\"720p\",\"file\":\"https://tune.pk/v/720.mp4\"}],\"configurations\":{}};</script></body></html>");
        serveVideo("v/480.mp4", 2048);
        serveVideo("v/720.mp4", 4096);
        TuneActivity tune = pressDownloadOn(TuneActivity.class, "https://tune.pk/video/8812/surf");

        Dialog dialog = dialogWith(R.id.mainListView);
        ListView list = dialog.findViewById(R.id.mainListView);
        shadowOf(list).populateItems();
        // Row 1 is the 720p source; 4096 bytes prints as "4 kB".
        assertEquals("MP4 720p", ((TextView) list.getChildAt(1).findViewById(R.id.receiver)).getText().toString());
        assertEquals("Size 4 kB", ((TextView) list.getChildAt(1).findViewById(R.id.message)).getText().toString());
        tapRow(dialog, 1);
        // The title is the WebView's page title, which Robolectric's WebView gives as the page URL.
        assertEnqueued(tune, "https://tune.pk/v/720.mp4", "https://tune.pk/video/8812/surf", "httpstune.pkvideo8812surf720p.mp4");
    }

    @Test
    public void dailymotionVideoListsItsMp4Qualities() throws Exception {
        // "auto" holds only a playlist of another type, so just two of the three keys make rows.
        serve("player/metadata/video/x8kq2", "{\"title\":\"Sea view\",\"qualities\":{"
                + "\"auto\":[{\"type\":\"application/x-mpegURL\",\"url\":\"https://www.dailymotion.com/v/sea.m3u8\"}],"
                + "\"380\":[{\"type\":\"video/mp4\",\"url\":\"https://www.dailymotion.com/v/380.mp4\"}],"
                + "\"720\":[{\"type\":\"video/mp4\",\"url\":\"https://www.dailymotion.com/v/720.mp4\"}]}}");
        serveVideo("v/380.mp4", 1024);
        serveVideo("v/720.mp4", 2048);
        DaillyActivity dailymotion = pressDownloadOn(DaillyActivity.class, "https://www.dailymotion.com/video/x8kq2");

        Dialog dialog = dialogWith(R.id.mainListView);
        assertEquals(2, ((ListView) dialog.findViewById(R.id.mainListView)).getCount());
        tapRow(dialog, 1);
        // Row 1 is "720", the third key, because "auto" made no row; the quality is appended to
        // the name with no separator.
        assertEnqueued(dailymotion, "https://www.dailymotion.com/v/720.mp4", "Sea view", "Sea_view720.mp4");
    }

    @Test
    public void failedFetchesShowAnErrorInsteadOfTheDialog() throws Exception {
        serve("p/none", "<html><head><title>No video</title></head></html>");
        serve("video/9/none", "<html><body>No player</body></html>");
        // Each row holds a screen class, a page whose fetch fails, and that screen's error toast;
        // TuneActivity uses its own wording.
        String[][] pages = {{InstaActivity.class.getName(), "https://www.instagram.com/p/none", "Check your Internet connection"},
                {VimActivity.class.getName(), "https://vimeo.com/555", "Check your Internet connection"},
                {TuneActivity.class.getName(), "https://tune.pk/video/9/none", "could not fetch data of this video"},
                {DaillyActivity.class.getName(), "https://www.dailymotion.com/video/none", "Check your Internet connection"}};
        for (String[] page : pages) {
            ShadowToast.reset();
            pressDownloadOn(Class.forName(page[0]).asSubclass(Activity.class), page[1]);
            waitFor(() -> page[2].equals(ShadowToast.getTextOfLatestToast()));
            // The newest dialog is still the spinner, so no result dialog followed the failure,
            // and it must no longer be showing.
            assertTrue(page[1], ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            assertFalse(page[1], ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void aPageLoadDuringAFetchLeavesTheFetchAndNoSpinner() throws Exception {
        serve("p/B1x", ogPage("https://www.instagram.com/v/cat.mp4", "My cat"));
        serve("video/76979871/config", "{\"video\":{\"title\":\"Big trip\"},\"request\":{\"files\":{\"progressive\":["
                + "{\"url\":\"https://player.vimeo.com/v/720.mp4\",\"quality\":\"720p\"}]}}}");
        serve("video/8812/surf", "<html><body><script>var player = {\"sources\":["
                + "{\"label\":\"720p\",\"file\":\"https://tune.pk/v/720.mp4\"}],\"configurations\":{}};</script></body></html>");
        serve("player/metadata/video/x8kq2", "{\"title\":\"Sea view\",\"qualities\":{"
                + "\"720\":[{\"type\":\"video/mp4\",\"url\":\"https://www.dailymotion.com/v/720.mp4\"}]}}");
        for (String path : new String[]{"v/cat.mp4", "v/720.mp4"}) {
            serveVideo(path, 1024);
        }
        Object[][] screens = {{InstaActivity.class, "https://www.instagram.com/p/B1x", R.id.instadown},
                {VimActivity.class, "https://vimeo.com/76979871", R.id.mainListView},
                {TuneActivity.class, "https://tune.pk/video/8812/surf", R.id.mainListView},
                {DaillyActivity.class, "https://www.dailymotion.com/video/x8kq2", R.id.mainListView}};
        for (Object[] screen : screens) {
            // Built directly rather than through pressDownloadOn, so page loads can be reported
            // both before and after the click.
            Activity activity = Robolectric.buildActivity(((Class<?>) screen[0]).asSubclass(Activity.class)).setup().get();
            ((WebView) activity.findViewById(R.id.webView1)).loadUrl((String) screen[1]);
            pageLoads(activity);
            activity.findViewById(R.id.fab).performClick();
            // A load reported while the fetch runs must neither leave a spinner up nor keep the
            // result dialog from appearing.
            pageLoads(activity);
            dialogWith((Integer) screen[2]);
            // Every dialog shown so far is checked, not only the newest, since a spinner could sit
            // behind the result dialog.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                assertFalse(screen[1] + " " + dialog, dialog instanceof ProgressDialog && dialog.isShowing());
            }
        }
    }

    @Test
    public void pagesWithoutAVideoShowTheTutorial() throws Exception {
        // Each page lacks what its screen takes as a video, so the click shows the tutorial, whose
        // image must have a background set.
        String[][] pages = {{InstaActivity.class.getName(), "https://www.instagram.com/explore/"},
                {VimActivity.class.getName(), "https://vimeo.com/watch"},
                {FBdata.class.getName(), "https://m.facebook.com/groups/"},
                {DaillyActivity.class.getName(), "https://www.dailymotion.com/us"}};
        for (String[] page : pages) {
            // Reset so the newest dialog is the one this press shows.
            ShadowDialog.reset();
            pressDownloadOn(Class.forName(page[0]).asSubclass(Activity.class), page[1]);
            assertNotNull(page[1], ShadowDialog.getLatestDialog().findViewById(R.id.tutimage).getBackground());
        }

        // TuneActivity answers a page without a video with a toast rather than a tutorial dialog.
        pressDownloadOn(TuneActivity.class, "https://tune.pk/");
        assertEquals("please open video page", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backWalksTheHistoryThenCloses() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        for (Class<? extends Activity> screen : List.of(InstaActivity.class, VimActivity.class, TuneActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            WebView webView = activity.findViewById(R.id.webView1);
            // pushEntryToHistory gives the WebView a page to go back to without loading anything.
            shadowOf(webView).pushEntryToHistory("https://vimeo.com/");
            shadowOf(webView).pushEntryToHistory("https://vimeo.com/1");
            // The first back returns one page and keeps the screen open; the second, with no
            // history left, finishes it.
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            assertEquals("https://vimeo.com/", webView.getUrl());
            assertFalse(activity.isFinishing());
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void sizesAreFormattedIn1024Steps() throws Exception {
        // -1 is what getContentLength reports for an unknown length; it and 0 both give "0", 1536
        // = 1.5 × 1024 gives "1.5 kB", and 1572864 = 1.5 × 1024² gives "1.5 MB".
        for (long[] size : new long[][]{{-1}, {0}, {1536}, {1572864}}) {
            String expected = size[0] <= 0 ? "0" : size[0] == 1536 ? "1.5 kB" : "1.5 MB";
            assertEquals(expected, VimActivity.formatFileSize(size[0]));
            assertEquals(expected, TuneActivity.formatFileSize(size[0]));
        }
        InstaActivity insta = Robolectric.buildActivity(InstaActivity.class).setup().get();
        serveVideo("v/half.mp4", 524288);
        // InstaActivity's size is in MB with no unit: 524288 / 1048576 = 0.5.
        assertEquals("0.5", insta.fetchFileSize(new URL("https://www.instagram.com/v/half.mp4")));
        // A URL with no file behind it gives "1".
        assertEquals("1", insta.fetchFileSize(new URL("https://www.instagram.com/v/missing.mp4")));
    }
}
