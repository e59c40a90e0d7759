/*
 * Drives QuadroActivity, the panel-by-panel reader, on two pages split into left and right halves.
 * It checks that only the panel's rectangle is shown, that next and previous cross page bounds,
 * and how the end panel behaves. Colours at the view's centre tell which half of which page is on
 * screen.
 */
package com.melnorex.anarquia;

import android.app.Activity;
import android.view.View;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.melnorex.anarquia.activities.PageViewActivity;
import com.melnorex.anarquia.activities.QuadroActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QuadroActivityTest extends ServedComics {

    /** Two pages of two panels, the left and the right half, opened by a double tap on the page. */
    private QuadroActivity panels() throws Exception {
        // The panel fields "2,0,0,40,60,40,0,80,60" give the panels (0,0,40,60) and (40,0,80,60).
        // They are used for both pages, giving 4 steps in all.
        serve("edicoes_en.snp", "Book,book_,2,01/01/2016,2,0,0,40,60,40,0,80,60");
        PageViewActivity page = Robolectric.buildActivity(PageViewActivity.class, open(0)).setup().get();
        return Robolectric.buildActivity(QuadroActivity.class, doubleTap(page, R.id.page_view_activity_image)).setup().get();
    }

    private static int shown(Activity activity) {
        return shownColour(activity.findViewById(R.id.page_view_activity_image));
    }

    @Test
    public void imageShowsThePanelOnly() throws Exception {
        QuadroActivity activity = panels();

        SubsamplingScaleImageView image = (SubsamplingScaleImageView) activity.findViewById(R.id.page_view_activity_image);
        // The image's source is 40x60, the panel, not the 80x60 page.
        assertEquals(40, image.getSWidth());
        assertEquals(60, image.getSHeight());
        assertEquals(leftColour(1), shown(activity));
        assertEquals("Page 1 of 2", activity.getSupportActionBar().getSubtitle().toString());
    }

    @Test
    public void nextAndPreviousCrossFromPageToPage() throws Exception {
        QuadroActivity activity = panels();

        // Next from the left panel moves to the right panel of the same page.
        click(activity, R.id.page_view_activity_next_view, 1);
        assertEquals(rightColour(1), shown(activity));
        assertEquals(View.VISIBLE, visibility(activity, R.id.page_view_activity_previous_view));
        // Next from page 1's last panel crosses to page 2's first panel and updates the subtitle.
        click(activity, R.id.page_view_activity_next_image, 1);

        assertEquals(leftColour(2), shown(activity));
        assertEquals("Page 2 of 2", activity.getSupportActionBar().getSubtitle().toString());

        click(activity, R.id.page_view_activity_previous_view, 1);
        assertEquals(rightColour(1), shown(activity));
        // Two presses from page 1's right panel end on the left panel. The second press, made at
        // the first panel, leaves it there.
        click(activity, R.id.page_view_activity_previous_image, 2);

        assertEquals(leftColour(1), shown(activity));
        assertEquals(View.GONE, visibility(activity, R.id.page_view_activity_previous_image));
        assertEquals(View.GONE, visibility(activity, R.id.page_view_activity_previous_view));
    }

    @Test
    public void endPanelAfterTheLastPanelOfTheLastPage() throws Exception {
        QuadroActivity activity = panels();

        // Three nexts reach the last panel, page 2's right half, and the fourth opens the end
        // panel.
        click(activity, R.id.page_view_activity_next_view, 3);
        assertEquals(View.GONE, visibility(activity, R.id.page_view_activity_final));
        click(activity, R.id.page_view_activity_next_view, 1);
        assertEquals(View.VISIBLE, visibility(activity, R.id.page_view_activity_final));
        click(activity, R.id.page_view_activity_read_again, 1);

        assertEquals(View.GONE, visibility(activity, R.id.page_view_activity_final));
        assertEquals(leftColour(1), shown(activity));
        assertEquals(View.GONE, visibility(activity, R.id.page_view_activity_previous_view));

        // Back hides the end panel, and one previous then shows the last panel, right(2).
        click(activity, R.id.page_view_activity_next_view, 4);
        click(activity, R.id.page_view_activity_back, 1);
        assertEquals(View.GONE, visibility(activity, R.id.page_view_activity_final));
        click(activity, R.id.page_view_activity_previous_view, 1);
        assertEquals(rightColour(2), shown(activity));

        // The main menu button finishes the activity, and on a fresh instance Up does the same.
        click(activity, R.id.page_view_activity_main_menu, 1);
        assertTrue(activity.isFinishing());

        QuadroActivity again = Robolectric.buildActivity(QuadroActivity.class, activity.getIntent()).setup().get();
        shadowOf(again).clickMenuItem(android.R.id.home);
        assertTrue(again.isFinishing());
    }
}
