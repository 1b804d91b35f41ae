/*
 * Shows tune.pk in a WebView and lets a floating button list the download qualities of the current
 * video page and queue one with the system DownloadManager. fetchVideo's worker thread clears
 * three parallel lists and fetches the page with Jsoup. It cuts out the JSON array that follows
 * the "sources" marker, and for each entry records its file URL, its label and a size read by
 * connecting to the file. Back on the main thread through handler, a dialog lists the labels with
 * their sizes, and tapping a row downloads the fileUrls entry at the same position. The lists must
 * keep the same length and order, since one position selects both the URL and the label. The web
 * client replaces the shared progressDialog on every page start and dismisses it on page finish.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

import tools.app.allvideodownloader.R;
import tools.app.allvideodownloader.adapter.VideoInfoAdapter;

public class TuneActivity extends AppCompatActivity {
    ProgressDialog progressDialog;
    WebView webView;
    FloatingActionButton fab;
    private boolean hasError = false;
    private Handler handler = new Handler();
    /**
     * These lists are parallel, filled in the same loop step, so index i in each describes the
     * same source. onCreate creates them, so fetchVideo must not run before it.
     */
    ArrayList<String> sizes;
    ArrayList<String> labels;
    ArrayList<String> fileUrls;
    /**
     * Filled from the WebView's page title when the picker dialog opens.
     */
    String videoTitle = "";
    String pageUrl = "";


    /**
     * Queues the URL with the system DownloadManager, saved as videoName in the public Downloads
     * folder, with title as the download's label and a notification that stays after completion.
     */
    @SuppressLint("NewApi")
    private void enqueueDownload(String url, String title,
                                String videoName) {
        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(url));
        request.setTitle(title);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        request.setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS, videoName);
        DownloadManager manager = (DownloadManager) this
                .getSystemService(Context.DOWNLOAD_SERVICE);

        manager.enqueue(request);
    }

    /**
     * Chooses the unit from the base-1024 logarithm and prints at most one decimal. For 1,536
     * bytes, log1024 is about 1.06, so digitGroups is 1 and the result is "1.5 kB". Zero and
     * negative sizes, such as -1 for an unknown Content-Length, return "0".
     */
    public static String formatFileSize(long size) {

        if (size <= 0) return "0";

        // Sizes here come from an int Content-Length, so they stay below 2 GB and digitGroups is
        // at most 3 (GB).
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));


        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + new String[]{"B", "kB", "MB", "GB", "TB"}[digitGroups];

    }





    /**
     * Starts one worker thread per call. The thread refills the lists, and the Runnable it posts
     * builds the quality picker from them on the main thread.
     */
    public void fetchVideo() {
        try {

            // The fetch's own spinner: a page load puts another one in the field meanwhile.
            final ProgressDialog spinner = progressDialog;
            Thread thread1 = new Thread() {

                public void parsePage() {
                    try {
                        // Clearing first keeps an earlier fetch's entries out of this one. If a
                        // fetch fails midway the lists stay partly filled, but the error path
                        // never shows them.
                        fileUrls.clear();
                        labels.clear();
                        sizes.clear();
                        // Jsoup gives up after 10 seconds, which ends in the catch and sets
                        // hasError.
                        Connection request=    Jsoup.connect(pageUrl);request.timeout(10*1000);
                        String response = String.valueOf(request.get());
                        // Split on the literal "sources", then cut at "configurations". Two
                        // characters are trimmed from each end to leave the JSON array: ":[...],"
                        // becomes "[...]". A missing marker throws and sets hasError.
                        String[] sourcesSplit=response.split("sources");
                        Log.v("Tune Data",sourcesSplit[1]);
                        String [] configurationsSplit =sourcesSplit[1].split("configurations");
                        Log.v("Tune Data11",configurationsSplit[0].substring(2,configurationsSplit[0].length()-2));
                        JSONArray videoResponseArray=new JSONArray(configurationsSplit[0].substring(2,configurationsSplit[0].length()-2));
                        // Adds one entry per JSON object, and each object needs string fields
                        // "label" and "file". A missing field throws and ends the whole parse with
                        // hasError set.
                        for (int i=0;i<videoResponseArray.length();i++){
                            JSONObject jsonObject=videoResponseArray.getJSONObject(i);
                            Log.v("label",jsonObject.getString("label"));
                            Log.v("file",jsonObject.getString("file"));
                            // Each source is connected only to read its Content-Length. A failure
                            // aborts the loop and sets hasError.
                            URL url = new URL(jsonObject.getString("file"));
                            URLConnection conn = url.openConnection();
                            conn.connect();
                            fileUrls.add(jsonObject.getString("file"));
                            labels.add(jsonObject.getString("label"));
                            // getContentLength is -1 when the server sends no length, and
                            // formatFileSize shows that as "0".
                            sizes.add(formatFileSize(conn.getContentLength()));
                            ((HttpURLConnection) conn).disconnect();

                        }


                    }catch (Exception e){
                        e.printStackTrace();
                        hasError = true;
                    }

                }

                @Override
                public void run() {
                    // While the fetch runs, Back no longer dismisses this spinner.
                    spinner.setCancelable(false);
                    parsePage();

                    // Hands the outcome to the main thread, where the dialog and toasts are
                    // created.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Resetting the flag lets the next fetch start clean.
                            if (hasError) {
                                spinner.dismiss();
                                hasError = false;
                                Toast.makeText(getApplicationContext(),
                                        "could not fetch data of this video",
                                        Toast.LENGTH_LONG).show();

                            } else {
                                spinner.dismiss();


                                try {
                                    final Dialog dialog = new Dialog(
                                            TuneActivity.this);
                                    dialog.getWindow().setBackgroundDrawable(
                                            new ColorDrawable(
                                                    Color.TRANSPARENT));
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setCancelable(true);
                                    dialog.setContentView(R.layout.demolayout);

                                    // The title comes from the WebView's current page title, not
                                    // from the scraped HTML.
                                    videoTitle = webView.getTitle();
                                    ((TextView)dialog.findViewById(R.id.instatitle1)).setText(videoTitle);
                                    // The single size field is hidden, and each quality's size is
                                    // passed to the list adapter instead.
                                    dialog.findViewById(R.id.instasize1).setVisibility(View.GONE);
                                    final String title = videoTitle;
                                    // Each whitespace character becomes an underscore, so "Song
                                    // Title HD" gives "Song_Title_HD".
                                    final String videoName = TextUtils.join("_", title.split("\\s"));
                                    ListView listView =  dialog.findViewById(R.id.mainListView);

                                    // labels and sizes share fileUrls' order, so a row position
                                    // indexes all three lists.
                                    VideoInfoAdapter listAdapter = new VideoInfoAdapter(TuneActivity.this, labels,sizes);

                                    listView.setAdapter( listAdapter );
                                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                                            dialog.dismiss();
                                            // The row position picks both URL and label. Forbidden
                                            // file-name characters are stripped from the title
                                            // only, then the label is appended: title "My clip"
                                            // with label "720p" gives "My_clip720p.mp4".
                                            enqueueDownload(fileUrls.get(position), title, videoName.replaceAll("[\\\\/:*?\"<>|]", "")+labels.get(position)+".mp4");

                                            Toast.makeText(TuneActivity.this, "download added",
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    });
                                    dialog.show();

                                } catch (Exception e) {
                                    Toast.makeText(TuneActivity.this,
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
     * Creates the three lists before the button can start a fetch, then loads the site's home page
     * with JavaScript enabled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tune);
        labels=new ArrayList<>();
        fileUrls=new ArrayList<>();
        sizes=new ArrayList<>();
        fab = findViewById(R.id.fab);
        webView = findViewById(R.id.webView1);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://tune.pk/");
        webView.setWebViewClient(new TuneWebClient());



        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pageUrl=webView.getUrl();
                // Only the exact home page URL is rejected. Any other URL is fetched and parsed.
                if  (pageUrl.equals("https://tune.pk/")){
                    Toast.makeText(TuneActivity.this,
                            "please open video page",
                            Toast.LENGTH_LONG).show();
                } else{
                    progressDialog = new ProgressDialog(TuneActivity.this);
                    progressDialog.setCancelable(true);
                    progressDialog.setMessage("Loading ...");
                    progressDialog
                            .setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setProgress(0);
                    progressDialog.show();


                    fetchVideo();
                }



            }
        });

    }

    /**
     * Keeps navigation inside the WebView and shows a spinner for each page load.
     */
    public class TuneWebClient extends WebViewClient {

        /**
         * Dismisses the spinner in the shared field and replaces it on each page start, including
         * while a fetch spinner is showing.
         */
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Log.v("url",webView.getUrl());
            progressDialog = new ProgressDialog(TuneActivity.this);
            progressDialog.setCancelable(true);
            progressDialog.setMessage("Loading ...");
            progressDialog
                    .setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setProgress(0);
            progressDialog.show();

        }

        /**
         * false keeps every link loading inside this WebView.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Dismisses whichever spinner the field holds when the load ends. The field itself is
            // not cleared.
            progressDialog.dismiss();
            Log.v("url11",webView.getUrl());
        }
    }
    /**
     * Back goes to the previous page while the WebView has history, and otherwise closes the
     * activity. The key is consumed in both cases.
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
