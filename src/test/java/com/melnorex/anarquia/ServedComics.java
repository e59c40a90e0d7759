/*
 * Base for the app tests. Each test gets a temporary folder served through a ComicsFileServer used
 * as the app's proxy. serve() writes edition lists and synthetic pages, and dropHalfwayThrough()
 * can route the app to a server that breaks one page's download. Helpers idle the main looper
 * while background loads finish, find the grid or list catalogue, click, tap and double tap, and
 * read the colour at a view's centre, which tells which page or half is shown.
 */
package com.melnorex.anarquia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.melnorex.anarquia.activities.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import fileserver.ComicsFileServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app against the comics file server replacement, serving editions that each test makes. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServedComics {

    /**
     * Every request the app makes must begin with this base. Files served under it live in served.
     */
    protected static final String FOLDER = "http://www.hqs-arquivos.example/snp/appfiles_hqs/";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected ComicsFileServer server;

    /**
     * This is folder/snp/appfiles_hqs. The server is rooted at the folder itself, so a URL's path
     * maps onto a file in it.
     */
    protected File served;

    private HttpServer dropping;

    @Before
    public void startServer() throws IOException {
        served = folder.newFolder("snp", "appfiles_hqs");
        // Each test gets a fresh root, so pages and lists never leak between tests.
        server = new ComicsFileServer(folder.getRoot());
        server.useAsProxy();
    }

    @After
    public void stopServer() {
        server.stop();
        if (dropping != null) {
            // Stops with no delay. dropping exists only in tests that called dropHalfwayThrough.
            dropping.stop(0);
        }
    }

    /** Sends the app's requests to a server of the same files that drops the connection halfway through the page named. */
    protected void dropHalfwayThrough(String page) throws IOException {
        // Port 0 on loopback takes a free port, which is then handed to the app as the proxy port.
        dropping = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        dropping.createContext("/", exchange -> {
            // The proxied request's path (for example /snp/appfiles_hqs/first_2.jpg) is read from
            // the same folder root that ComicsFileServer uses.
            byte[] body = Files.readAllBytes(new File(folder.getRoot(), exchange.getRequestURI().getPath()).toPath());
            boolean drop = exchange.getRequestURI().getPath().endsWith("/" + page);
            // A length of 0 sends the body with no declared length. Throwing after half of it,
            // without closing, cuts the connection mid-page.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(body, 0, drop ? body.length / 2 : body.length);
            exchange.getResponseBody().flush();
            if (drop) {
                throw new IOException("dropped");
            }
            exchange.close();
        });
        dropping.start();
        // Only http.proxyPort changes here. Calling server.useAsProxy() again routes the app back
        // to whole files.
        System.setProperty("http.proxyPort", String.valueOf(dropping.getAddress().getPort()));
    }

    /** Serves the list and each page its lines name. Page n is 80x60: left half leftColour(n), right half rightColour(n), a 20x20 square in the middle pageColour(n). */
    protected void serve(String list, String... lines) throws IOException {
        // Lines are joined with \n and no trailing newline. Example: "First,first_,2,01/01/2016"
        // writes first_1.jpg and first_2.jpg.
        Files.write(new File(served, list).toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        for (String line : lines) {
            String[] fields = line.split(",");
            // The digits check stays in the loop condition, so a count like "x" writes no pages
            // instead of making parseInt throw.
            for (int n = 1; fields[2].matches("\\d+") && n <= Integer.parseInt(fields[2]); n++) {
                Files.write(new File(served, fields[1] + n + ".jpg").toPath(), page(n));
            }
        }
    }

    protected static byte[] page(int n) {
        // Left half x 0–40, right half x 40–80, centre square x 30–50 and y 20–40. This layout is
        // what leftColour, rightColour and pageColour checks rely on.
        Bitmap page = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        Paint paint = new Paint();
        paint.setColor(leftColour(n));
        canvas.drawRect(0, 0, 40, 60, paint);
        paint.setColor(rightColour(n));
        canvas.drawRect(40, 0, 80, 60, paint);
        paint.setColor(pageColour(n));
        canvas.drawRect(30, 20, 50, 40, paint);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        page.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /**
     * The green channel grows by 10 per page, so each page's colours differ. Values stay within
     * 0–255 for n up to 25.
     */
    protected static int leftColour(int n) {
        return Color.rgb(200, 10 * n, 0);
    }

    protected static int rightColour(int n) {
        return Color.rgb(0, 10 * n, 200);
    }

    protected static int pageColour(int n) {
        return Color.rgb(10 * n, 200, 0);
    }

    /**
     * The condition is checked before each idle. When it is not yet met, the loop idles, then
     * sleeps 10 ms so background threads can post. The assert fails with "timed out" after 30 s.
     */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The home screen, once its catalogue (grid or list) has loaded. */
    protected ActivityController<HomeActivity> home() throws InterruptedException {
        // setup() creates, starts and resumes the activity, which starts the catalogue load.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> (catalogue(home.get()) != null) && (catalogue(home.get()).getChildCount() > 0));
        return home;
    }

    protected static AbsListView catalogue(Activity activity) {
        View grid = activity.findViewById(R.id.hq_grid_view_fragment_grid_view);
        // The grid id is tried first, then the list id. If neither is on screen the result is
        // null.
        return (AbsListView) (grid != null ? grid : activity.findViewById(R.id.hq_list_view_fragment_list_view));
    }

    protected static void click(Activity activity, int id, int times) {
        for (int i = 0; i < times; i++) {
            activity.findViewById(id).performClick();
        }
    }

    protected static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** The colour that the view shows in its middle. */
    protected static int shownColour(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /** Taps the catalogue's cell or row at position and returns the Intent it starts. */
    protected static Intent tap(Activity activity, int position) {
        AbsListView catalogue = catalogue(activity);
        // The position doubles as the row id.
        catalogue.performItemClick(catalogue.getChildAt(position), position, position);
        // Returns null if the tap started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Double taps the view and returns the Intent that starts. */
    protected static Intent doubleTap(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Two down/up pairs 100 ms apart at (50,50), each held 50 ms, make one double tap. The
        // event times are passed in, so no real waiting happens.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 150, MotionEvent.ACTION_UP, 50, 50, 0));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the edition at position from the home screen. */
    protected Intent open(int position) throws InterruptedException {
        return tap(home().get(), position);
    }
}
