/*
 * Forwards the recorder's photo completion, error code and exception unchanged, to the
 * takePhotoListener of the given DefaultVideoRecorder. The listener is read at callback time, and
 * the call is skipped while it is null.
 */
package com.mm.mediasdk;

import com.immomo.moment.config.MRecorderActions;

final class TakePhotoListenerAdapter implements MRecorderActions.OnTakePhotoListener {

    final DefaultVideoRecorder videoRecorder;

    TakePhotoListenerAdapter(DefaultVideoRecorder videoRecorder) {
        this.videoRecorder = videoRecorder;
    }

    @Override
    public void onTakePhotoComplete(int errorCode, Exception e) {
        if(null != this.videoRecorder.takePhotoListener){
            this.videoRecorder.takePhotoListener.onTakePhotoComplete(errorCode, e);
        }
    }
}
