// Stand-in for the maker's camera filter library: its pass-through filter.
package com.momo.mcamera.mask;

import project.android.imageprocessing.filter.BasicFilter;

public class NormalFilter extends BasicFilter {
}
