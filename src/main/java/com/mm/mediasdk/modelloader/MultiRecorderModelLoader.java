/*
 * Adapts a MultiRecorder to ModelLoader by forwarding each model path to the matching recorder
 * method, with no checks of its own.
 */
package com.mm.mediasdk.modelloader;

import com.immomo.moment.recorder.MultiRecorder;

import java.util.List;

public final class MultiRecorderModelLoader implements ModelLoader {

    private final MultiRecorder recorder;

    public MultiRecorderModelLoader(final MultiRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public final void loadSegmentModel(final String modelPath) {
        recorder.loadSegmentModel(modelPath);
    }

    @Override
    public final void loadFaceDetectModel(final List<String> modelPaths) {
        // Face detection maps to setFaceDetectModelPath, which takes the whole list in its given
        // order.
        recorder.setFaceDetectModelPath(modelPaths);
    }

    @Override
    public final void loadGestureModel(final String modelPath) {
        recorder.loadGestureModel(modelPath);
    }

    @Override
    public final void loadHandGestureModel(final String modelPath) {
        recorder.loadHandGestureModel(modelPath);
    }

    @Override
    public final void loadBodyLandmarkModel(final String modelPath) {
        // The body landmark call passes the constant true along with the path.
        recorder.loadBodyLandModel(true, modelPath);
    }
}
