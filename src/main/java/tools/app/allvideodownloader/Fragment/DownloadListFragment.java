/*
 * Lists the .mp4 files that sit directly in the Download folder of external storage, and lets the
 * user open, share or delete them. onCreate wires the views and starts LoadVideosTask. The task
 * clears the static videos list on a worker thread and fills it through scanDownloadFolder,
 * scanDirectory and collectVideos. It then passes the list to showVideos on the UI thread, which
 * binds a VideoAdapter. The refresh button and each delete reported by the adapter run the same
 * task again, so the list is rebuilt from disk.
 */
package tools.app.allvideodownloader.Fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import tools.app.allvideodownloader.AdConfig;
import tools.app.allvideodownloader.R;
import tools.app.allvideodownloader.adapter.VideoAdapter;
import tools.app.allvideodownloader.model.VideoItem;

public class DownloadListFragment extends AppCompatActivity implements VideoAdapter.ItemListener {
    /**
     * This static list outlives the activity. The loader replaces it and fills it, showVideos
     * rebinds it, and click handling reads it by the row's position.
     */
    public static ArrayList<VideoItem> videos = new ArrayList<>();
    VideoAdapter adapter;
    LinearLayout loadingPanel;
    private ImageView noVideoImage;
    private AdView adView;

    private ListView listView;
    private ImageView refreshButton;
    /**
     * Folder last passed to scanDirectory; collectVideos cuts its path off each file path to get
     * the display name. It starts as the root and changes only when a scan finds a directory.
     */
    private File currentDir = new File("/");
    private int columns;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_downloaded_video);


        adView = new AdView(this, AdConfig.bannerPlacementId, AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();

        StrictMode.VmPolicy.Builder builder;
        builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        loadingPanel = findViewById(R.id.loadingPanel);
        listView = findViewById(R.id.list);
        refreshButton = findViewById(R.id.refreshButton);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadVideos();
            }
        });
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        noVideoImage = findViewById(R.id.novideoimage);
        Collections.reverse(videos);
        new LoadVideosTask().execute();
    }
    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
    @Override
    public void onItemDeleted(int position) {
        // The file and its entry are already gone, so running the loader again rebuilds the list
        // from what is left on disk.
        new LoadVideosTask().execute();
    }

    @Override
    public void onItemClicked(int position) {
        Log.v("path", videos.get(position).getPath());

        try {

                Intent intent = new Intent(Intent.ACTION_VIEW);

                // The type comes from the extension, e.g. "a.mp4" gives "mp4" and then
                // "video/mp4"; if no app can view it, startActivity throws and the catch only logs
                // it.
                File file = new File(String.valueOf(videos.get(position).getPath()));

                String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
                String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                intent.setDataAndType(Uri.fromFile(file), mimetype);
                startActivity(intent);

            }catch (Exception e){
                Log.e("error"," "+e.getMessage());
            }

    }

    /**
     * For a null or empty result the list stays hidden from onPreExecute and the no-video image
     * shows.
     */
    private void showVideos(ArrayList<VideoItem> allfiles) {


        if(allfiles==null || allfiles.size()==0) {
            loadingPanel.isShown();
            noVideoImage.setVisibility(View.VISIBLE);

        }else {
            videos = allfiles;
            adapter = new VideoAdapter(DownloadListFragment.this, videos, columns, R.layout.gridphoto, DownloadListFragment.this);
            if (listView != null) {
                noVideoImage.setVisibility(View.GONE);
                listView.setAdapter(adapter);
            }

            if (!videos.isEmpty()) {
                listView.setVisibility(View.VISIBLE);
                loadingPanel.setVisibility(View.GONE);
            }
        }

    }
    private class LoadVideosTask extends AsyncTask<Void, Void, ArrayList<VideoItem>> {
        @Override
        protected ArrayList<VideoItem> doInBackground(Void... params) {
            // A new list, so that each scan starts from nothing instead of appending, and the list
            // that the adapter and the delete dialog hold is not changed from this thread.
            videos = new ArrayList<>();
            scanDownloadFolder();
            return null;

        }

        @Override
        protected void onPostExecute(ArrayList<VideoItem> result) {
            super.onPostExecute(result);
            loadingPanel.setVisibility(View.GONE);
            showVideos(videos);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingPanel.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }
    /**
     * Creates the folder when it is missing, ignoring whether mkdirs succeeds, and lists it only
     * if it is then a directory. currentDir must be set before collectVideos, because names are
     * cut relative to it.
     */
    private void scanDirectory(File directory) {
        if (!directory.exists()){
            directory.mkdirs();
        }

        if (directory.isDirectory()) {
           currentDir = directory;
           collectVideos(directory.listFiles());
        }
    }
    private void scanDownloadFolder() {
        File filePath = new File(Environment.getExternalStorageDirectory() + "/Download/");

        scanDirectory(filePath);
    }
    /**
     * Not recursive: only the entries of the one listing are checked. A null listing, which
     * listFiles gives when the folder can't be read, adds nothing, as does an empty one.
     */
    private void collectVideos(File[] files) {
        if (files == null || files.length == 0)
            return;

        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The +1 skips the separator: for currentDir "/sdcard/Download" (16 chars) the cut starts
        // at 17, so "/sdcard/Download/a.mp4" is named "a.mp4".
        int currentDirLength = currentDir.getAbsolutePath().length() + 1;

        for (File file : files) {

            VideoItem video = new VideoItem();
            video.setName(file.getAbsolutePath().substring(currentDirLength,
                    file.getAbsolutePath().length()));
            video.setPath(file.getPath());

            // The match is case-sensitive, so "clip.MP4" is left out.
            if (file.getName().endsWith(".mp4")) {
                videos.add(video);
            }
        }
    }
    private void reloadVideos() {
        new LoadVideosTask().execute();
    }
}
