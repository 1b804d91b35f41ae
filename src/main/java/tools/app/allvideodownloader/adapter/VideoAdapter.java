/*
 * Binds VideoItem entries to rows that show a name and thumbnail and offer open, share and delete.
 * getView inflates a new row per call and starts a ThumbnailTask that decodes a frame on a worker
 * thread and posts it back to the UI thread. Taps and finished deletes go to the ItemListener; the
 * delete listeners reach videos and listener through package-private fields.
 */
package tools.app.allvideodownloader.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import java.io.File;
import java.util.ArrayList;

import tools.app.allvideodownloader.R;
import tools.app.allvideodownloader.model.VideoItem;
import tools.app.allvideodownloader.share.AppStoreLinks;

public class VideoAdapter extends ArrayAdapter<VideoItem> {
	/**
	 * The constructor replaces this empty list with the caller's; ConfirmDeleteListener removes
	 * entries from it by position.
	 */
	ArrayList<VideoItem> videos = new ArrayList<>();
	private final Activity activity;
	private int layoutId;
	ItemListener listener;

	public VideoAdapter(Activity activity, ArrayList<VideoItem> videos,
						int columns, int layoutId, ItemListener listener) {
		super(activity, layoutId, videos);
		this.activity = activity;
		this.videos = videos;
		this.layoutId = layoutId;
		this.listener = listener;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		LayoutInflater inflater = activity.getLayoutInflater();
		// A new row on every call, with the recycled view ignored, so each thumbnail task writes
		// into an ImageView owned by this row only.
		View rowView = inflater.inflate(layoutId, null, true);

		ImageView thumb = (ImageView) rowView.findViewById(R.id.item_image);
		CardView cardview=rowView.findViewById(R.id.crd_Main);

		final TextView textView = (TextView) rowView
				.findViewById(R.id.itemTitle);
		textView.setText(videos.get(position).getName());
		try {
			// Any exception while starting the load is swallowed, so the row still shows, just
			// without an image.
			ThumbnailRequest thumbnailRequest = new ThumbnailRequest(thumb, videos.get(position).getPath());
			new ThumbnailTask().execute(thumbnailRequest);
		}catch (Exception e){}
		cardview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onItemClicked(position);
			}
		});
		ImageView delete = (ImageView) rowView.findViewById(R.id.delete);
		delete.setOnClickListener(new DeleteClickListener(this,position));
		ImageView share = (ImageView) rowView.findViewById(R.id.share);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("video/*");
				shareIntent.putExtra(Intent.EXTRA_TEXT, getContext().getResources().getString(R.string.app_name) + "\n" + AppStoreLinks.playStoreUrl);
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videos.get(position).getPath())));
				getContext().startActivity(Intent.createChooser(shareIntent, "Share Image using"));
			}
		});

		return rowView;
	}
	/**
	 * Implemented by the list screen: onItemClicked comes from a card tap, and onItemDeleted comes
	 * after ConfirmDeleteListener has removed the file and its entry.
	 */
	public interface ItemListener {
		void onItemDeleted(int index);
		void onItemClicked(int position);
	}

	private class ThumbnailRequest {
		public ImageView thumbView;
		public String path;

		public ThumbnailRequest(ImageView thumbView, String path) {
			this.thumbView = thumbView;
			this.path = path;
		}
	}

	private class ThumbnailTask extends AsyncTask<ThumbnailRequest, String, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(ThumbnailRequest... params) {
			final ThumbnailRequest request = params[0];
			// createVideoThumbnail returns null when the file can't be decoded, and that null then
			// clears the image view.
			final Bitmap thumb = ThumbnailUtils.createVideoThumbnail(request.path, MediaStore.Video.Thumbnails.MINI_KIND);
			// Views may only be touched on the UI thread; tasks started with execute run one at a
			// time on AsyncTask's serial executor.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					request.thumbView.setImageBitmap(thumb);
				}
			});
			return null;
		}
	}

	
}
