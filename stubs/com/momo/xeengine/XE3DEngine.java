// Stand-in for the maker's 3D engine: events run at once on the caller's thread; keeps the camera facing.
package com.momo.xeengine;

public class XE3DEngine {
    private static final XE3DEngine INSTANCE = new XE3DEngine();
    private static volatile boolean luaLoaded;
    private volatile boolean frontCamera;

    public static void loadLuaEngine() {
        luaLoaded = true;
    }

    public static XE3DEngine getInstance() {
        return INSTANCE;
    }

    public void queueEvent(Runnable event) {
        event.run();
    }

    public void rorateCamera(boolean front) {
        frontCamera = front;
    }
}
