/*
 * Walks the user through a fixed set of intro pages in a ViewPager, with a row of dot indicators
 * and Skip/Next buttons, then opens Video_start and closes itself. onCreate fills the layouts
 * array before building the adapter, because the adapter's page count, the dot row and the
 * last-page check all read that array. The page-change listener redraws the dots and switches the
 * button state on each selection. next advances one page or, past the last one, opens Video_start,
 * and skip opens it at once.
 */
package tools.app.allvideodownloader.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import tools.app.allvideodownloader.R;

public class HowToUse extends AppCompatActivity {
    ViewPager pager;
    /**
     * Layout resource ids for the pages, in display order. Its length is the page count.
     */
    int[] layouts;
    LinearLayout dotsLayout;
    TextView[] dots;

    private Button skipButton;
    private Button nextButton;

    HowToUse.IntroAdapter introAdapter;
    /**
     * Only page selection matters here. The two scroll callbacks are left empty.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        public void onPageScrollStateChanged(int position) {
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
            HowToUse.this.updateDots(position);
            // On the last page (index 2 of the three layouts) Next reads "start" and Skip is
            // hidden. Any other page restores the Next label and shows Skip, so paging back from
            // the last page undoes the change.
            if (position == HowToUse.this.layouts.length - 1) {
                HowToUse.this.nextButton.setText("start");
                HowToUse.this.skipButton.setVisibility(View.GONE);
            } else {
                HowToUse.this.nextButton.setText(HowToUse.this.getString(R.string.next));
                HowToUse.this.skipButton.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Rebuilds the dot row from scratch on each call. It creates one large-text dot per page and
     * tints every dot with the inactive colour at index position, then recolours the dot at
     * position with the active colour. Both colour arrays are indexed by position, so each needs
     * at least as many entries as there are pages.
     */
    private void updateDots(int position) {
        int[] colorsInactive = this.getResources().getIntArray(R.array.dot_on_page_not_active);
        int[] colorsActive = this.getResources().getIntArray(R.array.dot_on_page_active);
        this.dots = new TextView[this.layouts.length];
        // Removing the old views first keeps exactly one dot per page, instead of the row growing
        // on every selection.
        this.dotsLayout.removeAllViews();

        for (int i = 0; i < this.dots.length; ++i) {
            this.dots[i] = new TextView(this);
            this.dots[i].setTextSize(40.0F);
            this.dots[i].setText(Html.fromHtml("."));
            this.dotsLayout.addView(this.dots[i]);
            this.dots[i].setTextColor(colorsInactive[position]);
        }

        // Guards against an empty layouts array, where there is no dot to highlight.
        if (this.dots.length > 0) {
            this.dots[position].setTextColor(colorsActive[position]);
        }

    }

    /**
     * Target page as an offset from the current one. next passes 1.
     */
    private int getNextItem(int diff) {
        return this.pager.getCurrentItem() + diff;
    }

    /**
     * finish takes the intro off the back stack, so Back from Video_start does not return here.
     */
    private void openVideoStart() {
        Intent intent = new Intent(this, Video_start.class);
        this.startActivity(intent);
        this.finish();
    }

    /**
     * From page 0, item is 1 and the pager moves. From page 2, item is 3, which is not below the
     * length 3, so Video_start opens instead.
     */
    public void next(View view) {
        int item = this.getNextItem(1);
        if (item < this.layouts.length) {
            this.pager.setCurrentItem(item);
        } else {
            this.openVideoStart();
        }

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_how_to_use);
        this.skipButton = this.findViewById(R.id.skip);
        this.nextButton = this.findViewById(R.id.next);
        this.pager = this.findViewById(R.id.view_pager);
        this.dotsLayout = this.findViewById(R.id.layoutBars);
        this.layouts = new int[]{R.layout.intro_screen1, R.layout.intro_screen2,R.layout.intro_screen3};
        this.introAdapter = new HowToUse.IntroAdapter();
        this.pager.setAdapter(this.introAdapter);
        this.pager.addOnPageChangeListener(this.pageChangeListener);
        // Draws the dots for page 0 up front, since the listener only fires on later selections.
        this.updateDots(0);
    }

    public void skip(View view) {
        this.openVideoStart();
    }

    /**
     * Inflates each page from layouts on demand and adds it to the pager's container. The inflated
     * View doubles as the page's key object.
     */
    public class IntroAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        public IntroAdapter() {
        }

        public Object instantiateItem(ViewGroup container, int position) {
            // The inflater is looked up again for every page that gets created.
            this.inflater = (LayoutInflater) HowToUse.this.getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = this.inflater.inflate(HowToUse.this.layouts[position], container, false);
            container.addView(view);
            return view;
        }

        public int getCount() {
            return HowToUse.this.layouts.length;
        }

        public boolean isViewFromObject(View view, Object object) {
            // A page matches its key only by identity, because instantiateItem returns the page
            // View itself.
            return view == object;
        }

        /**
         * Removes the view that instantiateItem added, once the pager drops that page.
         */
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }

}
