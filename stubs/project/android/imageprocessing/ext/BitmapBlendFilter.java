// Stand-in for the maker's GL filter framework: blends a bitmap over the input; keeps the bitmap (no GL here).
package project.android.imageprocessing.ext;

import android.graphics.Bitmap;

import project.android.imageprocessing.filter.BasicFilter;

public class BitmapBlendFilter extends BasicFilter {
    protected Bitmap blendBitmap;

    public void setBlendBitmap(Bitmap bitmap) {
        blendBitmap = bitmap;
    }
}
