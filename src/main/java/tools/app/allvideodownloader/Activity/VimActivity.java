package tools.app.allvideodownloader.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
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
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.app.allvideodownloader.R;
import tools.app.allvideodownloader.adapter.VideoInfoAdapter;

/**
 * Browses Vimeo in a WebView. The button takes the video id from the current URL, reads that
 * video's player config and offers its progressive streams for download through DownloadManager.
 */
public class VimActivity extends AppCompatActivity {
    WebView webView;
    FloatingActionButton floatingButton;
    ProgressDialog progressDialog;
    private boolean fetchFailed = false;
    String configUrl = "";
    private Handler handler = new Handler();
    String responseBody = "";
    String videoTitle = "";
    String pageUrl = "";
    String videoId = "";
    ArrayList<String> qualities, videoUrls, sizes;

    /**
     * Parameters are the source URL, the notification title, and the file name inside the public
     * Downloads folder.
     */
    @SuppressLint({"NewApi"})
    void enqueueDownload(String str, String str2, String str3) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(str));
        request.setTitle(str2);
        if (Build.VERSION.SDK_INT >= 11) {
            request.allowScanningByMediaScanner();
            // 1 is VISIBILITY_VISIBLE_NOTIFY_COMPLETED, so the notification stays visible after
            // the download finishes.
            request.setNotificationVisibility(1);
        }
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, str3);
        ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    /**
     * Picks the unit from floor(log base 1024 of j). For example, 1,572,864 gives index 2 and
     * formats as "1.5 MB". Zero or negative input, such as the -1 that getContentLength returns
     * when the length is unknown, gives "0".
     */
    public static String formatFileSize(long j) {
        if (j <= 0) {
            return "0";
        }
        // The cast truncates toward zero. Because j is at least 1 here, the index is never
        // negative.
        int log10 = (int) (Math.log10((double) j) / Math.log10(1024.0d));
        return new DecimalFormat("#,##0.#").format(((double) j) / Math.pow(1024.0d, (double) log10)) + " " + new String[]{"B", "kB", "MB", "GB", "TB"}[log10];
    }

    /**
     * Network work runs on a plain thread. UI work is posted through handler, which was created
     * with the activity on the main thread.
     */
    public void fetchVideoInfo() {
        try {
            // The fetch's own spinner: a page load puts another one in the field meanwhile.
            final ProgressDialog spinner = progressDialog;
            new Thread() {
                // Reads the player config and collects the progressive stream URLs, qualities and sizes.
                public void fetchInBackground() {
                    try {
                        HttpClient defaultHttpClient = new DefaultHttpClient();
                        HttpGet httpGet = new HttpGet(configUrl);
                        new BasicResponseHandler();
                        HttpEntity entity = defaultHttpClient.execute(httpGet).getEntity();
                        responseBody = EntityUtils.toString(entity);
                        defaultHttpClient.getConnectionManager().shutdown();
                        JSONObject jSONObject = null;
                        JSONObject jSONObject2 = null;
                        try {
                            jSONObject = new JSONObject(responseBody);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            jSONObject2 = jSONObject.getJSONObject("video");
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                        videoTitle = "";
                        videoTitle = "";
                        try {
                            videoTitle = jSONObject2.getString("title");
                        } catch (JSONException e22) {
                            e22.printStackTrace();
                        }
                        JSONObject jSONObject3 = null;
                        try {
                            jSONObject3 = jSONObject.getJSONObject("request");
                        } catch (JSONException e222) {
                            e222.printStackTrace();
                        }
                        JSONObject jSONObject4 = null;
                        try {
                            jSONObject4 = jSONObject3.getJSONObject("files");
                        } catch (JSONException e2222) {
                            e2222.printStackTrace();
                        }
                        JSONArray jSONArray = null;
                        try {
                            jSONArray = jSONObject4.getJSONArray("progressive");
                        } catch (JSONException e22222) {
                            e22222.printStackTrace();
                        }
                        // These lists are cleared and filled on the worker thread and read later
                        // on the main thread.
                        videoUrls.clear();
                        qualities.clear();
                        sizes.clear();
                        for (int i = 0; i < jSONArray.length(); i++) {
                            try {
                                JSONObject jSONObject5 = jSONArray.getJSONObject(i);
                                // A connection is opened only to read each stream's
                                // Content-Length. All three adds come after connect, so a stream
                                // that cannot connect adds nothing.
                                URLConnection openConnection = new URL(jSONObject5.getString("url")).openConnection();
                                openConnection.connect();
                                videoUrls.add(jSONObject5.getString("url"));
                                qualities.add(jSONObject5.getString("quality"));
                                sizes.add(VimActivity.formatFileSize((long) openConnection.getContentLength()));
                                ((HttpURLConnection) openConnection).disconnect();
                            } catch (Exception e3) {
                            }
                        }
                    } catch (Exception e4) {
                        // No response, or a config without the video's files.
                        fetchFailed = true;
                    }
                }

                public void run() {
                    spinner.setCancelable(false);
                    fetchInBackground();
                    // Dialogs and toasts must be created on the main thread.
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
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                                // 1 is Window.FEATURE_NO_TITLE. ColorDrawable(0) gives a
                                // transparent window background.
                                dialog.requestWindowFeature(1);
                                dialog.setCancelable(true);
                                dialog.setContentView(R.layout.demolayout);
                                TextView textView = (TextView) dialog.findViewById(R.id.instatitle1);
                                ((TextView) dialog.findViewById(R.id.instasize1)).setVisibility(8);
                                textView.setText(videoTitle);
                                final String str = videoTitle;
                                final String join = TextUtils.join("_", str.split("\\s"));
                                ListView listView = (ListView) dialog.findViewById(R.id.mainListView);
                                listView.setAdapter(new VideoInfoAdapter(VimActivity.this, qualities, sizes));
                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                                        dialog.dismiss();
                                        enqueueDownload(videoUrls.get(i), str, join.replaceAll("[\\\\/:*?\"<>|]", "") + ((String) qualities.get(i)) + ".mp4");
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
        setContentView((int) R.layout.activity_vim);
        this.qualities = new ArrayList<>();
        this.videoUrls = new ArrayList<>();
        this.sizes = new ArrayList<>();
        this.floatingButton = (FloatingActionButton) findViewById(R.id.fab);
        this.webView = (WebView) findViewById(R.id.webView1);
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
                    progressDialog = new ProgressDialog(VimActivity.this);
                    progressDialog.setCancelable(true);
                    progressDialog.setMessage("Loading ...");
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setProgress(0);
                    progressDialog.show();
                    fetchVideoInfo();
                    return;
                }
                final Dialog dialog = new Dialog(VimActivity.this);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                dialog.requestWindowFeature(1);
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.tutorial_pop);
                TextView pop_title = (TextView) dialog.findViewById(R.id.tuttitle);
                ImageView pop_img = (ImageView) dialog.findViewById(R.id.tutimage);
                pop_img.setBackgroundResource(R.drawable.vimeotut);
                pop_title.setText("Click on video title to open video page and then press download button");
                dialog.show();
            }
        });
    }

    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Only a key-down of 4 (KEYCODE_BACK) is handled here. Back steps through WebView history
        // before closing the screen.
        if (keyEvent.getAction() != 0 || i != 4) {
            return super.onKeyDown(i, keyEvent);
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
        public void onPageFinished(WebView webView, String str) {
            super.onPageFinished(webView, str);
            Log.v("url11", VimActivity.this.webView.getUrl());
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            } finally {
                // Cleared even if dismiss throws, so the next onPageStarted always builds a fresh
                // dialog.
                progressDialog = null;
            }
        }

        public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
            super.onPageStarted(webView, str, bitmap);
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

        public boolean shouldOverrideUrlLoading(WebView webView, String str) {
            // Returning false keeps every navigation inside this WebView.
            return false;
        }
    }
}
