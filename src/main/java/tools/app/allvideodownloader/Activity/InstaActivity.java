/*
 * Shows Instagram in a WebView and lets a floating button send the video of the current post page
 * to the system download queue. On a post URL the button shows a spinner and calls fetchVideo. A
 * worker thread then scrapes the page's og:video and og:title meta tags and sends a HEAD request
 * to the video URL for its size. It posts back to the main thread through handler, which shows a
 * dialog with title, size and a download button. Other pages get a tutorial image instead.
 * pageUrl, videoUrl, videoTitle, fileSize and hasError carry data from the button to the thread
 * and back to the dialog. The web client dismisses and replaces the shared progressDialog on every
 * page start and clears it when a page finishes.
 */
package tools.app.allvideodownloader.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

import tools.app.allvideodownloader.R;

public class InstaActivity extends AppCompatActivity {
    ProgressDialog progressDialog;
    WebView webView;
    FloatingActionButton fab;
    String pageUrl = "";
    /**
     * Size in megabytes as formatted text, shown with an "MB" suffix. fetchFileSize overwrites it
     * on each fetch.
     */
    String fileSize = "1.0";
    /**
     * Set by the worker thread when scraping fails. The main-thread Runnable resets it after
     * showing the error, so the next fetch starts clean.
     */
    private boolean hasError = false;
    String videoUrl = "";
    /**
     * Created while the activity is constructed on the main thread, so Runnables posted to it run
     * on the main thread.
     */
    private Handler handler = new Handler();
    String videoTitle = "";
    String mediaId;

    /**
     * Hands the URL to the system DownloadManager, which downloads it into the public Downloads
     * folder under name. The notification stays after completion, and the media scanner is allowed
     * to index the result.
     */
    @SuppressLint("NewApi")
    private void enqueueDownload(String url, String title,
                                 String name) {
        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(url));
        request.setTitle(title);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        request.setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS, name);

        DownloadManager manager = (DownloadManager) this
                .getSystemService(Context.DOWNLOAD_SERVICE);

        // enqueue returns straight away. The returned download id is not kept, so this activity
        // does not follow the download.
        manager.enqueue(request);
    }

    /**
     * Starts one worker thread per call. The thread reads pageUrl and writes videoUrl, videoTitle,
     * fileSize and hasError, and all UI work happens in the Runnable it posts to handler
     * afterwards.
     */
    public void fetchVideo() {
        try {

            // The fetch's own spinner: a page load puts another one in the field meanwhile.
            final ProgressDialog spinner = progressDialog;
            Thread thread1 = new Thread() {

                // Any failure, such as no network or a missing meta tag, sets hasError, and the
                // Runnable shows an error instead of the dialog.
                public void parsePage() {
                    try {
                        Document doc = Jsoup.connect(pageUrl).get();

                        // first() gives null when the page has no such tag, so attr throws and the
                        // catch sets hasError. videoUrl then keeps its value from the previous
                        // fetch.
                        videoUrl =  doc.select("meta[property=og:video]").first().attr("content");
                        videoTitle =  doc.select("meta[property=og:title]").first().attr("content");

                    } catch (Exception e) {
                        hasError = true;
                    }
                }

                @Override
                public void run() {
                    // Once the fetch is under way, Back can no longer dismiss this spinner.
                    spinner.setCancelable(false);
                    parsePage();
                    // Only a malformed URL is caught here. fetchFileSize handles its own errors by
                    // returning "1". It runs here, as the main thread may not use the network.
                    try {
                        fileSize = fetchFileSize(new URL(videoUrl));


                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }

                    // Moves result handling onto the main thread, where the dialogs and toasts are
                    // created.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Only a scrape failure reaches this branch. The size lookup never
                            // sets hasError.
                            if (hasError) {
                                spinner.dismiss();
                                hasError = false;
                                Toast.makeText(getApplicationContext(),
                                        "Check your Internet connection",
                                        Toast.LENGTH_LONG).show();

                            } else {
                                spinner.dismiss();


                                try {
                                    final Dialog dialog = new Dialog(
                                            InstaActivity.this);
                                    dialog.getWindow().setBackgroundDrawable(
                                            new ColorDrawable(
                                                    Color.TRANSPARENT));
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setCancelable(true);
                                    dialog.setContentView(R.layout.delayytime_pop);

                                    final Button down =  dialog.findViewById(
                                            R.id.instadown);
                                    final TextView size =  dialog.findViewById(R.id.instasize);
                                    TextView title =  dialog.findViewById(R.id.instatitle);

                                    title.setText(videoTitle);
                                    // Each whitespace character in the title becomes an
                                    // underscore, so the title "My clip 1" gives "My_clip_1.mp4".
                                    final String fileName = TextUtils.join("_", videoTitle.split("\\s")) + ".mp4";
                                    size.setText(fileSize + "MB");
                                    down.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            String safeName = "";
                                            try {
                                                // Removes the characters \ / : * ? " < > | from the
                                                // name, so "a/b:c.mp4" becomes "abc.mp4".
                                                safeName = fileName.replaceAll("[\\\\/:*?\"<>|]", "");

                                            } catch (final Exception e) {

                                            }
                                            enqueueDownload(videoUrl,
                                                    videoTitle, safeName);
                                            dialog.dismiss();
                                            Toast.makeText(
                                                    getApplicationContext(),
                                                    "download added",
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    });
                                    dialog.show();

                                } catch (Exception e) {
                                    Toast.makeText(InstaActivity.this,
                                            "could not fetch data of this video",
                                            Toast.LENGTH_LONG).show();
                                }

                            }
                        }
                    });
                }

            };

            thread1.start();


        } catch (Exception e) {

        }

    }

    /**
     * Sends a HEAD request and converts the reported Content-Length from bytes to megabytes, with
     * at most two decimals. Any exception makes it return "1".
     */
    String fetchFileSize(URL url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("HEAD");
            // Sends the request. For an HTTP error status it throws, so the method returns "1".
            conn.getInputStream();
            int size = conn.getContentLength();
            DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(2);
            // Example: 3,670,016 bytes / 1,048,576 = 3.5, which formats as "3.5".
            float value = ((float) size) / (1024 * 1024);
            return df.format(value);
        } catch (Exception e) {
            return "1";
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Shows a spinner straight away for the first page load, then opens Instagram in the WebView
     * with JavaScript enabled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insta);
        progressDialog = new ProgressDialog(InstaActivity.this);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Loading ...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setProgress(0);
        progressDialog.show();

        fab = findViewById(R.id.fab);
        webView = findViewById(R.id.webView1);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("http://www.instagram.com/");
        // With this client set, every page start dismisses the current spinner and shows a new
        // one.
        webView.setWebViewClient(new InstaWebClient());



        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the page the user has navigated to, not the start URL.
                pageUrl = webView.getUrl();

                // Only URLs containing "instagram.com/p" count as post pages. Any other page shows
                // the tutorial image.
                if  (pageUrl.contains("instagram.com/p")){

                    try {
                        URL url = new URL(pageUrl);
                        // Takes the value of the first query parameter, so "?a=x&b=y" gives "x".
                        // Without a query, getQuery is null, and the empty catch leaves mediaId
                        // unchanged.
                        String[] params = url.getQuery().split("&");

                        String[] firstParam = params[0].split("=");

                        mediaId = firstParam[1];


                    } catch (Exception e) {

                    }
                    // Replaces the field. fetchVideo keeps this dialog and its Runnable dismisses it.
                    progressDialog = new ProgressDialog(InstaActivity.this);
                    progressDialog.setCancelable(true);
                    progressDialog.setMessage("Loading ...");
                    progressDialog
                            .setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setProgress(0);
                    progressDialog.show();


                    fetchVideo();
                } else{
                    Dialog dialog = new Dialog(
                            InstaActivity.this);
                    dialog.getWindow().setBackgroundDrawable(
                            new ColorDrawable(Color.TRANSPARENT));
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(true);
                    dialog.setContentView(R.layout.tutorial_pop);
                    ImageView view =  dialog.findViewById(
                            R.id.tutimage);
                    view.setBackgroundResource(R.drawable.instatut);
                    dialog.show();
                }
            }
        });

    }

    /**
     * Keeps navigation inside the WebView and pairs each page load with a spinner held in
     * progressDialog.
     */
    public class InstaWebClient extends WebViewClient {

        /**
         * Each page start dismisses the spinner in the shared field and puts a new one there.
         */
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = new ProgressDialog(InstaActivity.this);
            progressDialog.setCancelable(true);
            progressDialog.show();

        }

        /**
         * Returning false lets the WebView load each link itself.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            try {

                // The field may already be null or dismissed, so both are checked first.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {

            } finally {
                // The field is cleared in finally, even if dismiss throws, so the next
                // onPageStarted has nothing left to dismiss.
                progressDialog = null;
            }
        }
    }
    /**
     * Back steps through the WebView history and closes the activity only when there is no history
     * left. Returning true consumes the key so the default Back handling does not also run. Other
     * keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                    return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

}
