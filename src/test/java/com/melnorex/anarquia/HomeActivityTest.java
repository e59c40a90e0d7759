/*
 * Drives HomeActivity through served edition lists. It covers the locale's choice of list, the
 * progress dialog, downloading every page once, the new mark, the grid and list toggle that
 * survives recreation, taps that open an edition, lifecycle logging, and a list that stops at a
 * bad page count. Most tests wait for the catalogue through home() and switch views with the
 * action bar item.
 */
package com.melnorex.anarquia;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnorex.anarquia.activities.HomeActivity;
import com.melnorex.anarquia.activities.PageViewActivity;
import com.melnorex.anarquia.bo.EdicaoBO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeActivityTest extends ServedComics {

    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    /**
     * The menu is found on the appcompat toolbar that serves as the action bar, which is where the
     * view type item lives.
     */
    private static MenuItem viewTypeItem(HomeActivity activity) {
        Toolbar toolbar = (Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        return toolbar.getMenu().findItem(R.id.home_view_type_menu);
    }

    @Test
    public void startShowsTheEnglishEditionsInTheGrid() throws Exception {
        // With the default English locale, edicoes_en.snp is read. The Portuguese list is served
        // as well, to show that it is ignored.
        serve("edicoes_en.snp", "First,first_,2,01/01/2016", "Second,second_,3,01/02/2016");
        serve("edicoes.snp", "Primeira,primeira_,1,01/01/2016");

        HomeActivity activity = home().get();

        // getCount counts the adapter's items, while getChildAt(1) reads the second laid-out cell.
        assertEquals(2, catalogue(activity).getCount());
        assertEquals("Second", text(catalogue(activity).getChildAt(1), R.id.hq_grid_view_item_name));
        // The pages text comes from the line's third field: 3 gives "3 pages".
        assertEquals("3 pages", text(catalogue(activity).getChildAt(1), R.id.hq_grid_view_item_pages));
    }

    @Test
    @Config(qualifiers = "pt-rBR")
    public void ptBrReadsThePortugueseList() throws Exception {
        serve("edicoes_en.snp", "First,first_,2,01/01/2016");
        // Under the pt-rBR qualifier, edicoes.snp is read instead of the English list.
        serve("edicoes.snp", "Primeira,primeira_,1,01/01/2016");

        View cell = catalogue(home().get()).getChildAt(0);

        assertEquals("Primeira", text(cell, R.id.hq_grid_view_item_name));
    }

    @Test
    public void catalogueDownloadsEveryPageOnceUnderTheProgressDialog() throws Exception {
        serve("edicoes_en.snp", "First,first_,2,01/01/2016", "Second,second_,1,01/02/2016");

        HomeActivity activity = home().get();

        // The first dialog shown is the progress dialog. It has already closed once loading ended.
        Dialog progress = ShadowDialog.getShownDialogs().get(0);
        assertTrue(progress instanceof ProgressDialog);
        assertFalse(progress.isShowing());
        // Every page of every edition is copied byte for byte into the files directory.
        for (String page : new String[] {"first_1.jpg", "first_2.jpg", "second_1.jpg"}) {
            assertArrayEquals(Files.readAllBytes(new File(served, page).toPath()),
                    Files.readAllBytes(new File(activity.getFilesDir(), page).toPath()));
        }
        List<String> requests = server.getRequests();
        for (String uri : requests) {
            // Each request, the list included, lies under FOLDER.
            assertTrue(uri, uri.startsWith(FOLDER));
        }
        View cell = catalogue(activity).getChildAt(0);
        ImageView cover = cell.findViewById(R.id.hq_grid_view_item_cover);
        // Pixel (10,30) lies in the left half (x < 40) of page 1, so the cover is the edition's
        // first page.
        assertEquals(leftColour(1), ((BitmapDrawable) cover.getDrawable()).getBitmap().getPixel(10, 30));
        // Page 1 is 80x60, so CoverImageView makes the height width*60/80. A 400-wide cover is 300
        // tall.
        assertEquals(cover.getWidth() * 60 / 80, cover.getHeight());
        assertEquals("2 pages", text(cell, R.id.hq_grid_view_item_pages));
        assertEquals(View.VISIBLE, cell.findViewById(R.id.novo).getVisibility());

        // A second load asks for the list alone, and the editions are no longer new.
        HomeActivity again = home().get();

        // A second load makes exactly one more request, for the list, because pages already on
        // disk are not fetched again.
        assertEquals(requests.size() + 1, server.getRequests().size());
        assertEquals(View.INVISIBLE, catalogue(again).getChildAt(0).findViewById(R.id.novo).getVisibility());
    }

    @Test
    public void aPageWhoseDownloadBreaksIsFetchedAgainOnTheNextLoad() throws Exception {
        serve("edicoes_en.snp", "First,first_,2,01/01/2016");
        // First's page 2 is cut off halfway during the grid's load.
        dropHalfwayThrough("first_2.jpg");
        ActivityController<HomeActivity> home = home();
        File page = new File(home.get().getFilesDir(), "first_2.jpg");

        assertFalse(page.exists());

        // The list view's load drops it the same way.
        shadowOf(home.get()).clickMenuItem(R.id.home_view_type_menu);
        // The list view runs its own load, so the wait is for a ListView holding the one row.
        waitFor(() -> (catalogue(home.get()) instanceof ListView) && (catalogue(home.get()).getChildCount() == 1));

        assertFalse(page.exists());

        // With the whole-file proxy back, a fresh load fetches the dropped page in full.
        server.useAsProxy();
        home();

        assertArrayEquals(Files.readAllBytes(new File(served, "first_2.jpg").toPath()), Files.readAllBytes(page.toPath()));
    }

    @Test
    public void withNoNetworkTheProgressDialogClosesInGridAndList() throws Exception {
        // With no active network, each load must still close its dialog.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(home.get()).clickMenuItem(R.id.home_view_type_menu);
        shadowOf(Looper.getMainLooper()).idle();

        // Two dialogs were shown, one for the grid's load and one for the list's, and neither sent
        // a request.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(server.getRequests().isEmpty());
    }

    @Test
    public void actionBarItemTogglesGridAndListAndTheChoiceSurvivesRecreation() throws Exception {
        serve("edicoes_en.snp", "First,first_,1,01/01/2016", "Second,second_,1,01/02/2016");
        ActivityController<HomeActivity> home = home();
        // The item names the view it switches to, so in grid mode it reads "List view".
        assertEquals("List view", viewTypeItem(home.get()).getTitle().toString());

        shadowOf(home.get()).clickMenuItem(R.id.home_view_type_menu);
        waitFor(() -> (catalogue(home.get()) instanceof ListView) && (catalogue(home.get()).getChildCount() == 2));

        assertEquals("Second", text(catalogue(home.get()).getChildAt(1), R.id.hq_list_view_item_name));
        assertEquals("1 pages", text(catalogue(home.get()).getChildAt(1), R.id.hq_list_view_item_pages));
        MenuItem item = viewTypeItem(home.get());
        assertEquals("Grid view", item.getTitle().toString());
        // The icon changes with the mode. Its pixel at (16,16) is compared against a fixed colour.
        assertEquals(0xFF4DD0E1, ((BitmapDrawable) item.getIcon()).getBitmap().getPixel(16, 16));

        // After recreation the list mode is kept, and so is the item's title.
        home.recreate();
        waitFor(() -> (catalogue(home.get()) instanceof ListView) && (catalogue(home.get()).getChildCount() == 2));

        assertEquals("Grid view", viewTypeItem(home.get()).getTitle().toString());

        shadowOf(home.get()).clickMenuItem(R.id.home_view_type_menu);
        // Grid and list are both AbsListView, so the grid is recognised by its id.
        waitFor(() -> catalogue(home.get()).getId() == R.id.hq_grid_view_fragment_grid_view);

        assertEquals("List view", viewTypeItem(home.get()).getTitle().toString());
    }

    @Test
    public void tapOnAGridCellOrAListRowOpensThatEdition() throws Exception {
        serve("edicoes_en.snp", "First,first_,1,01/01/2016", "Second,second_,1,01/02/2016");
        HomeActivity activity = home().get();

        // Tapping position 1 starts PageViewActivity, with that row's EdicaoBO as the "hq" extra.
        Intent intent = tap(activity, 1);

        assertEquals(PageViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Second", ((EdicaoBO) intent.getSerializableExtra("hq")).Titulo);

        shadowOf(activity).clickMenuItem(R.id.home_view_type_menu);
        waitFor(() -> (catalogue(activity) instanceof ListView) && (catalogue(activity).getChildCount() == 2));

        assertEquals("First", ((EdicaoBO) tap(activity, 0).getSerializableExtra("hq")).Titulo);
    }

    @Test
    public void resumeAndPauseReachTheAppEventsLogger() throws Exception {
        serve("edicoes_en.snp", "First,first_,1,01/01/2016");
        ActivityController<HomeActivity> home = home();

        // Resume logs an activateApp line and pause logs a deactivateApp line, both under the
        // AppEventsLogger tag.
        home.pause();

        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("AppEventsLogger");
        assertEquals(2, events.size());
        assertTrue(events.get(0).msg.startsWith("activateApp"));
        assertTrue(events.get(1).msg.startsWith("deactivateApp"));
    }

    @Test
    public void aPageCountThatIsNotANumberEndsTheList() throws Exception {
        // serve writes no pages for the "x" line. The list ends at that line, so Third is dropped
        // too and only First remains.
        serve("edicoes_en.snp", "First,first_,1,01/01/2016", "Broken,broken_,x,01/02/2016", "Third,third_,1,01/03/2016");

        HomeActivity activity = home().get();

        assertEquals(1, catalogue(activity).getCount());
        assertEquals("First", text(catalogue(activity).getChildAt(0), R.id.hq_grid_view_item_name));
    }
}
