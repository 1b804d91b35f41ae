/*
 * Adds a Dailymotion path to the inherited video screen. The button handler checks the WebView's
 * URL, builds a metadata address from it into metadataUrl, shows a spinner and starts
 * fetchMetadata. That method reads the JSON on a new thread and refills the inherited videoUrls,
 * qualities and sizes lists in step. Back on the main thread it shows a list dialog whose rows
 * index into those three lists, and a tapped row goes to the inherited enqueueDownload. Pages
 * without a video id get a tutorial dialog instead.
 */
package tools.app.allvideodownloader.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;

import tools.app.allvideodownloader.R;
import tools.app.allvideodownloader.adapter.VideoInfoAdapter;

/**
 * Dailymotion in the Vimeo screen. On a /video/<id> page the button reads that video's metadata
 * from the page's own host and offers its MP4 qualities for download through DownloadManager.
 */
public class DaillyActivity extends VimActivity {
    /**
     * Written by the click handler just before fetchMetadata starts and read once by its thread;
     * empty until the first press on a video page.
     */
    String metadataUrl = "";

    /**
     * The metadata holds "title" and "qualities", which maps each quality to a list of
     * {type, url}. Only the "video/mp4" entries are listed, each with the size its server reports.
     */
    public void fetchMetadata() {
        // The fetch's own spinner: a page load puts another one in the field meanwhile.
        final ProgressDialog spinner = progressDialog;
        // The network calls run on a new thread, since Android forbids networking on the main
        // thread; every view change goes back through runOnUiThread.
        new Thread() {
            public void run() {
                try {
                    // ignoreContentType lets Jsoup return a JSON body, which it otherwise rejects
                    // as not HTML; a parse error or a missing "title" or "qualities" key ends in
                    // the catch below.
                    JSONObject metadata = new JSONObject(Jsoup.connect(metadataUrl).ignoreContentType(true).execute().body());
                    videoTitle = metadata.getString("title");
                    JSONObject streams = metadata.getJSONObject("qualities");
                    // The three lists are cleared together and appended together, so index i in
                    // each refers to the same stream; without the clear a second press would keep
                    // the last video's rows.
                    videoUrls.clear();
                    qualities.clear();
                    sizes.clear();
                    // One quality key may hold several streams; in the test, "auto" holds only an
                    // application/x-mpegURL entry and adds nothing, so "380" and "720" give two
                    // rows.
                    for (Iterator<String> keys = streams.keys(); keys.hasNext(); ) {
                        String quality = keys.next();
                        JSONArray list = streams.getJSONArray(quality);
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject stream = list.getJSONObject(i);
                            if (stream.getString("type").equals("video/mp4")) {
                                // Each kept stream costs one connection, opened only to read the
                                // length its response reports.
                                URLConnection connection = new URL(stream.getString("url")).openConnection();
                                connection.connect();
                                videoUrls.add(stream.getString("url"));
                                qualities.add(quality);
                                // getContentLength is -1 when no length is sent, which
                                // formatFileSize shows as "0"; a 2048-byte file shows as "2 kB".
                                sizes.add(formatFileSize(connection.getContentLength()));
                                ((HttpURLConnection) connection).disconnect();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure, network or JSON, dismisses the spinner and shows a toast, and
                    // no dialog follows.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            spinner.dismiss();
                            Toast.makeText(getApplicationContext(), "Check your Internet connection", Toast.LENGTH_LONG).show();
                        }
                    });
                    // Returning here keeps the success block below from running after a failure.
                    return;
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        spinner.dismiss();
                        // Built on the main thread only after the worker has filled the lists, so
                        // the adapter sees them complete.
                        final Dialog dialog = new Dialog(DaillyActivity.this);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setCancelable(true);
                        dialog.setContentView(R.layout.demolayout);
                        ((TextView) dialog.findViewById(R.id.instatitle1)).setText(videoTitle);
                        // The header size line is hidden because each row carries its own size
                        // from sizes.
                        dialog.findViewById(R.id.instasize1).setVisibility(View.GONE);
                        // Copied into finals so the row listener keeps this title even if a later
                        // fetch overwrites videoTitle.
                        final String title = videoTitle;
                        // Each whitespace character becomes an underscore: "Sea view" gives
                        // "Sea_view".
                        final String videoName = TextUtils.join("_", title.split("\\s"));
                        ListView listView = dialog.findViewById(R.id.mainListView);
                        listView.setAdapter(new VideoInfoAdapter(DaillyActivity.this, qualities, sizes));
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                dialog.dismiss();
                                // Characters not allowed in file names are dropped and the quality
                                // key appended: title "Sea view" with row "720" gives
                                // Sea_view720.mp4.
                                enqueueDownload(videoUrls.get(position), title, videoName.replaceAll("[\\\\/:*?\"<>|]", "") + qualities.get(position) + ".mp4");
                                Toast.makeText(DaillyActivity.this, "download added", Toast.LENGTH_LONG).show();
                            }
                        });
                        dialog.show();
                    }
                });
            }
        }.start();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.webView.loadUrl("https://www.dailymotion.com/");
        // This listener replaces any the parent set on floatingButton, since a View keeps one
        // click listener.
        this.floatingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                pageUrl = webView.getUrl();
                Matcher video = Pattern.compile("/video/([^/?#]+)").matcher(pageUrl);
                if (video.find()) {
                    Uri page = Uri.parse(pageUrl);
                    metadataUrl = page.getScheme() + "://" + page.getHost() + "/player/metadata/video/" + video.group(1);
                    // A fresh spinner per press is put in progressDialog before fetchMetadata,
                    // which keeps its own reference to it.
                    progressDialog = new ProgressDialog(DaillyActivity.this);
                    progressDialog.setCancelable(true);
                    progressDialog.setMessage("Loading ...");
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setProgress(0);
                    progressDialog.show();
                    // Started only after metadataUrl is set; the return skips the tutorial below.
                    fetchMetadata();
                    return;
                }
                Dialog dialog = new Dialog(DaillyActivity.this);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.tutorial_pop);
                ((ImageView) dialog.findViewById(R.id.tutimage)).setBackgroundResource(R.drawable.dailytut);
                ((TextView) dialog.findViewById(R.id.tuttitle)).setText("Open a video page and then press download button");
                dialog.show();
            }
        });
    }
}
