/*
 * Opens TutorialActivity from MainActivity's drawer entry, then pages with the arrow buttons from
 * the first page to the eighth and back. At each page it checks the pager position, which single
 * dot shows the on image, and that each arrow hides at its end. The home button finishes the
 * tutorial.
 */
package com.spark.tim.imistnew.tutorial;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.spark.tim.imistnew.MainActivity;
import com.spark.tim.imistnew.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    private static final int[] DOTS = {R.id.tutorial_p1_iv, R.id.tutorial_p2_iv, R.id.tutorial_p3_iv,
            R.id.tutorial_p4_iv, R.id.tutorial_p5_iv, R.id.tutorial_p6_iv, R.id.tutorial_p7_iv, R.id.tutorial_p8_iv};

    /** The dot that is on, or -1 if not exactly one. */
    private static int dotOn(TutorialActivity a) {
        int on = -1;
        for (int i = 0; i < DOTS.length; i++) {
            ImageView dot = a.findViewById(DOTS[i]);
            // The resource id the dot's drawable was created from tells the on image from the off
            // image.
            int res = shadowOf(dot.getDrawable()).getCreatedFromResId();
            if (res == R.mipmap.pager_point_on) {
                if (on != -1) return -1;
                on = i;
            } else if (res != R.mipmap.pager_point_off) {
                return -1;
            }
        }
        return on;
    }

    @Test
    public void drawerItemOpensTutorialWhoseArrowsPageThroughEightPages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.nav_tutorial_tv).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, started).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.tutorial_vp);
        View left = tutorial.findViewById(R.id.tutorial_left_ib);
        View right = tutorial.findViewById(R.id.tutorial_right_ib);

        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, dotOn(tutorial));
        assertEquals(View.INVISIBLE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());

        for (int page = 1; page < 8; page++) {
            right.performClick();
            assertEquals(page, pager.getCurrentItem());
            assertEquals(page, dotOn(tutorial));
            assertEquals(View.VISIBLE, left.getVisibility());
        }
        assertEquals(View.INVISIBLE, right.getVisibility());
        // Tapping the hidden right arrow on the last page leaves the pager on page 7.
        right.performClick();
        assertEquals(7, pager.getCurrentItem());

        for (int page = 6; page >= 0; page--) {
            left.performClick();
            assertEquals(page, pager.getCurrentItem());
            assertEquals(page, dotOn(tutorial));
            assertEquals(View.VISIBLE, right.getVisibility());
        }
        assertEquals(View.INVISIBLE, left.getVisibility());

        // The home button finishes the tutorial.
        tutorial.findViewById(R.id.tutorial_home_ib).performClick();
        assertTrue(tutorial.isFinishing());
    }
}
