/*
 * Returns a new list on every call, holding one fixed HQ entry with a name, an image prefix and 26
 * pages.
 */
package com.melnorex.anarquia.bo;

import com.melnorex.anarquia.to.HQ;

import java.util.ArrayList;
import java.util.List;

public class HQBO {

    /*Builds the list of available comics*/

    public static List<HQ> getHQList() {
        List<HQ> hqList = new ArrayList<>();
        HQ anarquia1 = new HQ();
        anarquia1.setName("Anarquia #1");
        anarquia1.setImagePrefix("anarquia_1");
        anarquia1.setPages(26);
        hqList.add(anarquia1);
        return hqList;
    }

}
