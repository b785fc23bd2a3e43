/*
 * Runs RecordActivity end to end under Robolectric. It serves an empty model folder from
 * SdkServer, sets the SDK properties before onCreate calls MoMediaManager.init, and drives the
 * activity through its lifecycle. It waits for the finish callback and checks that a non-empty
 * clip was written.
 */
package com.mm.mediasdk.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.immomo.moment.config.MRecorderActions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.SdkServer;

/**
 * Runs the example: starts the stand-in SDK server, launches RecordActivity, waits for the clip
 * and prints its path and size.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordExampleTest {

    @Test
    public void recordsAClip() throws Exception {
        File models = Files.createTempDirectory("models").toFile();
        try (SdkServer server = new SdkServer(models)) {
            System.setProperty("mediasdk.api.base", server.baseUrl());
            System.setProperty("mediasdk.api.key", server.publicKey());
            final CountDownLatch finished = new CountDownLatch(1);
            // Only create() runs here, so the listener can be set before resume starts recording.
            ActivityController<RecordActivity> controller = Robolectric.buildActivity(RecordActivity.class).create();
            RecordActivity activity = controller.get();
            activity.finishedListener = new MRecorderActions.OnRecordFinishedListener() {
                @Override
                public void onRecordFinished() {
                    finished.countDown();
                }
            };
            // resume starts recording and posts the delayed pause and finish.
            controller.start().resume();
            // Robolectric's main looper does not advance on its own; idling 500 ms runs the posted
            // finish step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // The finish may complete on another thread, so the latch waits up to 10 s.
            assertTrue(finished.await(10, TimeUnit.SECONDS));
            File clip = new File(activity.outputPath);
            System.out.println("Recorded " + clip.getPath() + " (" + clip.length() + " bytes)");
            assertTrue(clip.length() > 0);
            // Destroying inside the try releases the recorder while the server is still up.
            controller.pause().stop().destroy();
        }
    }
}
