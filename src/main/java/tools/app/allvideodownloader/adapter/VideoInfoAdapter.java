/*
 * Shows two parallel lists as rows: each title is "MP4 " plus a name, and each message is "Size "
 * plus the size at the same index.
 */
package tools.app.allvideodownloader.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import tools.app.allvideodownloader.R;

public class VideoInfoAdapter extends BaseAdapter {

	ArrayList<String> sizes = new ArrayList<>();
	ArrayList<String> names = new ArrayList<>();
	private Activity context;

	public VideoInfoAdapter(Activity context, ArrayList<String> names,
							ArrayList<String> sizes) {
		this.context = context;
		this.names = names;
		this.sizes = sizes;
	}

	@Override
	public int getCount() {
		// The count comes from names alone, so sizes needs at least as many entries or getView
		// throws IndexOutOfBoundsException.
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView;
		// Reuses a recycled row when one is offered and inflates list_row only otherwise; both
		// texts are set on every call, so nothing is left over from an earlier row.
		if (convertView == null) {
			rowView = inflater.inflate(R.layout.list_row, null);
		} else
			rowView = convertView;
		TextView txtmessage = rowView.findViewById(R.id.message);
		TextView txttitle = rowView.findViewById(R.id.receiver);
		txttitle.setText("MP4 " + names.get(position));
		txtmessage.setText("Size " + sizes.get(position));

		return rowView;
	}

}
