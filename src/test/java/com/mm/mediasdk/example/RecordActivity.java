/*
 * Builds the app's recording screen in three lifecycle steps. onCreate readies the SDK, the
 * recorder, its preview and the output path. onResume starts recording and, 500 ms later on the
 * main looper, pauses and finishes it, reporting to finishedListener. onDestroy stops the preview
 * and releases the recorder.
 */
package com.mm.mediasdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.SurfaceView;

import com.core.glcore.config.MRConfig;
import com.immomo.moment.config.MRecorderActions;
import com.mm.mediasdk.IMultiRecorder;
import com.mm.mediasdk.MoMediaManager;

import java.io.File;

/**
 * An app's recording screen: previews the camera, records a short clip and finishes it into one
 * file.
 */
public class RecordActivity extends Activity {

    private IMultiRecorder recorder;
    /**
     * Package-private so a test in this package can read where the clip went.
     */
    String outputPath;
    /**
     * Set from outside before onResume, because the finish step posted there hands it to
     * finishRecord.
     */
    MRecorderActions.OnRecordFinishedListener finishedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MoMediaManager.init(this, "example-app");
        SurfaceView preview = new SurfaceView(this);
        setContentView(preview);

        MRConfig config = new MRConfig();
        config.setEncodeSize(new Size(720, 1280));
        recorder = MoMediaManager.createRecorder();
        // prepare comes before the preview is attached and started.
        recorder.prepare(this, config);
        recorder.setPreviewDisplay(preview.getHolder());
        recorder.startPreview();
        outputPath = new File(getFilesDir(), "clip.mp4").getPath();
        // Set in onCreate so the path is in place before onResume starts recording.
        recorder.setMediaOutPath(outputPath);
    }

    @Override
    protected void onResume() {
        super.onResume();
        recorder.startRecording();
        // The clip lasts about 500 ms of main-looper time; a test has to advance that looper for
        // the finish to run.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                recorder.pauseRecording();
                recorder.finishRecord(finishedListener);
            }
        }, 500);
    }

    @Override
    protected void onDestroy() {
        recorder.stopPreview();
        recorder.release();
        super.onDestroy();
    }
}
