// Stand-in for the maker's camera filter library: the bitmap blend filter; keeps the bitmap (no GL here).
package com.momo.mcamera.filtermanager.filterext;

public class BitmapBlendFilter extends project.android.imageprocessing.ext.BitmapBlendFilter {
}
