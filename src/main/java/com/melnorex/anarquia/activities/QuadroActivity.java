/*
 * Shows an edition panel by panel: each step decodes the current page file, crops the rectangle at
 * hq.CoordenadasQuadrinhos[currentBox] out of it, and shows that crop. The position is the pair
 * currentPage and currentBox, and every page is cut into the same QuantidadeQuadrinhos rectangles,
 * since the array is indexed by panel only. onCreate stores the bundle in a field before
 * loadComponents reads it, and loadActions comes after because it attaches listeners to the views
 * that loadComponents found. The ads, the end overlay and the Up arrow behave as in
 * PageViewActivity.
 */
package com.melnorex.anarquia.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class QuadroActivity extends ActionBarActivity {

    private static final String CURRENT_PAGE_VALUE = "CURRENT_PAGE_VALUE";

    private static final String FINAL_MENU_VALUE = "FINAL_MENU_VALUE";

    private Context context;

    private EdicaoBO hq;

    private ActionBar actionBar;

    private int currentPage;

    /**
     * Index into hq.CoordenadasQuadrinhos, kept between 0 and QuantidadeQuadrinhos minus one by
     * next() and previous().
     */
    private int currentBox;

    private SubsamplingScaleImageView ivImage;

    private View vPrevious;

    private ImageView ivPrevious;

    private View vNext;

    private ImageView ivNext;

    private LinearLayout llFinal;

    private Button btReadAgain;

    private Button btMainMenu;

    private Button btBack;

    private InterstitialAd ad;

    /**
     * Held so that loadComponents, which takes no parameter, can read the restored state.
     */
    private Bundle savedInstanceState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quadro);

        this.context = this;
        this.savedInstanceState = savedInstanceState;

        loadComponents();
        loadActions();
    }

    private void loadComponents() {
        Intent intent = getIntent();

        if ((intent != null) && intent.hasExtra("hq")) {
            hq = (EdicaoBO) intent.getSerializableExtra("hq");

            actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(hq.Titulo);

            ivImage = (SubsamplingScaleImageView) findViewById(R.id.page_view_activity_image);
            ivPrevious = (ImageView) findViewById(R.id.page_view_activity_previous_image);
            ivPrevious.setVisibility(View.GONE);
            vPrevious = findViewById(R.id.page_view_activity_previous_view);
            vPrevious.setVisibility(View.GONE);
            ivNext = (ImageView) findViewById(R.id.page_view_activity_next_image);
            vNext = findViewById(R.id.page_view_activity_next_view);

            llFinal =  (LinearLayout) findViewById(R.id.page_view_activity_final);
            llFinal.setVisibility(View.GONE);
            btReadAgain = (Button) findViewById(R.id.page_view_activity_read_again);
            btMainMenu = (Button) findViewById(R.id.page_view_activity_main_menu);
            btBack = (Button) findViewById(R.id.page_view_activity_back);

            currentPage = 0;

            // The panel is not among the saved values, so recreation resumes at the first panel of
            // the saved page.
            currentBox = 0;

            if (savedInstanceState != null) {
                currentPage = savedInstanceState.getInt(CURRENT_PAGE_VALUE);

                int visibility = savedInstanceState.getInt(FINAL_MENU_VALUE);

                if (visibility == View.VISIBLE) {
                    llFinal.setVisibility(View.VISIBLE);
                } else {
                    llFinal.setVisibility(View.GONE);
                }
            }

            if (currentPage > 0) {
                ivPrevious.setVisibility(View.VISIBLE);
                vPrevious.setVisibility(View.VISIBLE);
            }

            // Same order as in the page view: the page first, then the ad object and its first
            // load.
            loadCurrentPage();
            loadAdComponent();
            requestNewInterstitial();
        }
    }

    private void loadActions() {
        // Each control gets its own listener instead of one shared onClick; both previous controls
        // lead to previous() and both next controls to next().
        ivPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previous();
            }
        });

        vPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previous();
            }
        });

        ivNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });

        vNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });

        btReadAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readAgain();
            }
        });

        btMainMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainMenu();
            }
        });

        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    private void loadAdComponent() {
        ad = new InterstitialAd(this);
        ad.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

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
        outState.putInt(FINAL_MENU_VALUE, llFinal.getVisibility());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void previous() {
        // Example with 4 panels per page: from page 2, panel 0, it moves to page 1, panel 3; from
        // page 0, panel 1, it reaches panel 0, and the clamp below hides the back controls.
        currentBox--;

        // Before the first panel of a page comes the last panel of the page before it.
        if (currentBox < 0) {
            currentBox = hq.QuantidadeQuadrinhos - 1;
            currentPage--;
        }

        // Clamps at the first panel of the first page and hides the back controls there.
        if ((currentPage < 0) || ((currentPage == 0) && (currentBox <= 0))) {
            currentPage = 0;
            currentBox = 0;

            ivPrevious.setVisibility(View.GONE);

            vPrevious.setVisibility(View.GONE);
        }

        loadCurrentPage();
    }

    private void next() {
        // Example with 4 panels and 3 pages: from page 2, panel 3, the box rolls to 0 on page 3,
        // which is past the end, so the overlay is shown instead of a panel being loaded.
        currentBox++;

        // After the last panel of a page comes the first panel of the next page.
        if (currentBox >= hq.QuantidadeQuadrinhos) {
            currentBox = 0;
            currentPage++;
        }

        // Any step forward leaves the first panel, so going back is possible.
        ivPrevious.setVisibility(View.VISIBLE);

        vPrevious.setVisibility(View.VISIBLE);

        // Going past the last page shows the end panel, with currentPage held one past the last
        // index as in PageViewActivity. A later previous() then lands on the last panel of the last
        // page.
        if (currentPage >= hq.QuantidadePaginas) {
            currentPage = hq.QuantidadePaginas;
            currentBox = 0;

            llFinal.setVisibility(View.VISIBLE);
        } else {
            loadCurrentPage();
        }
    }

    private void readAgain() {
        // Returns to the first panel of the first page and hides the overlay and the back
        // controls.
        llFinal.setVisibility(View.GONE);
        currentPage = 0;
        currentBox = 0;
        ivPrevious.setVisibility(View.GONE);
        vPrevious.setVisibility(View.GONE);

        loadCurrentPage();
    }

    private void mainMenu() {
        finish();
    }

    private void back() {
        // Hides the overlay only; currentPage stays one past the last page.
        llFinal.setVisibility(View.GONE);
    }

    private void loadCurrentPage() {
        try {
            // Fills the page number and count as in the page view, plus #QUADRO# with the
            // one-based panel and #TOTALQUADRO# with the panel count; the #TOTAL# pass leaves
            // #TOTALQUADRO# intact, since that text has no # right after TOTAL.
            actionBar.setSubtitle(getResources().getString(R.string.menu_page).replace("#PAGE#", String.valueOf(currentPage + 1)).replace("#TOTAL#", String.valueOf(hq.QuantidadePaginas)).replace("#QUADRO#", String.valueOf(currentBox + 1)).replace("#TOTALQUADRO#", String.valueOf(hq.QuantidadeQuadrinhos)));

            // The full page is decoded on every step, even when only the panel changes.
            Bitmap imagemOriginal = BitmapFactory.decodeFile(hq.paginas.get(currentPage));

            // The coordinates are taken from the array by panel index alone, so every page is cut
            // with the same rectangles.
            Bitmap quadrinho = loadBitmapRegion(context, imagemOriginal, hq.CoordenadasQuadrinhos[currentBox].left, hq.CoordenadasQuadrinhos[currentBox].top, hq.CoordenadasQuadrinhos[currentBox].right, hq.CoordenadasQuadrinhos[currentBox].bottom);

            ImageSource source = ImageSource.bitmap(quadrinho);

            ivImage.setImage(source);

            // Ads key on the one-based page number, so on pages 7, 14 and 21 the check and a new
            // request run on each panel step, not once per page.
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
            // Any exception, such as an index outside hq.paginas or the coordinates array, is
            // logged under QuadroView and not rethrown.
            Log.e("QuadroView", ex.getMessage() == null ? "" : ex.getMessage());
        }
    }

    /**
     * Returns the bitmap's size in bytes using the call each platform level offers: row bytes
     * times height before HONEYCOMB_MR1, getByteCount up to KITKAT, and getAllocationByteCount
     * from KITKAT on. For example, a bitmap 1500 rows high with 4000 row bytes gives 4000 times
     * 1500, or 6,000,000.
     */
    protected int byteSizeOf(Bitmap data) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            return data.getRowBytes() * data.getHeight();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return data.getByteCount();
        } else {
            return data.getAllocationByteCount();
        }
    }

    /**
     * Builds a decoder from the encoded page and decodes only the given rectangle into a new
     * bitmap; a region of 0, 0, 400, 300 inside the page gives a 400 by 300 bitmap.
     */
    public Bitmap loadBitmapRegion(final Context context, final Bitmap imagemOriginal, final float regionLeft, final float regionTop, final float regionRight, final float regionBottom) {
        final int byteSize = byteSizeOf(imagemOriginal);

        // The decoder reads encoded image data, so the page is encoded as a lossless PNG. The stream
        // starts at byteSizeOf, room for every pixel.
        ByteArrayOutputStream stream = new ByteArrayOutputStream(byteSize);
        imagemOriginal.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();

        // Default options, so the region is decoded at full resolution.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        BitmapRegionDecoder decoder = null;

        try {
            decoder = BitmapRegionDecoder.newInstance(byteArray, 0, byteArray.length, false);
        } catch (IOException ex) {
            // A failure to build the decoder is only logged here.
            Log.e("Quadro", ex.getMessage() == null ? "" : ex.getMessage());
        }

        // The casts truncate the float coordinates toward zero, so 10.9 becomes 10.
        Rect region = new Rect((int) regionLeft, (int) regionTop, (int) regionRight, (int) regionBottom);

        return decoder.decodeRegion(region, opt);
    }
}
