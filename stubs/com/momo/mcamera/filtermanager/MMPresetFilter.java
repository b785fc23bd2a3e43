// Stand-in for the maker's camera filter library: a preset filter described by its lookup and manifest files.
package com.momo.mcamera.filtermanager;

import java.util.ArrayList;
import java.util.List;

public class MMPresetFilter {
    public String lookupPath;
    public String manifestPath;

    /** One process unit for each file the preset names. */
    public List<String> getProcessUnits() {
        List<String> units = new ArrayList<>();
        if (lookupPath != null) {
            units.add(lookupPath);
        }
        if (manifestPath != null) {
            units.add(manifestPath);
        }
        return units;
    }
}
