// Stand-in for the maker's GL filter framework: the pixellate effect; keeps its settings (no GL here).
package project.android.imageprocessing.filter.effect;

import project.android.imageprocessing.filter.BasicFilter;

public class PixellateFilter extends BasicFilter {
    private final float fractionalWidth;
    private final float aspectRatio;
    private boolean useNormal;

    public PixellateFilter(float fractionalWidth, float aspectRatio) {
        this.fractionalWidth = fractionalWidth;
        this.aspectRatio = aspectRatio;
    }

    /** True draws the input unchanged. */
    public void setUseNormal(boolean useNormal) {
        this.useNormal = useNormal;
    }
}
