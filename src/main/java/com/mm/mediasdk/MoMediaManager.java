package com.mm.mediasdk;

import android.content.Context;

import com.mm.mdlog.MDLog;
import com.mm.mediasdk.dynamicresources.ModelResourceManager;
import com.mm.mmutil.app.AppContext;
import com.mm.mmutil.task.ThreadUtils;

/**
 * Entry point of the SDK: keeps the application context and app id, and creates the recorder and
 * the video editor.
 */
public final class MoMediaManager {

    /**
     * Package-visible so other classes in this package can read the app id that init stored.
     */
    static String mAppId;

    /**
     * The resource config is requested in the background; a failed request is only logged.
     */
    public static void init(Context context, String appId) {
        // Keeps the application context rather than the one passed in, so an activity given here
        // is not held.
        AppContext.setContext(context.getApplicationContext());
        mAppId = appId;
        // Runs off the calling thread, so init returns before any config has arrived.
        ThreadUtils.execute(1, new Runnable() {
            @Override
            public void run() {
                try {
                    ModelResourceManager manager = ModelResourceManager.getInstance();
                    manager.updateConfig(VideoSdkApi.getConfig(manager.getResourceParams()));
                } catch (Exception e) {
                    MDLog.printErrStackTrace("SDK_VIDEO_SDK", e, "getConfig failed");
                }
            }
        });
    }

    /**
     * Each call creates a new recorder. Nothing is shared between them.
     */
    public static IMultiRecorder createRecorder() {
        return new DefaultVideoRecorder();
    }

    public static IVideoProcessor createVideoProcessor() {
        return new VideoEditor();
    }
}
