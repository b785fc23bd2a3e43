// Stand-in for the maker's face rig switch: keeps the flag.
package com.core.glcore.util;

public class FacerigHelper {
    private static volatile boolean useAnimojiFaceRig;

    public static void setUseAnimojiFaceRig(boolean use) {
        useAnimojiFaceRig = use;
    }
}
