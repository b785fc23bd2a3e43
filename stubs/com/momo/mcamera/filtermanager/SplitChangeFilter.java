// Stand-in for the maker's camera filter library: draws a pair of filters split by the mix; keeps the pair, mix and orientation.
package com.momo.mcamera.filtermanager;

import java.util.ArrayList;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

public class SplitChangeFilter extends BasicFilter {
    private BasicFilter first;
    private BasicFilter second;
    private float mix;
    private boolean vSplit;

    public SplitChangeFilter(BasicFilter first, BasicFilter second) {
        changeFilter(first, second);
    }

    /** Swaps in the new pair and returns the old filters that are not part of it. */
    public synchronized ArrayList<BasicFilter> changeFilter(BasicFilter first, BasicFilter second) {
        ArrayList<BasicFilter> replaced = new ArrayList<>();
        for (BasicFilter old : new BasicFilter[]{this.first, this.second}) {
            if (old != null && old != first && old != second && !replaced.contains(old)) {
                old.removeTarget(this);
                replaced.add(old);
            }
        }
        this.first = first;
        this.second = second;
        first.addTarget(this);
        second.addTarget(this);
        return replaced;
    }

    public void changeMix(float mix) {
        this.mix = mix;
    }

    public float getMix() {
        return mix;
    }

    public void setVSplit(boolean vSplit) {
        this.vSplit = vSplit;
    }

    /** Both filters draw the input; the split frame leaves once the second has drawn. */
    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        BasicFilter a = first;
        BasicFilter b = second;
        if (source == b) {
            passTexture(texture, newData);
        } else if (source != a) {
            a.newTextureReady(texture, this, newData);
            b.newTextureReady(texture, this, newData);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        first.destroy();
        second.destroy();
    }
}
