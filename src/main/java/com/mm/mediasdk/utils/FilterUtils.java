/*
 * Builds image-processing filter chains. getFilterGroupByIndex picks a preset by position and
 * falls back to a pass-through NormalFilter when the index, the entry or its files cannot be used.
 * The two newFilter overloads put a NormalFilter first and then add mosaic and bitmap-blend
 * stages, each only when its bitmap is non-null and not recycled. The three-argument overload also
 * puts an optional sticker-adjust filter at the very front and wraps the list in
 * SingleLineGroupFilterPlus instead of SingleLineGroupFilter.
 */
package com.mm.mediasdk.utils;

import android.graphics.Bitmap;

import com.mm.mediasdk.filters.CanvasGroupFilter;
import com.mm.mmutil.app.AppContext;
import com.momo.mcamera.filtermanager.MMFilter;
import com.momo.mcamera.filtermanager.MMPresetFilter;
import com.momo.mcamera.filtermanager.filterext.BitmapBlendFilter;
import com.momo.mcamera.mask.StickerAdjustFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.SingleLineGroupFilter;
import project.android.imageprocessing.filter.SingleLineGroupFilterPlus;
import project.android.imageprocessing.filter.colour.NormalFilter;

/**
 * 滤镜工具类
 */
public class FilterUtils {
    /**
     * 根据位置获取滤镜
     */
    public static BasicFilter getFilterGroupByIndex(int index, List<MMPresetFilter> presetFilters) {
        // Out-of-range indexes, including negative ones, and empty entries fall back to a
        // pass-through NormalFilter.
        if (index >= presetFilters.size() || index < 0)
            return new NormalFilter();
        MMPresetFilter presetFilter = presetFilters.get(index);
        if (presetFilter == null)
            return new NormalFilter();
        // Files are checked only when at least one path is set. A preset with both paths null
        // skips this block and is built straight from its process units.
        if (presetFilter != null
                && (presetFilter.lookupPath != null || presetFilter.manifestPath != null)) {
            // A path that is not set counts as a missing file.
            File lookupFile = new File(presetFilter.lookupPath != null ? presetFilter.lookupPath : "");
            File manifestFile = new File(presetFilter.manifestPath != null ? presetFilter.manifestPath : "");
            // Both files must be missing to fall back. For example, a lookup file that is absent
            // next to a manifest file that exists still builds the full group.
            if (!lookupFile.exists() && !manifestFile.exists())
                return new NormalFilter();
        }
        // MMFilter turns the preset's process units into a filter list, which is run as one
        // single-line group.
        return new SingleLineGroupFilter(MMFilter.getFilterGroupByUnits(
                presetFilter.getProcessUnits(), AppContext.getContext()));
    }

    /**
     * 滤镜后面链接的传入的bitmap blend滤镜, 一个马赛克处理
     *
     * @param blendBitmap 叠加的bitmap
     * @param mosaicBitmap 马赛克处理要用的bitmap
     */
    public static BasicFilter newFilter(Bitmap blendBitmap, Bitmap mosaicBitmap) {
        List<BasicFilter> list = new ArrayList<>();
        // NormalFilter always heads the list, so the group is never empty, even when both bitmaps
        // are skipped.
        list.add(new NormalFilter());
        if (mosaicBitmap != null && !mosaicBitmap.isRecycled()) {
            //马赛克处理
            CanvasGroupFilter mosaicFilter = new CanvasGroupFilter();
            mosaicFilter.setOverlayBitmap(mosaicBitmap);
            list.add(mosaicFilter);
        }
        // The blend stage is added after the mosaic stage, so it comes later in the list given to
        // the group.
        if (blendBitmap != null && !blendBitmap.isRecycled()) {
            //贴图处理
            BitmapBlendFilter bitmapBlendFilter = new BitmapBlendFilter();
            bitmapBlendFilter.setBlendBitmap(blendBitmap);
            list.add(bitmapBlendFilter);
        }
        return new SingleLineGroupFilter(list);
    }

    /**
     * The optional sticker filter is added before NormalFilter, so it is first in the list.
     * Without it, the list matches the two-argument overload.
     */
    public static BasicFilter newFilter(Bitmap blendBitmap, Bitmap mosaicBitmap, StickerAdjustFilter filter) {
        List<BasicFilter> list = new ArrayList<>();
        if (filter != null) {
            list.add(filter);
        }
        list.add(new NormalFilter());
        if (mosaicBitmap != null && !mosaicBitmap.isRecycled()) {
            //马赛克处理
            CanvasGroupFilter mosaicFilter = new CanvasGroupFilter();
            mosaicFilter.setOverlayBitmap(mosaicBitmap);
            list.add(mosaicFilter);
        }
        if (blendBitmap != null && !blendBitmap.isRecycled()) {
            //贴图处理
            BitmapBlendFilter bitmapBlendFilter = new BitmapBlendFilter();
            bitmapBlendFilter.setBlendBitmap(blendBitmap);
            list.add(bitmapBlendFilter);
        }
        return new SingleLineGroupFilterPlus(list);
    }
}
