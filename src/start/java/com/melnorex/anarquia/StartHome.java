/*
 * Runs HomeActivity under Robolectric against a ComicsFileServer that serves the folder named by
 * the start.files property, or stubs/files by default. It waits for the grid's adapter, prints the
 * action bar title and each cell's name, page text and new mark, then saves a PNG of the whole
 * window and stops the server.
 */
package com.melnorex.anarquia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.melnorex.anarquia.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import fileserver.ComicsFileServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the comics file server replacement serves stubs/files (or -Dstart.files), and
 * HomeActivity runs in its host, Robolectric. Prints what the home screen shows and saves
 * target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartHome {

    @Test
    public void start() throws Exception {
        ComicsFileServer server = new ComicsFileServer(new File(System.getProperty("start.files", "stubs/files")));
        // The proxy must be set before the activity is built, because the first catalogue load
        // starts during setup().
        server.useAsProxy();

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AbsListView grid = (AbsListView) activity.findViewById(R.id.hq_grid_view_fragment_grid_view);
        long end = System.currentTimeMillis() + 60000;
        // The grid can be null until its fragment is attached. Each pass idles the main looper so
        // that results posted from background work can run. After 60 s the loop gives up without
        // failing and prints whatever is there.
        while (((grid == null) || (grid.getAdapter() == null)) && (System.currentTimeMillis() < end)) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            grid = (AbsListView) activity.findViewById(R.id.hq_grid_view_fragment_grid_view);
        }
        // One more idle lets the adapter's cells be laid out before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Home screen: " + activity.getSupportActionBar().getTitle());
        // If the grid never appeared, only the title is printed.
        for (int i = 0; (grid != null) && (i < grid.getChildCount()); i++) {
            View cell = grid.getChildAt(i);
            System.out.println("  " + ((TextView) cell.findViewById(R.id.hq_grid_view_item_name)).getText()
                    + " - " + ((TextView) cell.findViewById(R.id.hq_grid_view_item_pages)).getText()
                    + (cell.findViewById(R.id.novo).getVisibility() == View.VISIBLE ? " (new)" : ""));
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the PNG shows the whole window,
        // action bar included.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home.png");
        server.stop();
    }
}
