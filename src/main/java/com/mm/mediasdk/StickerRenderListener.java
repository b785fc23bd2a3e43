/*
 * When the sticker filter reports that a sticker finished rendering, asks the DefaultVideoRecorder
 * to refresh its face detection state, but only while its recorder field is non-null.
 */
package com.mm.mediasdk;

import com.momo.mcamera.mask.Sticker;
import com.momo.mcamera.mask.StickerAdjustFilter;

/**
 * 贴纸加载完监听
 */
final class StickerRenderListener implements
        StickerAdjustFilter.StickerMaskFinishListener {

    final DefaultVideoRecorder videoRecorder;

    StickerRenderListener(DefaultVideoRecorder videoRecorder) {
        this.videoRecorder = videoRecorder;
    }

    @Override
    public void stickerRenderFinished(int itemIndex, Sticker sticker) {
        if (null != this.videoRecorder.recorder) {
            this.videoRecorder.updateFaceDetectState();
        }
    }
}
