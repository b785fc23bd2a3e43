// Stand-in for the maker's camera filter library: the skin smoothing stage (no GL here).
package com.momo.mcamera.mask;

import project.android.imageprocessing.filter.BasicFilter;

public class BaseSkinComposeFilter extends BasicFilter {
}
