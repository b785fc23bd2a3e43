// Stand-in for the maker's camera filter library: builds a preset's filters from its process units.
package com.momo.mcamera.filtermanager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.colour.NormalFilter;

public class MMFilter {
    /** One filter for each unit (no GL here, so each draws its input unchanged). */
    public static List<BasicFilter> getFilterGroupByUnits(List<String> units, Context context) {
        List<BasicFilter> filters = new ArrayList<>();
        for (int i = 0; i < units.size(); i++) {
            filters.add(new NormalFilter());
        }
        return filters;
    }
}
