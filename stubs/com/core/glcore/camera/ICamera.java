// Stand-in for the maker's camera layer: its camera listener type (nothing here calls it).
package com.core.glcore.camera;

public interface ICamera {

    interface onCameraSetListener {
    }
}
