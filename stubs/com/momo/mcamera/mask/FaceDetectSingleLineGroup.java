// Stand-in for the maker's camera filter library: the beauty line group; keeps the face data it is given.
package com.momo.mcamera.mask;

import com.core.glcore.cv.MMCVInfo;

import java.util.List;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.SingleLineGroupFilterPlus;

public class FaceDetectSingleLineGroup extends SingleLineGroupFilterPlus {
    private volatile MMCVInfo mmcvInfo;

    public FaceDetectSingleLineGroup(List<BasicFilter> filters) {
        super(filters);
    }

    public void AddEndFilter(BasicFilter filter) {
        addEndFilter(filter);
    }

    public void setMMCVInfo(MMCVInfo info) {
        mmcvInfo = info;
    }
}
