/*
 * Drives the app from its launcher intent through the scripted steps, then dumps the resulting
 * state to standard output: the current activity's visible view tree, any showing dialog, the last
 * toast and every request queued with DownloadManager. Each step acts on whichever activity is
 * current. After each step, the main looper is advanced for about a second, and an activity the
 * step started becomes the current one, so later steps act on the new screen.
 */
package tools.app.allvideodownloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import standin.StandInSite;

/**
 * The README's start command, not part of the test run: launches the manifest's launcher activity
 * under Robolectric and prints what the screen shows. -Dsteps=a,b,... then acts as a user would, in
 * order: a view id is clicked (in the dialog if one shows), a number taps that row of the dialog's
 * list, and a URL is opened in the screen's WebView, served by the stand-in site from -Dsite.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = open(launch);
        // With no -Dsteps the split gives one empty string, which clicks nothing but still runs
        // the idle loop once before printing.
        for (String step : System.getProperty("steps", "").split(",")) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The latest dialog may already be dismissed; treating it as absent sends clicks to
            // the activity instead.
            dialog = dialog != null && dialog.isShowing() ? dialog : null;
            if (step.startsWith("https://")) {
                // Starting the server first means the page's host name finds something listening;
                // later calls return the same folder without starting another server.
                StandInSite.folder();
                ((WebView) activity.findViewById(R.id.webView1)).loadUrl(step);
            } else if (step.matches("\\d+")) {
                ListView list = dialog.findViewById(R.id.mainListView);
                // A numeric step expects a showing dialog with a mainListView, and the number is
                // the row position, so "2" taps the third row.
                list.performItemClick(null, Integer.parseInt(step), 0);
            } else if (!step.isEmpty()) {
                int id = activity.getResources().getIdentifier(step, "id", activity.getPackageName());
                (dialog != null && dialog.findViewById(id) != null ? dialog.findViewById(id) : activity.findViewById(id)).performClick();
            }
            // Forty rounds of 25 ms give about one second of both real time, for worker threads to
            // finish and post, and looper time, for delayed posts and animations to run.
            for (int i = 0; i < 40; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
                // Drawing is what moves a scrolling view (the pager) on.
                activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
            }
            // Taking the next started intent also removes it. Only an intent naming a component is
            // opened, and at most one per step; others leave the current activity in place.
            Intent next = shadowOf(activity).getNextStartedActivity();
            activity = next != null && next.getComponent() != null ? open(next) : activity;
        }

        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(activity.findViewById(android.R.id.content), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        for (int i = 0; i < downloads.getRequestCount(); i++) {
            System.out.println("Download: " + shadowOf(downloads.getRequest(i)).getUri() + " -> " + shadowOf(downloads.getRequest(i)).getDestination());
        }
    }

    /**
     * setup() runs the activity through create, start and resume and makes it visible. The named
     * class must extend Activity, or asSubclass throws.
     */
    private static Activity open(Intent intent) throws Exception {
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** Prints each view that is on screen, with its id and text. */
    private static void print(View view, String indent) {
        // Robolectric gives a WebView no size; other views off screen (the pager's next page) are left out.
        if (view.getVisibility() != View.VISIBLE || view.getWidth() > 0 && !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Views with no id (-1) print no name.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
                : view instanceof WebView ? " " + ((WebView) view).getUrl() : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        // The instanceof test in the condition makes the loop run zero times for a view that is
        // not a group; each level of depth adds two spaces of indent.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
