/*
 * Reuses the Instagram screen's WebView, button and fetch, changing only the start page and the
 * rule for when a page counts as a video. The click handler set here replaces the inherited one: a
 * matching page shows a spinner and then calls the inherited fetchVideo, and any other page shows
 * a tutorial dialog.
 */
package tools.app.allvideodownloader.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import tools.app.allvideodownloader.R;

/**
 * Facebook's mobile site in the Instagram screen. On a video page the fab fetches the page and
 * offers its og:video for download, as InstaActivity does for a post.
 */
public class FBdata extends InstaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView.loadUrl("https://m.facebook.com/");

        // A View keeps one click listener, so this one takes the place of any the parent set on
        // fab.
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pageUrl = webView.getUrl();

                // A video page's URL holds "/videos/" (a page's or person's video) or "/watch"
                // (the Watch player, "/watch/?v=<id>"). Any other page shows the tutorial.
                if (pageUrl.contains("/videos/") || pageUrl.contains("/watch")) {
                    // The spinner goes into the inherited progressDialog field before fetchVideo
                    // starts.
                    progressDialog = new ProgressDialog(FBdata.this);
                    progressDialog.setCancelable(true);
                    progressDialog.setMessage("Loading ...");
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setProgress(0);
                    progressDialog.show();

                    fetchVideo();
                } else {
                    // The tutorial here sets only the fbtut image, with no hint text.
                    Dialog dialog = new Dialog(FBdata.this);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(true);
                    dialog.setContentView(R.layout.tutorial_pop);
                    ImageView view = dialog.findViewById(R.id.tutimage);
                    view.setBackgroundResource(R.drawable.fbtut);
                    dialog.show();
                }
            }
        });
    }
}
