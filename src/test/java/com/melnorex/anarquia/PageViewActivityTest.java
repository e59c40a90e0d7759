/*
 * Drives PageViewActivity on an edition opened from the home screen. It covers page turning with
 * both arrow images and side strips, the end panel and its three actions, state kept across
 * recreation, interstitial ad pacing counted from log lines, the double tap into panels, and
 * closing when the Intent has no edition.
 */
package com.melnorex.anarquia;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.melnorex.anarquia.activities.PageViewActivity;
import com.melnorex.anarquia.activities.QuadroActivity;
import com.melnorex.anarquia.bo.EdicaoBO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PageViewActivityTest extends ServedComics {

    /**
     * Serves a one-edition list of the given page count and opens it through a home screen tap, so
     * the Intent carries the same EdicaoBO that HomeActivity sends.
     */
    private ActivityController<PageViewActivity> reader(int pages) throws Exception {
        serve("edicoes_en.snp", "Book,book_," + pages + ",01/01/2016");
        return Robolectric.buildActivity(PageViewActivity.class, open(0)).setup();
    }

    private static String subtitle(PageViewActivity activity) {
        return activity.getSupportActionBar().getSubtitle().toString();
    }

    /**
     * Counts the InterstitialAd log lines that begin with the given text.
     */
    private static int logs(String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InterstitialAd")) {
            count += item.msg.startsWith(text) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void arrowsAndStripsTurnThePages() throws Exception {
        PageViewActivity activity = reader(3).get();
        assertEquals("Page 1 of 3", subtitle(activity));
        // On page 1 both previous controls are gone.
        assertEquals(View.GONE, visibility(activity, R.id.page_view_activity_previous_image));
        assertEquals(View.GONE, visibility(activity, R.id.page_view_activity_previous_view));

        click(activity, R.id.page_view_activity_next_image, 1);

        assertEquals("Page 2 of 3", subtitle(activity));
        // The view's centre falls on the page's 20x20 middle square, so pageColour(2) proves page
        // 2 is drawn.
        assertEquals(pageColour(2), shownColour(activity.findViewById(R.id.page_view_activity_image)));
        assertEquals(View.VISIBLE, visibility(activity, R.id.page_view_activity_previous_image));
        assertEquals(View.VISIBLE, visibility(activity, R.id.page_view_activity_previous_view));

        // The strips and the arrow images move pages the same way.
        click(activity, R.id.page_view_activity_next_view, 1);
        assertEquals("Page 3 of 3", subtitle(activity));
        click(activity, R.id.page_view_activity_previous_view, 1);
        assertEquals("Page 2 of 3", subtitle(activity));
        click(activity, R.id.page_view_activity_previous_image, 1);

        assertEquals("Page 1 of 3", subtitle(activity));
        assertEquals(View.GONE, visibility(activity, R.id.page_view_activity_previous_image));
        assertEquals(View.GONE, visibility(activity, R.id.page_view_activity_previous_view));
    }

    @Test
    public void endPanelReadsAgainGoesBackOrCloses() throws Exception {
        PageViewActivity activity = reader(2).get();
        assertEquals(View.GONE, visibility(activity, R.id.page_view_activity_final));

        // Two nexts from page 1 of 2 pass the last page and show the end panel.
        click(activity, R.id.page_view_activity_next_view, 2);
        assertEquals(View.VISIBLE, visibility(activity, R.id.page_view_activity_final));
        // Read again hides the panel and returns to page 1 with previous hidden.
        click(activity, R.id.page_view_activity_read_again, 1);

        assertEquals(View.GONE, visibility(activity, R.id.page_view_activity_final));
        assertEquals("Page 1 of 2", subtitle(activity));
        assertEquals(View.GONE, visibility(activity, R.id.page_view_activity_previous_view));

        click(activity, R.id.page_view_activity_next_view, 2);
        // Back hides the end panel, and one previous then lands on the last page, so the panel
        // counts as a step after page 2.
        click(activity, R.id.page_view_activity_back, 1);
        assertEquals(View.GONE, visibility(activity, R.id.page_view_activity_final));
        click(activity, R.id.page_view_activity_previous_view, 1);
        assertEquals("Page 2 of 2", subtitle(activity));

        // The main menu button finishes the activity. A fresh instance then shows that Up
        // (android.R.id.home) does the same.
        click(activity, R.id.page_view_activity_main_menu, 1);
        assertTrue(activity.isFinishing());

        PageViewActivity again = Robolectric.buildActivity(PageViewActivity.class, activity.getIntent()).setup().get();
        shadowOf(again).clickMenuItem(android.R.id.home);
        assertTrue(again.isFinishing());
    }

    @Test
    public void pageAndEndPanelSurviveRecreation() throws Exception {
        ActivityController<PageViewActivity> reader = reader(2);
        click(reader.get(), R.id.page_view_activity_next_view, 1);

        // Recreation keeps the current page and the previous strip.
        reader.recreate();

        assertEquals("Page 2 of 2", subtitle(reader.get()));
        assertEquals(View.VISIBLE, visibility(reader.get(), R.id.page_view_activity_previous_view));

        click(reader.get(), R.id.page_view_activity_next_view, 1);
        // It also keeps an open end panel.
        reader.recreate();

        assertEquals(View.VISIBLE, visibility(reader.get(), R.id.page_view_activity_final));
    }

    @Test
    public void adsShowOnPages7And14And21() throws Exception {
        PageViewActivity activity = reader(21).get();
        // Opening the reader requests one ad.
        assertEquals(1, logs("ad requested"));

        click(activity, R.id.page_view_activity_next_view, 5);
        assertEquals(0, logs("ad shown"));
        // The sixth next reaches page 7, where the first ad shows.
        click(activity, R.id.page_view_activity_next_view, 1);

        assertEquals("Page 7 of 21", subtitle(activity));
        assertEquals(1, logs("ad shown"));
        // one request when the ad closes, one after it showed
        assertEquals(3, logs("ad requested"));

        // Fourteen more nexts reach page 21, passing pages 14 and 21, so 3 ads show. Each showing
        // adds 2 requests: 3 + 2*2 = 7.
        click(activity, R.id.page_view_activity_next_view, 14);

        assertEquals(3, logs("ad shown"));
        assertEquals(7, logs("ad requested"));
    }

    @Test
    public void doubleTapOpensThePanelsOfTheSameEdition() throws Exception {
        PageViewActivity activity = reader(1).get();

        // A double tap on the page opens QuadroActivity with the same edition as the "hq" extra.
        Intent intent = doubleTap(activity, R.id.page_view_activity_image);

        assertEquals(QuadroActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Book", ((EdicaoBO) intent.getSerializableExtra("hq")).Titulo);
    }

    @Test
    public void withoutAnEditionTheScreenClosesAtOnce() {
        // With no edition extra, setup already leaves the activity finishing.
        assertTrue(Robolectric.buildActivity(PageViewActivity.class).setup().get().isFinishing());
    }
}
