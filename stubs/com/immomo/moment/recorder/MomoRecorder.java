// Stand-in for the maker's recorder base: keeps the filters handed over for destruction.
package com.immomo.moment.recorder;

import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.filter.BasicFilter;

public class MomoRecorder {
    private final List<BasicFilter> filtersToDestroy = new ArrayList<>();

    public void addFilterToDestory(BasicFilter filter) {
        filtersToDestroy.add(filter);
    }
}
