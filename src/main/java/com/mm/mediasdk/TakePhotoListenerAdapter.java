package com.mm.mediasdk;

import com.immomo.moment.config.MRecorderActions;

final class TakePhotoListenerAdapter implements MRecorderActions.OnTakePhotoListener {

    final DefaultVideoRecorder outer;

    TakePhotoListenerAdapter(DefaultVideoRecorder outerClass) {
        this.outer = outerClass;
    }

    @Override
    public void onTakePhotoComplete(int errorCode, Exception e) {
        // The listener is read when each callback arrives, so it can be set or cleared after this
        // adapter is created.
        if(null != this.outer.takePhotoListener){
            this.outer.takePhotoListener.onTakePhotoComplete(errorCode, e);
        }
    }
}
