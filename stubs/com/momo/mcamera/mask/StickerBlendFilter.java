// Stand-in for the maker's camera filter library: the sticker drawing stage and its state listener (no GL here).
package com.momo.mcamera.mask;

import project.android.imageprocessing.filter.BasicFilter;

public class StickerBlendFilter extends BasicFilter {

    public interface StickerStateChangeListener {
        void stickerStateChanged(int triggerType, int state);

        void stickerGestureTypeChanged(String triggerType, boolean isDraw);

        void faceDetected(boolean hasFace);

        void playStateChanged(int soundId, boolean play);
    }
}
