// Stand-in for the maker's camera filter library: the face warp stage (no GL here).
package com.momo.mcamera.mask;

import project.android.imageprocessing.filter.BasicFilter;

public class FaceWarpFilter extends BasicFilter {
}
