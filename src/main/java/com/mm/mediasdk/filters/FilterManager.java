/*
 * Builds one face-detection filter chain and drives swipe transitions between preset filters. When
 * a sticker filter is given, the chain holds beauty effects, then the sticker filter, then a
 * SplitChangeFilter. applyFilter hands that SplitChangeFilter a pair of adjacent presets and mixes
 * them by swipe progress. Filters pushed out of the chain go to whichever of recorder,
 * multiRecorder or pipeline is set, to be destroyed there. applyFilter keeps the pair, the swipe
 * direction and a reset flag between calls, so each call's result depends on the calls before it.
 */
package com.mm.mediasdk.filters;

import android.content.Context;

import com.immomo.moment.recorder.MomoRecorder;
import com.immomo.moment.recorder.MultiRecorder;
import com.mm.mediasdk.utils.FilterUtils;
import com.momo.mcamera.filtermanager.MMPresetFilter;
import com.momo.mcamera.filtermanager.SplitChangeFilter;
import com.momo.mcamera.mask.AISkinWhiteningFilter;
import com.momo.mcamera.mask.BaseSkinComposeFilter;
import com.momo.mcamera.mask.BigEyeFilter;
import com.momo.mcamera.mask.BodyWarpFilter;
import com.momo.mcamera.mask.CXSkinBeautyManger;
import com.momo.mcamera.mask.FaceBlushFilter;
import com.momo.mcamera.mask.FaceDetectSingleLineGroup;
import com.momo.mcamera.mask.FaceWarpFilter;
import com.momo.mcamera.mask.NormalFilter;
import com.momo.mcamera.mask.StickerAdjustFilter;

import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.SingleLineGroupFilter;

public final class FilterManager {

    public Listener listener;
    public BasicFilter currentFilter;
    public BasicFilter nextFilter;
    public SplitChangeFilter splitFilter;
    public MomoRecorder recorder;
    public MultiRecorder multiRecorder;
    public FastImageProcessingPipeline pipeline;
    public FaceDetectSingleLineGroup filterGroup;
    public boolean ready;
    public boolean singleImageMode;
    /**
     * 为 true 时，applyFilter 在 SplitChangeFilter 与选中的 filter 之间切换 activeFilter：
     *   progress == 0 时选中的 filter 成为 activeFilter（phase 1），
     *   之后再恢复为 SplitChangeFilter（phase 0）。
     */
    public boolean transitioning = false;
    boolean enabled = true;
    private List<BasicFilter> filterList;
    private Context context;
    private List<MMPresetFilter> presetFilters;
    private int currentIndex;
    /**
     * Set by every call with progress 0 or 1, so the next mid-swipe call rebuilds the preset pair;
     * cleared by that rebuild.
     */
    private boolean needsReset = true;
    /**
     * Swipe direction of the last rebuild. It starts true, so the first rebuild with swipeDown
     * false also counts as a direction change.
     */
    private boolean reverseOrder = true;
    private CXSkinBeautyManger skinBeautyManager;
    private BaseSkinComposeFilter skinBeautyFilter;
    private AISkinWhiteningFilter whiteningFilter;
    private FaceWarpFilter faceWarpFilter;
    private BodyWarpFilter bodyWarpFilter;
    private BigEyeFilter bigEyeFilter;
    private FaceBlushFilter faceBlushFilter;
    private StickerAdjustFilter stickerFilter;
    /**
     * -1 when no SplitChangeFilter exists, 0 while it is activeFilter, 1 after a preset was
     * selected during a transition.
     */
    private int phase = -1;
    // 当前生效的 filter：SplitChangeFilter 或 选中的滤镜
    private BasicFilter activeFilter = null;

    private boolean whiteningEnabled = false;
    // true: TYPE_NORMAL_SMOOTH / TYPE_NEW_WHITE，并加入大眼与腮红；false: TYPE_SIMPLE_SMOOTH / TYPE_OLD_WHITE
    private boolean newBeautyMode = true;
    private boolean verticalSplit = false;

    public FilterManager(Context context, StickerAdjustFilter stickerFilter, List<MMPresetFilter> filters) {
        this.context = context;
        this.stickerFilter = stickerFilter;

        // Forced to true, so whitening is always part of the chain whenever a sticker filter is
        // given.
        this.whiteningEnabled = true;
        this.presetFilters = filters;
        this.currentIndex = 0;
        this.filterList = new ArrayList<>();
        // With a null sticker filter the list stays empty and splitFilter stays null, so
        // applyFilter only updates the fields.
        if (this.stickerFilter != null) {
            faceWarpFilter = new FaceWarpFilter();
            filterList.add(faceWarpFilter);

            if (newBeautyMode) {
                bigEyeFilter = new BigEyeFilter();
                filterList.add(bigEyeFilter);
            }

            if (whiteningEnabled) {
                whiteningFilter = new AISkinWhiteningFilter();
                BasicFilter filter = whiteningFilter.getSkinWhiteningFilter(context,
                        newBeautyMode ? AISkinWhiteningFilter.SkinWhiteningType.TYPE_NEW_WHITE : AISkinWhiteningFilter.SkinWhiteningType.TYPE_OLD_WHITE, 2);
                filterList.add(filter);
            }

            skinBeautyManager = new CXSkinBeautyManger(context,
                    newBeautyMode ? CXSkinBeautyManger.CXSkinVersion.TYPE_NORMAL_SMOOTH : CXSkinBeautyManger.CXSkinVersion.TYPE_SIMPLE_SMOOTH);
            skinBeautyFilter = skinBeautyManager.getSkinBeautyFilter();
            // Skin smoothing starts at level 0.25.
            skinBeautyManager.setSkinLevel(0.25f);
            filterList.add(skinBeautyFilter);

            if (newBeautyMode) {
                faceBlushFilter = new FaceBlushFilter();
                // Blush is added to the chain at intensity 0.
                faceBlushFilter.setIntensity(0f);
                filterList.add(faceBlushFilter);
            }


            bodyWarpFilter = new BodyWarpFilter();
            filterList.add(bodyWarpFilter);
        }

        // SplitChangeFilter 作为滤镜切换的转场组件，放在贴纸 filter 之后，初始 mix=0
        if (this.stickerFilter != null) {
            // Two NormalFilter placeholders fill the split until the first applyFilter call
            // replaces them.
            splitFilter = new SplitChangeFilter(new NormalFilter(), new NormalFilter());
            splitFilter.changeMix(0);
            filterList.add(this.stickerFilter);
            filterList.add(splitFilter);
            activeFilter = splitFilter;
            phase = 0;
        }

        this.filterGroup = new FaceDetectSingleLineGroup(this.filterList);
    }

    /**
     * 应用滤镜
     *
     * 根据滑动方向选出相邻的两个预设滤镜交给 SplitChangeFilter，
     * 以 1 - progress 作为混合比例；被替换下来的 filter 加入销毁队列。
     */
    public final void applyFilter(int targetIndex, boolean swipeDown, float progress) {
        // During a transition a call with progress 0 makes the preset at targetIndex active. The
        // next call with nonzero progress switches back to the split filter.
        if (this.transitioning) {
            if (progress == 0f) {
                selectGroupFilter(targetIndex);
                phase = 1;
            } else if (phase == 1) {
                restoreSplitFilter();
                phase = 0;
            }
        }

        // A negative index still lets the transition step above run, but leaves the pair and the
        // mix unchanged.
        if (targetIndex < 0) {
            return;
        }

        if (progress == 0f || progress == 1f) {
            needsReset = true;
            currentFilter = FilterUtils.getFilterGroupByIndex(targetIndex, this.presetFilters);
            nextFilter = new NormalFilter();

            // Forcing progress to 1 makes the mix below 1 - 1 = 0 at both swipe endpoints.
            progress = 1f;
        }

        // Rebuild the pair on the first mid-swipe call after an endpoint, or whenever the
        // direction flips. Setting currentFilter to nextFilter makes the equality test below true.
        if ((needsReset && progress != 1f) || (reverseOrder != swipeDown)) {
            needsReset = false;
            reverseOrder = swipeDown;
            currentFilter = nextFilter;
        }

        currentIndex = targetIndex;

        // Example: after an endpoint at index 2, a call with swipeDown false and progress 0.4
        // gives currentFilter preset 2 and nextFilter preset 1. The mix becomes 0.6.
        if (currentFilter == nextFilter) {
            if (reverseOrder) {
                // The index + 1 is not bounded here; FilterUtils receives it as is.
                currentFilter = FilterUtils.getFilterGroupByIndex(currentIndex + 1, this.presetFilters);
                nextFilter = FilterUtils.getFilterGroupByIndex(currentIndex, this.presetFilters);
            } else {
                currentFilter = FilterUtils.getFilterGroupByIndex(currentIndex, this.presetFilters);
                // Swiping from index 0 wraps around to the last preset.
                if (currentIndex == 0) {
                    nextFilter = FilterUtils.getFilterGroupByIndex(this.presetFilters.size() - 1, this.presetFilters);
                } else {
                    nextFilter = FilterUtils.getFilterGroupByIndex(currentIndex - 1, this.presetFilters);
                }
            }
        }

        if (splitFilter != null) {
            ArrayList<BasicFilter> oldFilters;
            // verticalSplit decides which filter of the pair goes into the first slot of the
            // split.
            if (verticalSplit) {
                oldFilters = splitFilter.changeFilter(currentFilter, nextFilter);
            } else {
                oldFilters = splitFilter.changeFilter(nextFilter, currentFilter);
            }

            // The mix is the inverse of progress, so progress 0.3 gives mix 0.7.
            progress = 1 - progress;
            splitFilter.changeMix(progress);

            // 被替换下来的旧 filter 加入销毁队列
            for (BasicFilter f : oldFilters) {
                // Filters that changeFilter returns as replaced are queued, never destroyed here
                // on the GL state directly.
                queueFilterForDestroy(f);
            }
        }
    }

    public final void setSkinLevel(float level) {
        if (this.skinBeautyFilter == null || this.skinBeautyManager == null) {
            return;
        }
        this.skinBeautyManager.setSkinLevel(level);
    }

    public final void setEyeScale(float level) {
        if (this.bigEyeFilter == null) {
            return;
        }
        this.bigEyeFilter.setEyeScale(level);
    }

    public final void setSkinLightLevel(float level) {
        if (this.whiteningFilter == null) {
            return;
        }
        // The level is scaled down, so an input of 1.0 reaches the whitening filter as 0.3.
        this.whiteningFilter.setSkinLightLevel(level * 0.3f);
    }

    /**
     * 设置 nextFilter 的强度（仅当其为 SingleLineGroupFilter 时）
     */
    public final void setLineIntensity(float intensity) {
        // The instanceof test is also false for null.
        if (this.nextFilter != null && this.nextFilter instanceof SingleLineGroupFilter) {
            ((SingleLineGroupFilter) this.nextFilter).setIntensity(intensity);
        }
    }

    public final float getSkinLevel() {
        if (skinBeautyManager != null) {
            return skinBeautyManager.getSkinLevel();
        }
        return 0f;
    }

    public final void setVerticalSplit(boolean isVertical) {
        if (this.splitFilter != null) {
            // The flag is only stored when a split filter exists, so it cannot change the pair
            // order otherwise.
            this.verticalSplit = isVertical;
            this.splitFilter.setVSplit(isVertical);
        }
    }

    /**
     * 将 filter 加入销毁队列（内部方法）
     * 依次交给 recorder、multiRecorder 或 pipeline 中第一个非空的对象
     */
    private void queueFilterForDestroy(BasicFilter filter) {
        if (filter == null)
            return;

        // Only the first non-null owner, in the order recorder, multiRecorder, pipeline, receives
        // the filter. If all three are null, nothing is queued.
        if (recorder != null) {
            recorder.addFilterToDestory(filter);
        } else if (multiRecorder != null) {
            multiRecorder.addFilterToDestroy(filter);
        } else if (pipeline != null) {
            pipeline.addFilterToDestroy(filter);
        }
    }

    /**
     * 恢复 SplitChangeFilter 为 activeFilter（内部方法）
     * 原 activeFilter 若不是 SplitChangeFilter 则入队销毁
     */
    private void restoreSplitFilter() {
        // The split filter itself is never queued, because it stays in the chain.
        if (activeFilter != null && !(activeFilter instanceof SplitChangeFilter)) {
            queueFilterForDestroy(activeFilter);
        }
        activeFilter = splitFilter;
    }

    /**
     * 将选中的 filter 设为 activeFilter（内部方法）
     * 原 activeFilter 若不是 SplitChangeFilter 则入队销毁
     */
    private void selectGroupFilter(int index) {
        BasicFilter selectFilter = FilterUtils.getFilterGroupByIndex(index, this.presetFilters);

        if (activeFilter != null && !(activeFilter instanceof SplitChangeFilter)) {
            queueFilterForDestroy(activeFilter);
        }
        activeFilter = selectFilter;
    }

    public final void setFilterTransitioning(boolean transitioning) {
        this.transitioning = transitioning;
    }

    public final FaceDetectSingleLineGroup getFacedetectGroup() {
        return filterGroup;
    }

    public final void setFilterReady(boolean ready) {
        this.ready = ready;
    }

    public final void setMultiRecorder(MultiRecorder multiRecorder) {
        this.multiRecorder = multiRecorder;
    }

    /**
     * The whole chain is queued for destroy like any replaced filter.
     */
    public final void destroy() {
        // The whole chain is queued like any replaced filter. The field is then nulled, so a
        // second call passes null and returns early.
        queueFilterForDestroy(filterGroup);
        filterGroup = null;
    }

    public interface Listener {
    }
}
