// Stand-in for the maker's GL filter framework: blends input 1 over input 0 (no GL here).
package project.android.imageprocessing.filter.blend;

import project.android.imageprocessing.filter.MultiInputFilter;

public class NormalBlendFilter extends MultiInputFilter {
    public NormalBlendFilter() {
        super(2);
    }
}
