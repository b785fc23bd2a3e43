// Stand-in for the maker's GL filter framework: a group whose filters draw one after another in list order.
package project.android.imageprocessing.filter;

import java.util.ArrayList;
import java.util.List;

public class SingleLineGroupFilter extends GroupFilter {
    protected final List<BasicFilter> line = new ArrayList<>();
    private float intensity = 1f;

    public SingleLineGroupFilter(List<BasicFilter> filters) {
        relink(new ArrayList<>(filters));
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    /** Rewires the members as newLine: each feeds the next, the last feeds the group. */
    protected synchronized void relink(List<BasicFilter> newLine) {
        for (BasicFilter filter : line) {
            for (BasicFilter other : line) {
                filter.removeTarget(other);
            }
            filter.removeTarget(this);
        }
        line.clear();
        line.addAll(newLine);
        initialFilters.clear();
        terminalFilters.clear();
        filters.clear();
        for (int i = 0; i < line.size(); i++) {
            line.get(i).addTarget(i + 1 < line.size() ? line.get(i + 1) : this);
            registerFilter(line.get(i));
        }
        if (!line.isEmpty()) {
            registerInitialFilter(line.get(0));
            registerTerminalFilter(line.get(line.size() - 1));
        }
    }
}
