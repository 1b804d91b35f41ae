/*
 * Supplies a grid with one cell per entry in the icon list, each cell showing the icon and label
 * at the same index and, for some recognised labels, a site background colour. getView inflates or
 * reuses a grid_row view and looks up its child views into the shared static GridRowViews holder.
 * It then picks a colour by comparing the label case-insensitively and binds the text and image.
 */
package tools.app.allvideodownloader.Activity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import tools.app.allvideodownloader.R;

public class SiteGridAdapter extends BaseAdapter {
    /**
     * Parallel to icons: index i of each list describes the same cell, so labels must have at
     * least as many entries as icons.
     */
    ArrayList<String> labels;
    ArrayList<Integer> icons;
    private Activity context;

    public SiteGridAdapter(Activity context,
                          ArrayList<Integer> icons,
                          ArrayList<String> labels) {
        this.context = context;
        this.icons = icons;
        this.labels = labels;
    }

    @Override
    public int getCount() {
        return icons.size();
    }

    @Override
    public Object getItem(int position) {
        return icons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every cell reports id 0, so ids cannot tell cells apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View grid;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        if (convertView == null) {

            grid = inflater.inflate(R.layout.grid_row, null);

        } else {

            grid = convertView;
        }
        GridRowViews.text = grid.findViewById(R.id.gridrtext1);
        // Each label check runs on its own. A label matching none of them leaves the background as
        // it was, which for a reused convertView is whatever its last binding set. Tune PK shares
        // the dailymotion colour.
        LinearLayout ll=grid.findViewById(R.id.ssid);
        if (labels.get(position).equalsIgnoreCase("instagram")) {
            ll.setBackgroundResource(R.color.insta );
        }
        if (labels.get(position).equalsIgnoreCase("facebook")) {
            ll.setBackgroundResource(R.color.facebook );
        }
        if (labels.get(position).equalsIgnoreCase("vimeo")) {
            ll.setBackgroundResource(R.color.vimeo );
        }
        if (labels.get(position).equalsIgnoreCase("dailymotion")) {
            ll.setBackgroundResource(R.color.dailymotion );
        }
        if (labels.get(position).equalsIgnoreCase("vine")) {
            ll.setBackgroundResource(R.color.vine );
        }
        if (labels.get(position).equalsIgnoreCase("Tune PK")) {
            ll.setBackgroundResource(R.color.dailymotion );
        }
        if (labels.get(position).equalsIgnoreCase("Download")) {
            ll.setBackgroundResource(R.color.mrpopat );
        }
        if (labels.get(position).equalsIgnoreCase("dailytube")) {
            ll.setBackgroundResource(R.color.dailytube);
        }

        GridRowViews.image = grid.findViewById(R.id.gridrimage);


        GridRowViews.text.setText(labels.get(position));

        GridRowViews.image.setImageResource(icons.get(position));
        return grid;
    }

    /**
     * Its fields are static, so each getView call overwrites them and they hold only the views of
     * the most recently bound cell.
     */
    public static class GridRowViews {
        public static ImageView image;
        public static TextView text;
    }

}
