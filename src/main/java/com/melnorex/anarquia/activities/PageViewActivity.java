/*
 * Shows one edition, passed in the "hq" extra, a page at a time by decoding the file at
 * hq.paginas.get(currentPage) into a zoomable image. Tap areas step backward and forward, stepping
 * past the last page shows an end overlay with read-again, main-menu and back buttons, and a
 * double tap on the page opens QuadroActivity for the same edition. currentPage and the overlay's
 * visibility are saved and restored across recreation. An interstitial ad is requested at start
 * and again after each close, and shown on pages 7, 14 and 21 when one is ready. Without the extra
 * the activity finishes at once.
 */
package com.melnorex.anarquia.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.melnorex.anarquia.R;
import com.melnorex.anarquia.bo.EdicaoBO;

public class PageViewActivity extends ActionBarActivity implements View.OnClickListener {

    private static final String CURRENT_PAGE_VALUE = "CURRENT_PAGE_VALUE";

    private static final String FINAL_MENU_VALUE = "FINAL_MENU_VALUE";

    private Context context;

    private EdicaoBO hq;

    private ActionBar actionBar;

    /**
     * Zero-based index into hq.paginas; next() may leave it equal to QuantidadePaginas, one past
     * the last page, while the end overlay is up.
     */
    private int currentPage;

    private SubsamplingScaleImageView ivImage;

    private GestureDetector detector;

    private View vPrevious;

    private ImageView ivPrevious;

    private View vNext;

    private ImageView ivNext;

    private LinearLayout llFinal;

    private Button btReadAgain;

    private Button btMainMenu;

    private Button btBack;

    private InterstitialAd ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_view_activity);

        context = this;

        Intent intent = getIntent();

        // The views, fields and the ad are set up only on this branch, and the rest of the class
        // relies on them.
        if ((intent != null) && intent.hasExtra("hq")) {
            hq = (EdicaoBO) intent.getSerializableExtra("hq");

            actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(hq.Titulo);

            ivImage = (SubsamplingScaleImageView) findViewById(R.id.page_view_activity_image);

            detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // Only hq is passed, so the panel view starts from its own position and not
                    // from currentPage.
                    Intent intent = new Intent(context, QuadroActivity.class);

                    intent.putExtra("hq", hq);

                    startActivity(intent);

                    return true;
                }
            });
            // The page hands its touches to the detector, and returning false leaves the image its
            // own zoom and pan.
            ivImage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    detector.onTouchEvent(event);
                    return false;
                }
            });

            ivPrevious = (ImageView) findViewById(R.id.page_view_activity_previous_image);
            ivPrevious.setOnClickListener(this);
            // The back controls start hidden on the first page; the forward ones are always
            // visible.
            ivPrevious.setVisibility(View.GONE);
            vPrevious = findViewById(R.id.page_view_activity_previous_view);
            vPrevious.setOnClickListener(this);
            vPrevious.setVisibility(View.GONE);
            ivNext = (ImageView) findViewById(R.id.page_view_activity_next_image);
            ivNext.setOnClickListener(this);
            vNext = findViewById(R.id.page_view_activity_next_view);
            vNext.setOnClickListener(this);

            llFinal =  (LinearLayout) findViewById(R.id.page_view_activity_final);
            llFinal.setVisibility(View.GONE);
            btReadAgain = (Button) findViewById(R.id.page_view_activity_read_again);
            btReadAgain.setOnClickListener(this);
            btMainMenu = (Button) findViewById(R.id.page_view_activity_main_menu);
            btMainMenu.setOnClickListener(this);
            btBack = (Button) findViewById(R.id.page_view_activity_back);
            btBack.setOnClickListener(this);

            currentPage = 0;

            if (savedInstanceState != null) {
                // Restores what onSaveInstanceState wrote; the overlay is shown only when the
                // saved value equals View.VISIBLE.
                currentPage = savedInstanceState.getInt(CURRENT_PAGE_VALUE);

                int visibility = savedInstanceState.getInt(FINAL_MENU_VALUE);

                if (visibility == View.VISIBLE) {
                    llFinal.setVisibility(View.VISIBLE);
                } else {
                    llFinal.setVisibility(View.GONE);
                }
            }

            // A restored page past the first needs the back controls that the setup above hid.
            if (currentPage > 0) {
                ivPrevious.setVisibility(View.VISIBLE);
                vPrevious.setVisibility(View.VISIBLE);
            }

            // The page is shown first, then the ad object is created and its first load requested.
            loadCurrentPage();
            loadAdComponent();
            requestNewInterstitial();
        } else {
            finish();
        }
    }

    private void loadAdComponent() {
        ad = new InterstitialAd(this);
        ad.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Reloading on close keeps a fresh ad on hand for the next trigger page.
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        ad.loadAd(adRequest);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(CURRENT_PAGE_VALUE, currentPage);
        // The overlay's visibility is stored as its int constant and compared with View.VISIBLE on
        // restore.
        outState.putInt(FINAL_MENU_VALUE, llFinal.getVisibility());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the activity; super still runs and its result is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by view id; on each side the arrow image and its tap strip do the
        // same thing.
        if ((v.getId() == ivPrevious.getId()) || (v.getId() == vPrevious.getId())) {
            previous();
        } else if ((v.getId() == ivNext.getId()) || (v.getId() == vNext.getId())) {
            next();
        } else if (v.getId() == btReadAgain.getId()) {
            readAgain();
        } else if (v.getId() == btMainMenu.getId()) {
            mainMenu();
        } else if (v.getId() == btBack.getId()) {
            back();
        }
    }

    private void previous() {
        // Example: from index 1 it goes to 0, hides the back controls and loads the first page; at
        // 0 it stays at 0 and reloads the same page.
        currentPage--;

        if (currentPage <= 0) {
            currentPage = 0;

            ivPrevious.setVisibility(View.GONE);

            vPrevious.setVisibility(View.GONE);
        }

        loadCurrentPage();
    }

    private void next() {
        currentPage++;

        // Going from index 0 to 1 is the only step that leaves the first page, so the back
        // controls are shown only here.
        if (currentPage == 1) {
            ivPrevious.setVisibility(View.VISIBLE);

            vPrevious.setVisibility(View.VISIBLE);
        }

        // Example with 10 pages: from index 9 it becomes 10, is held at 10, and the end overlay
        // appears with the last page still displayed; further taps keep it at 10.
        if (currentPage >= hq.QuantidadePaginas) {
            currentPage = hq.QuantidadePaginas;

            llFinal.setVisibility(View.VISIBLE);
        } else {
            loadCurrentPage();
        }
    }

    /**
     * Starts again from the first page with the overlay and the back controls hidden.
     */
    private void readAgain() {
        llFinal.setVisibility(View.GONE);
        currentPage = 0;
        ivPrevious.setVisibility(View.GONE);
        vPrevious.setVisibility(View.GONE);

        loadCurrentPage();
    }

    private void mainMenu() {
        finish();
    }

    private void back() {
        // Hides the overlay only, leaving currentPage where next() put it.
        llFinal.setVisibility(View.GONE);
    }

    private void loadCurrentPage() {
        try {
            // The menu_page string has #PAGE# replaced by the one-based page and #TOTAL# by the
            // page count; index 4 of a 12-page edition reads 5 and 12.
            actionBar.setSubtitle(getResources().getString(R.string.menu_page).replace("#PAGE#", String.valueOf(currentPage + 1)).replace("#TOTAL#", String.valueOf(hq.QuantidadePaginas)));

            // The whole page file is decoded to a bitmap each time a page is shown.
            ImageSource source = ImageSource.bitmap(BitmapFactory.decodeFile(hq.paginas.get(currentPage)));

            ivImage.setImage(source);

            // The switch uses the one-based number, so pages 7, 14 and 21 show an ad if one has
            // loaded, and a new load is requested whether or not one was shown.
            switch (currentPage + 1) {
                case 7:
                    if (ad.isLoaded()) {
                        ad.show();
                    }

                    requestNewInterstitial();
                    break;
                case 14:
                    if (ad.isLoaded()) {
                        ad.show();
                    }

                    requestNewInterstitial();
                    break;
                case 21:
                    if (ad.isLoaded()) {
                        ad.show();
                    }

                    requestNewInterstitial();
                    break;
            }
        } catch (Exception ex) {
            // Any exception, for example an index outside hq.paginas, is logged under PageView and
            // not rethrown.
            Log.e("PageView", ex.getMessage() == null ? "" : ex.getMessage());
        }
    }
}
