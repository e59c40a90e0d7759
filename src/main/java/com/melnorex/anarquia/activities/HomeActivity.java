/*
 * Hosts the home screen, which shows one of two fragments, a grid or a list, in the
 * home_activity_content container and swaps between them from a toolbar menu item. The chosen mode
 * lives in viewType, survives recreation through the saved-state bundle, and is applied by
 * changeViewType. That method writes to the menu item, so the first fragment only appears once
 * onCreateOptionsMenu has inflated the menu and found the item. Resume and pause report app
 * activation and deactivation to the Facebook AppEventsLogger.
 */
package com.melnorex.anarquia.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.facebook.appevents.AppEventsLogger;
import com.melnorex.anarquia.R;
import com.melnorex.anarquia.fragments.HQGridViewFragment;
import com.melnorex.anarquia.fragments.HQListViewFragment;

import java.io.Serializable;

public class HomeActivity extends ActionBarActivity {

    private static final String VIEW_TYPE_VALUE = "VIEW_TYPE_VALUE";

    private Context context;

    /**
     * Grid on first launch; onCreate replaces it with the saved value when the activity is
     * recreated.
     */
    private ViewType viewType = ViewType.GRID;

    /**
     * Both fragments are built once per onCreate and reused, so toggling back and forth shows the
     * same two instances.
     */
    private Fragment hqGridViewFragment;
    private Fragment hqListViewFragment;

    private MenuItem viewTypeMenu;

    private MenuItem privacyMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);

        this.context = this;

        this.hqGridViewFragment = new HQGridViewFragment();
        this.hqListViewFragment = new HQListViewFragment();

        if (savedInstanceState != null) {
            viewType = (ViewType) savedInstanceState.getSerializable(VIEW_TYPE_VALUE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable(VIEW_TYPE_VALUE, viewType);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);

        viewTypeMenu = menu.findItem(R.id.home_view_type_menu);
        // Called here rather than in onCreate because it needs viewTypeMenu, which exists only
        // after inflation; this is also where the first fragment is shown.
        changeViewType();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean selected = false;

        // A tap flips GRID to LIST or LIST to GRID, then changeViewType swaps the fragment and the
        // item's label.
        if (item.getItemId() == R.id.home_view_type_menu) {
            if (viewType == ViewType.GRID) {
                viewType = ViewType.LIST;
            } else {
                viewType = ViewType.GRID;
            }

            changeViewType();

            selected = true;
        } else {
            selected = super.onOptionsItemSelected(item);
        }

        return selected;
    }

    private void changeViewType() {
        Fragment fragment = null;

        if (viewType == ViewType.GRID) {
            fragment = hqGridViewFragment;
            // The item advertises the other mode: while the grid is shown it offers the list icon
            // and title, and the reverse.
            viewTypeMenu.setIcon(getResources().getDrawable(R.drawable.ic_action_list));
            viewTypeMenu.setTitle(getResources().getString(R.string.list_view));
        } else if (viewType == ViewType.LIST) {
            fragment = hqListViewFragment;
            viewTypeMenu.setIcon(getResources().getDrawable(R.drawable.ic_action_view_as_grid));
            viewTypeMenu.setTitle(getResources().getString(R.string.grid_view));
        }

        FragmentManager fragmentManager = getSupportFragmentManager();

        // replace removes any fragment already in the container, so only one of the two is
        // attached at a time.
        fragmentManager.beginTransaction().replace(R.id.home_activity_content, fragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Activation is reported on resume and deactivation on pause; any exception is logged,
        // with an empty string in place of a null message, and not rethrown, so the lifecycle call
        // still completes.
        try {
            if (context != null) {
                AppEventsLogger.activateApp(context);
            }
        } catch (Exception ex) {
            Log.e("Splash", ex.getMessage() == null ? "" : ex.getMessage());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            if (context != null) {
                AppEventsLogger.deactivateApp(context);
            }
        } catch (Exception ex) {
            Log.e("Splash", ex.getMessage() == null ? "" : ex.getMessage());
        }
    }

    enum ViewType implements Serializable {GRID, LIST}
}
