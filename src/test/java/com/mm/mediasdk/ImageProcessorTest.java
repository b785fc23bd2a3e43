/*
 * Robolectric tests for ImageProcessor. setUp lays out a real view, then initialises the processor
 * with a generated 200x300 JPEG and an output path in a temporary folder. Tests drive the public
 * API and read private state by reflection on field names, so renaming those fields breaks them.
 * Processing runs through the main looper, so its results appear only after idle().
 */
package com.mm.mediasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import com.mm.mmutil.app.AppContext;
import com.momo.mcamera.filtermanager.MMPresetFilter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import project.android.imageprocessing.FastImageProcessingView;

/**
 * Native graphics mode makes bitmap compress and decode real, which the JPEG size checks need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageProcessorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Activity activity;
    private FastImageProcessingView view;
    private ImageProcessor processor;
    private String savePath;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.setContext(activity.getApplicationContext());
        view = new FastImageProcessingView(activity);
        // The view must be attached and the looper idled so that layout gives it a non-zero size
        // before init.
        activity.setContentView(view);
        idle();
        processor = new ImageProcessor();
        savePath = new File(tmp.getRoot(), "out.jpg").getPath();
        // init must succeed here; initWithMissingFileFails shows that it returns false for a path
        // with no file.
        assertTrue(processor.init(activity, jpeg(200, 300).getPath(), view, savePath));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File jpeg(int w, int h) throws Exception {
        Bitmap bitmap = bitmap(w, h);
        bitmap.eraseColor(Color.rgb(200, 120, 90));
        File file = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static Bitmap bitmap(int w, int h) {
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    }

    /** A field's value, looked up along the class chain. */
    private static Object get(Object target, String name) throws Exception {
        // Checks each class from the runtime type upward, so private fields declared in a
        // superclass are found; a name that matches nowhere ends in NoSuchFieldException.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** The last filter of a line group. */
    private static Object last(Object group) throws Exception {
        // Throws if the group's line is empty.
        List<?> line = (List<?>) get(group, "line");
        return line.get(line.size() - 1);
    }

    @Test
    public void processesImageIntoJpegOfViewSize() throws Exception {
        MMPresetFilter preset = new MMPresetFilter();
        preset.lookupPath = tmp.newFile("lookup.png").getPath();
        preset.manifestPath = tmp.newFile("manifest.json").getPath();
        processor.initFilters(Collections.singletonList(preset));
        processor.changeToFilter(0, false, 1f);
        processor.setSkinLevel(0.6f);
        processor.updateBigEye(0.4f);
        processor.updateBodyWrap(0.3f);
        String[] done = new String[1];
        processor.setImageProcessListener(new IImageProcess.ImageProcessListener() {
            @Override
            public void onProcessCompleted(String path) {
                done[0] = path;
            }

            @Override
            public void onProcessFailed() {
            }
        });

        // The work is queued on the main looper, so the processor reports busy here and completes
        // only during idle().
        processor.startImageProcess(bitmap(50, 50), bitmap(50, 50), 720, 1280);
        assertTrue(processor.isProcessing());
        idle();

        assertFalse(processor.isProcessing());
        assertEquals(new File(savePath).getAbsolutePath(), done[0]);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(savePath, bounds);
        assertEquals("image/jpeg", bounds.outMimeType);
        // The saved JPEG takes the view's size, not the 720x1280 passed to startImageProcess.
        assertEquals(view.getWidth(), bounds.outWidth);
        assertEquals(view.getHeight(), bounds.outHeight);
        assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
        processor.release();
    }

    @Test
    public void initWithMissingFileFails() {
        assertFalse(new ImageProcessor().init(activity, tmp.getRoot() + "/none.jpg", view, savePath));
    }

    /**
     * noFaceCount reads 6 after one face call and 20 after four. Once it is 20, the later eye,
     * thin and skin calls leave both scales at their last values (0.4 and 0.5) and leave the count
     * unchanged.
     */
    @Test
    public void noFaceStopsFaceOperationsAfterTwentyDetections() throws Exception {
        processor.updateBigEye(0.1f);
        assertEquals(6, get(processor, "noFaceCount"));
        processor.updateBigEye(0.2f);
        processor.updateThinFace(0.3f);
        processor.updateBigEyeAndThin(0.4f, 0.5f);
        assertEquals(20, get(processor, "noFaceCount"));

        processor.updateBigEyeAndThin(0.9f, 0.9f);
        processor.setSkinLevel(0.5f);
        assertEquals(0.4f, get(processor, "bigEyeScale"));
        assertEquals(0.5f, get(processor, "thinFaceScale"));
        assertEquals(20, get(processor, "noFaceCount"));
    }

    @Test
    public void zoomsOnlyBitmapsWiderThanMaxWidth() throws Exception {
        // A 200x100 bitmap against a max width of 100 is scaled by 100/200 into a new 100x50
        // bitmap, keeping its aspect ratio. The 80x300 one is passed on as the same object even
        // though it is taller than 100.
        Bitmap wide = bitmap(200, 100);
        processor.startImageProcess(wide, null, 100, 100);
        // The blend filter is the last filter of the last group in the face-detect chain.
        Object blend = last(last(get(processor, "faceDetectGroup")));
        Bitmap zoomed = (Bitmap) get(blend, "blendBitmap");
        assertNotSame(wide, zoomed);
        assertEquals(100, zoomed.getWidth());
        assertEquals(50, zoomed.getHeight());

        Bitmap tall = bitmap(80, 300);
        processor.startImageProcess(tall, null, 100, 100);
        assertSame(tall, get(last(last(get(processor, "faceDetectGroup"))), "blendBitmap"));
    }

    @Test
    public void initFiltersRejectsNull() {
        // A null preset list must fail with a runtime exception.
        assertThrows(RuntimeException.class, () -> processor.initFilters(null));
    }
}
