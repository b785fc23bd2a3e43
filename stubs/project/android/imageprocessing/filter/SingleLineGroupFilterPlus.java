// Stand-in for the maker's GL filter framework: a line group whose line can be changed after it is built.
package project.android.imageprocessing.filter;

import java.util.ArrayList;
import java.util.List;

public class SingleLineGroupFilterPlus extends SingleLineGroupFilter {

    public SingleLineGroupFilterPlus(List<BasicFilter> filters) {
        super(filters);
    }

    public synchronized void addEndFilter(BasicFilter filter) {
        List<BasicFilter> newLine = new ArrayList<>(line);
        newLine.add(filter);
        relink(newLine);
    }

    public synchronized void addHeadFilter(BasicFilter filter) {
        List<BasicFilter> newLine = new ArrayList<>(line);
        newLine.add(0, filter);
        relink(newLine);
    }

    public synchronized void removeFilterFromLine(BasicFilter filter) {
        List<BasicFilter> newLine = new ArrayList<>(line);
        newLine.remove(filter);
        relink(newLine);
    }
}
