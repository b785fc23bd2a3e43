/*
 * Receives errors reported by the recorder and logs their what and extra codes under the
 * VideoRecord tag, keeping the DefaultVideoRecorder it was constructed with.
 */
package com.mm.mediasdk;

import com.immomo.moment.config.MRecorderActions;
import com.immomo.moment.recorder.MomoRecorder;
import com.mm.mdlog.MDLog;

/**
 * 录制视频过程中发生的错误的回调
 */
final class RecorderErrorListener implements MRecorderActions.OnErrorListener {

    final DefaultVideoRecorder videoRecorder;

    RecorderErrorListener(DefaultVideoRecorder videoRecorder) {
        this.videoRecorder = videoRecorder;
    }


    @Override
    public void onError(MomoRecorder movieRecorder, int what, int extra) {
        MDLog.e("VideoRecord", "onError what:%d extra:%d", what,extra);
    }
}
