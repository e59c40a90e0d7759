package com.melnorex.anarquia;

import android.view.ViewGroup;
import android.widget.TextView;

import com.melnorex.anarquia.activities.HomeActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class HomeActivityTest extends ServedComics {

    @Test
    public void startShowsTheEnglishEditionsInTheGrid() throws Exception {
        serve("edicoes_en.snp", "First,first_,2,01/01/2016", "Second,second_,3,01/02/2016");
        serve("edicoes.snp", "Primeira,primeira_,1,01/01/2016");

        HomeActivity activity = home().get();

        ViewGroup cell = (ViewGroup) catalogue(activity).getChildAt(1);
        assertEquals(2, catalogue(activity).getCount());
        assertEquals("Second", ((TextView) cell.findViewById(R.id.hq_grid_view_item_name)).getText().toString());
        assertEquals("3 pages", ((TextView) cell.findViewById(R.id.hq_grid_view_item_pages)).getText().toString());
    }
}
