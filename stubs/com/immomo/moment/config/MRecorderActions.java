// Stand-in for the maker's recorder/processor callback interfaces.
package com.immomo.moment.config;

import com.immomo.moment.recorder.MomoRecorder;

public interface MRecorderActions {

    interface OnErrorListener {
        void onError(MomoRecorder recorder, int what, int extra);
    }

    interface OnTakePhotoListener {
        void onTakePhotoComplete(int errorCode, Exception e);
    }

    interface OnFirstFrameRenderedListener {
        void onFirstFrameRendered();
    }

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnFPSChangeListener {
        void onFpsChange(int fps);
    }

    interface OnRecordStartListener {
        void onRecordStarted(boolean success);
    }

    interface OnRecordStoppedListener {
        void onRecordStopped();
    }

    interface OnRecordFinishedListener {
        void onRecordFinished();

        default void onFinishError(String message) {
        }
    }

    interface OnPlayingStatusListener {
        void onPlayingStatusChanged(boolean playing);
    }

    interface OnProcessProgressListener {
        void onProcessProgress(float progress);

        void onProcessFinished();
    }

    interface OnProcessErrorListener {
        void onErrorCallback(int what, int extra, String message);
    }

    /** Audio data hook for the pitch shift mode (kept, not called: no audio runs here). */
    interface DataProcessListener {
    }
}
