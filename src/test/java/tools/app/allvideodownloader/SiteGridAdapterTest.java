/*
 * Checks with Robolectric that SiteGridAdapter builds a grid tile from two parallel lists, icon
 * resource ids and site labels, matched by position. Asking for position 1 must give the Vimeo
 * label, the vimeotut icon and the vimeo colour as the tile's background.
 */
package tools.app.allvideodownloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tools.app.allvideodownloader.Activity.SiteGridAdapter;

@RunWith(RobolectricTestRunner.class)
public class SiteGridAdapterTest {

    @Test
    public void tileShowsLabelIconAndSiteColour() {
        // A bare Activity serves only as the context the adapter inflates with and resolves
        // colours from; no screen of the app is started.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SiteGridAdapter adapter = new SiteGridAdapter(activity,
                new ArrayList<>(Arrays.asList(R.drawable.instatut, R.drawable.vimeotut)),
                new ArrayList<>(Arrays.asList("Instagram", "Vimeo")));

        // With a null convertView there is nothing to recycle, so the tile is built new from the
        // second entry of both lists.
        View tile = adapter.getView(1, null, null);
        assertEquals(2, adapter.getCount());
        assertEquals("Vimeo", ((TextView) tile.findViewById(R.id.gridrtext1)).getText().toString());
        // Robolectric records which resource a drawable was loaded from, which is how the icon is
        // matched without comparing bitmaps.
        assertEquals(R.drawable.vimeotut, shadowOf(((ImageView) tile.findViewById(R.id.gridrimage)).getDrawable()).getCreatedFromResId());
        // The cast requires the background to be a plain ColorDrawable; any other drawable fails
        // the test with a ClassCastException.
        assertEquals(activity.getColor(R.color.vimeo), ((ColorDrawable) tile.findViewById(R.id.ssid).getBackground()).getColor());
    }
}
