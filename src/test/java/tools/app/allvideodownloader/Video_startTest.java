/*
 * Opens the home screen under Robolectric and checks that a banner AdView sits first in its ad
 * container. It then clicks each tile in turn and checks which screen class the click starts. The
 * tiles and screens arrays are parallel, so tile i must start screens[i].
 */
package tools.app.allvideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tools.app.allvideodownloader.Activity.DaillyActivity;
import tools.app.allvideodownloader.Activity.FBdata;
import tools.app.allvideodownloader.Activity.HowToUse;
import tools.app.allvideodownloader.Activity.InstaActivity;
import tools.app.allvideodownloader.Activity.TuneActivity;
import tools.app.allvideodownloader.Activity.Video_start;
import tools.app.allvideodownloader.Activity.VimActivity;
import tools.app.allvideodownloader.Fragment.DownloadListFragment;

@RunWith(RobolectricTestRunner.class)
public class Video_startTest {

    @Test
    public void eachTileOpensItsScreen() {
        Video_start home = Robolectric.buildActivity(Video_start.class).setup().get();
        // Only the class of the first child is checked; a banner hidden with GONE still passes.
        assertTrue(((ViewGroup) home.findViewById(R.id.ll_ad_container)).getChildAt(0) instanceof AdView);

        int[] tiles = {R.id.main_fb, R.id.main_insta, R.id.main_dailymotion, R.id.main_vimeo,
                R.id.main_tune, R.id.main_allvideo, R.id.help};
        Class<?>[] screens = {FBdata.class, InstaActivity.class, DaillyActivity.class, VimActivity.class,
                TuneActivity.class, DownloadListFragment.class, HowToUse.class};
        // Adding a tile means adding its id and its expected class at the same index in both
        // arrays.
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            // Taking the next started intent also removes it, so each click is checked against its
            // own intent only. A tile that starts nothing yields null here and fails the test.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
