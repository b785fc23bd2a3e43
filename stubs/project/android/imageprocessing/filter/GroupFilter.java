// Stand-in for the maker's GL filter framework: a filter made of member filters; input goes to the initial ones, the terminal ones' output leaves the group.
package project.android.imageprocessing.filter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import project.android.imageprocessing.input.GLTextureOutputRenderer;

public class GroupFilter extends BasicFilter {
    protected final List<BasicFilter> initialFilters = new CopyOnWriteArrayList<>();
    protected final List<BasicFilter> terminalFilters = new CopyOnWriteArrayList<>();
    protected final List<BasicFilter> filters = new CopyOnWriteArrayList<>();

    public void registerInitialFilter(BasicFilter filter) {
        initialFilters.add(filter);
        registerFilter(filter);
    }

    public void registerTerminalFilter(BasicFilter filter) {
        terminalFilters.add(filter);
        registerFilter(filter);
    }

    public void removeTerminalFilter(BasicFilter filter) {
        terminalFilters.remove(filter);
    }

    public void registerFilter(BasicFilter filter) {
        if (!filters.contains(filter)) {
            filters.add(filter);
        }
    }

    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        if (terminalFilters.contains(source) || initialFilters.isEmpty()) {
            passTexture(texture, newData);
        } else if (!filters.contains(source)) {
            for (BasicFilter filter : initialFilters) {
                filter.newTextureReady(texture, source, newData);
            }
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        for (BasicFilter filter : filters) {
            filter.destroy();
        }
    }
}
