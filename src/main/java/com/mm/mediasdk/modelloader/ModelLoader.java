/*
 * Receives model file paths with one method per model kind; face detection takes a list of paths,
 * and each of the others takes one path.
 */
package com.mm.mediasdk.modelloader;

import java.util.List;

public interface ModelLoader {

    void loadFaceDetectModel(List<String> modelPaths);

    void loadGestureModel(String modelPath);

    void loadHandGestureModel(String modelPath);

    void loadSegmentModel(String modelPath);

    void loadBodyLandmarkModel(String modelPath);

}
