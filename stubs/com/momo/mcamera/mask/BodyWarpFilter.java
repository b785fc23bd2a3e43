// Stand-in for the maker's camera filter library: the body warp stage (no GL here).
package com.momo.mcamera.mask;

import project.android.imageprocessing.filter.BasicFilter;

public class BodyWarpFilter extends BasicFilter {
}
