/*
 * Covers the intro pager. The launcher intent must resolve to HowToUse on its first page, and NEXT
 * must walk three pages and read "start" on the last. Both start and skip must open Video_start
 * and finish the intro.
 */
package tools.app.allvideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tools.app.allvideodownloader.Activity.HowToUse;
import tools.app.allvideodownloader.Activity.Video_start;

@RunWith(RobolectricTestRunner.class)
public class HowToUseTest {

    @Test
    public void launcherOpensOnFirstIntroPage() throws Exception {
        // The class comes from the manifest's launcher entry, so the test fails if another
        // activity becomes the launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("tools.app.allvideodownloader");
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertTrue(activity instanceof HowToUse);
        assertEquals(0, pager.getCurrentItem());
        // The pager's first child is the first page's TextView.
        assertEquals("Open a video site from the home screen", ((TextView) pager.getChildAt(0)).getText().toString());
        assertEquals("NEXT", ((Button) activity.findViewById(R.id.next)).getText().toString());
    }

    @Test
    public void nextPagesToStartThenOpensHome() {
        HowToUse intro = Robolectric.buildActivity(HowToUse.class).setup().get();
        Button next = intro.findViewById(R.id.next);
        // The colour arrays are indexed by page: on page 2 the current dot uses active[2] and the
        // others inactive[2].
        int[] active = intro.getResources().getIntArray(R.array.dot_on_page_active);
        int[] inactive = intro.getResources().getIntArray(R.array.dot_on_page_not_active);

        // Two presses move from page 0 to page 2, the last.
        next.performClick();
        next.performClick();
        assertEquals(2, ((ViewPager) intro.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals("start", next.getText().toString());
        // Skip is hidden on the last page, leaving start as the only way on.
        assertEquals(View.GONE, intro.findViewById(R.id.skip).getVisibility());
        LinearLayout dots = intro.findViewById(R.id.layoutBars);
        assertEquals(3, dots.getChildCount());
        assertEquals(inactive[2], ((TextView) dots.getChildAt(0)).getCurrentTextColor());
        assertEquals(active[2], ((TextView) dots.getChildAt(2)).getCurrentTextColor());

        // A third press, now on "start", opens the home screen.
        next.performClick();
        assertEquals(Video_start.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void skipOpensHomeFromFirstPage() {
        HowToUse intro = Robolectric.buildActivity(HowToUse.class).setup().get();
        // Skip leaves from the first page without walking the others.
        intro.findViewById(R.id.skip).performClick();
        assertEquals(Video_start.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }
}
