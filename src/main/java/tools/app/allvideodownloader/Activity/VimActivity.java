/*
 * Lets the user browse Vimeo in a WebView and download a video in a chosen quality. When the
 * floating button is pressed on a URL containing a digit, the click handler extracts the numeric
 * video id, builds the player config URL in configUrl and shows a spinner. fetchVideoInfo then
 * reads that config on a background thread into the shared title, URL, quality and size fields. A
 * handler post back on the main thread shows a list of qualities, and a tap hands the chosen
 * stream to the system DownloadManager. The WebView client shows and dismisses the same
 * progressDialog field around page loads.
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
import android.widget.ImageView;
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
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.app.allvideodownloader.R;
import tools.app.allvideodownloader.adapter.VideoInfoAdapter;

public class VimActivity extends AppCompatActivity {
    WebView webView;
    FloatingActionButton floatingButton;
    ProgressDialog progressDialog;
    /**
     * Set by the background fetch on failure and read, then reset, in the main-thread post, so it
     * does not carry over into the next fetch.
     */
    private boolean fetchFailed = false;
    String configUrl = "";
    /**
     * Created while the activity is constructed on the main thread, so its posts run on the UI
     * thread.
     */
    private Handler handler = new Handler();
    String responseBody = "";
    String videoTitle = "";
    String pageUrl = "";
    String videoId = "";
    /**
     * Filled in parallel by the fetch: index i of qualities and sizes describes the stream whose
     * URL is at index i of videoUrls, and the dialog maps a tapped row back through that index.
     */
    ArrayList<String> qualities, videoUrls, sizes;

    @SuppressLint({"NewApi"})
    void enqueueDownload(String url, String title, String fileName) {
        // The file lands in the public Downloads directory under fileName, and the title is what
        // the download notification shows.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
            // The notification stays visible after the download finishes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    /**
     * Picks the unit from floor(log base 1024 of size). For example, 1,572,864 gives index 2 and
     * formats as "1.5 MB". Zero or negative input, such as the -1 that getContentLength returns
     * when the length is unknown, gives "0".
     */
    public static String formatFileSize(long size) {
        if (size <= 0) {
            return "0";
        }
        // The cast truncates toward zero. Because size is at least 1 here, the index is never
        // negative.
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024.0d));
        // For 512 bytes the index is 0 and the result is "512 B". The pattern keeps at most one
        // decimal and adds grouping commas.
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024.0d, digitGroups)) + " " + new String[]{"B", "kB", "MB", "GB", "TB"}[digitGroups];
    }

    public void fetchVideoInfo() {
        try {
            // The fetch's own spinner: a page load puts another one in the field meanwhile.
            final ProgressDialog spinner = progressDialog;
            // The network work runs off the main thread, and results reach the UI only through
            // handler.post, which reads the fields this thread filled.
            new Thread() {
                // Reads the player config and collects the progressive stream URLs, qualities and sizes.
                public void fetchInBackground() {
                    try {
                        HttpClient httpClient = new DefaultHttpClient();
                        HttpGet httpGet = new HttpGet(configUrl);
                        HttpEntity entity = httpClient.execute(httpGet).getEntity();
                        responseBody = EntityUtils.toString(entity);
                        httpClient.getConnectionManager().shutdown();
                        JSONObject config = null;
                        JSONObject video = null;
                        // Each lookup catches only JSONException. A missing key leaves its
                        // variable null, and the next lookup on that null throws a
                        // NullPointerException that reaches the outer catch and marks the fetch
                        // failed. A missing title alone is tolerated: videoTitle stays empty.
                        try {
                            config = new JSONObject(responseBody);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            video = config.getJSONObject("video");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        videoTitle = "";
                        try {
                            videoTitle = video.getString("title");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONObject request = null;
                        try {
                            request = config.getJSONObject("request");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONObject files = null;
                        try {
                            files = request.getJSONObject("files");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONArray progressive = null;
                        try {
                            progressive = files.getJSONArray("progressive");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Cleared before filling so a second fetch replaces, rather than appends
                        // to, the previous video's streams.
                        videoUrls.clear();
                        qualities.clear();
                        sizes.clear();
                        // If files had no progressive array, progressive is still null and
                        // length() throws here, which the outer catch turns into a failed fetch.
                        for (int i = 0; i < progressive.length(); i++) {
                            try {
                                JSONObject stream = progressive.getJSONObject(i);
                                // The connection is opened only to read the stream's
                                // Content-Length for the size column. A failure on one entry moves
                                // on to the next entry.
                                URLConnection connection = new URL(stream.getString("url")).openConnection();
                                connection.connect();
                                videoUrls.add(stream.getString("url"));
                                qualities.add(stream.getString("quality"));
                                sizes.add(VimActivity.formatFileSize(connection.getContentLength()));
                                ((HttpURLConnection) connection).disconnect();
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                        // No response, or a config without the video's files.
                        fetchFailed = true;
                    }
                }

                public void run() {
                    // The spinner cannot be cancelled while the fetch runs, and the post dismisses
                    // it on both the failure and the success path.
                    spinner.setCancelable(false);
                    fetchInBackground();
                    handler.post(new Runnable() {
                        public void run() {
                            if (fetchFailed) {
                                spinner.dismiss();
                                fetchFailed = false;
                                Toast.makeText(getApplicationContext(), "Check your Internet connection", Toast.LENGTH_LONG).show();
                                return;
                            }
                            spinner.dismiss();
                            try {
                                final Dialog dialog = new Dialog(VimActivity.this);
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setCancelable(true);
                                dialog.setContentView(R.layout.demolayout);
                                TextView textView = dialog.findViewById(R.id.instatitle1);
                                // Size is hidden in this dialog; the sizes go to VideoInfoAdapter
                                // instead.
                                dialog.findViewById(R.id.instasize1).setVisibility(View.GONE);
                                textView.setText(videoTitle);
                                final String title = videoTitle;
                                // For a title "My first clip" this gives "My_first_clip". The
                                // download name then drops the characters \ / : * ? " < > | and
                                // appends the quality and .mp4, as in "My_first_clip720p.mp4" for
                                // a quality of 720p.
                                final String videoName = TextUtils.join("_", title.split("\\s"));
                                ListView listView = dialog.findViewById(R.id.mainListView);
                                listView.setAdapter(new VideoInfoAdapter(VimActivity.this, qualities, sizes));
                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        dialog.dismiss();
                                        enqueueDownload(videoUrls.get(position), title, videoName.replaceAll("[\\\\/:*?\"<>|]", "") + qualities.get(position) + ".mp4");
                                        Toast.makeText(VimActivity.this, "download added", Toast.LENGTH_LONG).show();
                                    }
                                });
                                dialog.show();
                            } catch (Exception e) {
                                Toast.makeText(VimActivity.this, "could not fetch data of this video", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }.start();
        } catch (Exception e) {
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_vim);
        this.qualities = new ArrayList<>();
        this.videoUrls = new ArrayList<>();
        this.sizes = new ArrayList<>();
        this.floatingButton = findViewById(R.id.fab);
        this.webView = findViewById(R.id.webView1);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.loadUrl("https://vimeo.com/");
        this.webView.setWebViewClient(new VimWebViewClient());
        this.floatingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                pageUrl = webView.getUrl();
                // Any URL containing a digit counts as a video page. Anything else gets the
                // tutorial dialog. The id is the last all-digit path segment, which a channel or
                // album page puts deeper than the first.
                if (Pattern.compile("(.)*(\\d)(.)*").matcher(webView.getUrl()).matches()) {
                    videoId = pageUrl.replaceFirst("^.*/(\\d+)([/?#].*)?$", "$1");
                    configUrl = "https://player.vimeo.com/video/" + videoId + "/config";
                    // Stored in progressDialog so that fetchVideoInfo can capture it as its
                    // spinner; it must be assigned before that call.
                    progressDialog = new ProgressDialog(VimActivity.this);
                    progressDialog.setCancelable(true);
                    progressDialog.setMessage("Loading ...");
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setProgress(0);
                    progressDialog.show();
                    fetchVideoInfo();
                    return;
                }
                // Pages without a digit in the URL, such as the home page, get the tutorial popup
                // instead of a fetch.
                final Dialog dialog = new Dialog(VimActivity.this);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.tutorial_pop);
                TextView pop_title = dialog.findViewById(R.id.tuttitle);
                ImageView pop_img = dialog.findViewById(R.id.tutimage);
                pop_img.setBackgroundResource(R.drawable.vimeotut);
                pop_title.setText("Click on video title to open video page and then press download button");
                dialog.show();
            }
        });
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a key-down of Back is handled here. Back steps through WebView history before
        // closing the screen.
        if (event.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            finish();
        }
        return true;
    }

    /**
     * Shows a spinner for every page load, dismissing the one before, and dismisses it when the
     * page finishes. It uses the same progressDialog field as the video fetch.
     */
    public class VimWebViewClient extends WebViewClient {
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.v("url11", VimActivity.this.webView.getUrl());
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            } finally {
                // Cleared in finally so that onPageStarted and the next click start from no
                // dialog, even if dismiss throws.
                progressDialog = null;
            }
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Dismissing the current dialog first, which may be the fetch's spinner, leaves only
            // the newly created one showing.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = new ProgressDialog(VimActivity.this);
            progressDialog.setCancelable(true);
            progressDialog.setMessage("Loading ...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setProgress(0);
            progressDialog.show();
            Log.v("url", VimActivity.this.webView.getUrl());
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every link itself, so navigation stays inside
            // this screen.
            return false;
        }
    }
}
