/*
 * Robolectric tests for DefaultVideoRecorder as created by MoMediaManager, plus FilterManager
 * preset switching. Each test starts from a prepared recorder with a live preview and an output
 * path, and tearDown stops and releases it. Time is simulated: record() advances the main looper
 * clock, so each fragment's length equals the milliseconds idled. Private state is read by
 * reflection on the object's own class only, and the mask and preset helpers build inputs
 * directly.
 */
package com.mm.mediasdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.SurfaceView;

import com.core.glcore.config.MRConfig;
import com.immomo.moment.mediautils.AudioSpeedControlPlayer;
import com.immomo.moment.model.VideoFragment;
import com.immomo.moment.recorder.MultiRecorder;
import com.mm.mediasdk.filters.FilterManager;
import com.mm.mediasdk.modelloader.ModelLoaderHolder;
import com.mm.mediasdk.utils.FilterUtils;
import com.mm.mmutil.app.AppContext;
import com.momo.mcamera.filtermanager.MMPresetFilter;
import com.momo.mcamera.mask.Mask;
import com.momo.mcamera.mask.MaskModel;
import com.momo.mcamera.mask.StickerAdjustFilter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.SingleLineGroupFilter;

@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
    private Activity activity;
    private DefaultVideoRecorder rec;
    private File out;

    /**
     * The setup runs prepare, then attaches the preview surface, then calls startPreview, and
     * finally sets the path that finishRecord writes to.
     */
    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.setContext(activity.getApplicationContext());
        rec = (DefaultVideoRecorder) MoMediaManager.createRecorder();
        assertTrue(rec.prepare(activity, new MRConfig()));
        rec.setPreviewDisplay(new SurfaceView(activity).getHolder());
        rec.startPreview();
        out = new File(activity.getFilesDir(), "out.mp4");
        rec.setMediaOutPath(out.getPath());
    }

    @After
    public void tearDown() {
        rec.stopPreview();
        rec.release();
    }

    /** Records a fragment of ms on the device clock. */
    private void record(long ms) {
        // Each call leaves one paused fragment, so n calls add n fragments, and their lengths sum
        // into getTotalLength.
        rec.startRecording();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        rec.pauseRecording();
    }

    @Test
    public void recordsFragmentsIntoOneFile() throws Exception {
        // 300 + 200 gives 500 ms over two fragments. A preview restart keeps them, and removeLast
        // drops the 200 ms one, leaving 300.
        record(300);
        record(200);
        assertEquals(2, rec.getFragmentCount());
        assertEquals(500, rec.getTotalLength());
        rec.stopPreview();
        rec.startPreview();
        assertEquals(500, rec.getTotalLength());
        rec.removeLast();
        List<VideoFragment> kept = rec.getVideoFragments();
        assertEquals(1, kept.size());
        assertEquals(300, rec.getTotalLength());

        CountDownLatch finished = new CountDownLatch(1);
        // With one fragment left, the output file is byte-for-byte that fragment. The latch waits
        // up to five seconds for the completion callback.
        assertTrue(rec.finishRecord(finished::countDown));
        assertTrue(finished.await(5, TimeUnit.SECONDS));
        assertArrayEquals(Files.readAllBytes(Paths.get(kept.get(0).getPath())), Files.readAllBytes(out.toPath()));
    }

    /** A silent WAV of ms milliseconds (1000 bytes a second). */
    private String wav(int ms) throws IOException {
        // Builds a 44-byte PCM header plus ms data bytes. The RIFF size is 36 + ms (the file size
        // less 8). The header then gives format 1 (PCM), one channel, 1000 samples a second, 1000
        // bytes a second, 1-byte blocks and 8-bit samples. For 10_000 ms the file is 10_044 bytes.
        ByteBuffer b = ByteBuffer.allocate(44 + ms).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + ms);
        b.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1);
        b.putInt(1000).putInt(1000).putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(ms);
        File f = new File(activity.getFilesDir(), "song.wav");
        Files.write(f.toPath(), b.array());
        return f.getPath();
    }

    @Test
    public void musicFollowsTheRecordedLength() throws Exception {
        String song = wav(10_000);
        assertFalse(BackgroundMusicPlayer.isMusicNotSupported());
        // No clip: the whole song from its start, at speed 1 without setRecorderSpeed.
        assertTrue(rec.setMusic(song, 0, 0, false));
        record(1000);
        // The player is fetched once and asserted on after the later setMusic calls, so those
        // calls must keep the same instance.
        AudioSpeedControlPlayer player = BackgroundMusicPlayer.getPlayer().getPlayer();
        assertFalse(player.isPlaying());
        // With a clip end of 0, the end time becomes the song's full 10_000 ms.
        assertEquals(10_000, player.getEndTime());
        assertEquals(1f, player.getPlaySpeed(), 0);
        rec.startRecording();
        assertTrue(player.isPlaying());
        assertEquals(0, player.getStartTime());
        rec.cancelRecording();
        // A cancelled take stops the music; the next take plays it again.
        assertFalse(player.isPlaying());
        rec.startRecording();
        assertTrue(player.isPlaying());
        rec.cancelRecording();

        // Inside the clip: clip start + recorded length.
        rec.setMusic(song, 2000, 10_000, false);
        // The expected start of 5000 is the clip start of 2000 plus this 3000 ms take.
        record(3000);
        rec.startRecording();
        assertEquals(5000, player.getStartTime());
        // Idling 1000 ms while recording makes this a 1000 ms take, which the next clip's offset
        // counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        rec.pauseRecording();

        // Past the clip end it wraps inside the clip: 5000 + 4000 % 3000.
        rec.setMusic(song, 5000, 8000, false);
        // A recorder speed of 2 gives a music play speed of 1/2 = 0.5.
        rec.setRecorderSpeed(2f);
        rec.startRecording();
        assertEquals(6000, player.getStartTime());
        assertEquals(0.5f, player.getPlaySpeed(), 0);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        // Looks only at fields declared on the owner's runtime class, not on its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    /**
     * The visual size set before stopPreview must reach the new recorder. The old filter manager
     * and model holder are torn down (face-detect group and loader null), while the new holder
     * gets a loader.
     */
    @Test
    public void previewRestartReplacesTheOldChainAndKeepsTheSize() throws Exception {
        rec.setVisualSize(640, 480);
        FilterManager oldFilters = field(rec, "filterController");
        ModelLoaderHolder oldModels = field(rec, "modelHelper");
        rec.stopPreview();
        rec.startPreview();
        assertEquals(640, (int) field(rec.recorder, "visualWidth"));
        assertEquals(480, (int) field(rec.recorder, "visualHeight"));
        assertNull(oldFilters.getFacedetectGroup());
        assertNull(oldModels.loader);
        assertNotNull(RecorderTest.<ModelLoaderHolder>field(rec, "modelHelper").loader);
    }

    /**
     * Without flash support, mode 1 sets nothing. With support but the second flag false, mode 2
     * leaves the earlier "on" in place, while mode 0 gives "off". Once both flags are true, mode 2
     * gives "auto".
     */
    @Test
    public void flashModeFollowsTheCameraSupport() {
        MultiRecorder camera = rec.recorder;
        rec.setFlashMode(1);
        assertNull(camera.getFlashMode());
        camera.setFlashSupport(true, false);
        rec.setFlashMode(1);
        assertEquals("on", camera.getFlashMode());
        rec.setFlashMode(2);
        assertEquals("on", camera.getFlashMode());
        rec.setFlashMode(0);
        assertEquals("off", camera.getFlashMode());
        camera.setFlashSupport(true, true);
        rec.setFlashMode(2);
        assertEquals("auto", camera.getFlashMode());
    }

    /**
     * Builds a mask whose thin scale is faceScale and whose eye scale is the facial-feature scale,
     * with one distortion carrying the trigger type. Trigger 0 is the fixed case in the test
     * below.
     */
    private static MaskModel mask(int wrapType, float thin, float eye, int trigger) {
        MaskModel model = new MaskModel();
        model.setWrapType(wrapType);
        model.setFaceScale(thin);
        model.setFaceFacialFeatureScale(eye);
        Mask distortion = new Mask();
        distortion.setTriggerType(trigger);
        model.setDistortionList(Collections.singletonList(distortion));
        return model;
    }

    private void assertWarp(int type, float eye, float thin) {
        assertEquals(type, rec.recorder.getAwlFaceType());
        assertEquals(eye, rec.recorder.getFaceEyeScale(), 0);
        assertEquals(thin, rec.recorder.getFaceThinScale(), 0);
    }

    @Test
    public void maskWarpIsFixedOrFollowsTheTrigger() {
        rec.setFaceEyeAndThinScale(0.1f, 0.2f);
        // Created as an inner instance of rec, so stickerStateChanged acts on this recorder.
        DefaultVideoRecorder.InternalStickerListener stickers = rec.new InternalStickerListener();
        // A fixed warp is applied at once and kept whatever the sticker state.
        assertTrue(rec.addMaskModel(mask(3, 0.7f, 0.8f, 0)));
        assertWarp(3, 0.8f, 0.7f);
        stickers.stickerStateChanged(1, 1);
        assertWarp(3, 0.8f, 0.7f);
        // A negative scale keeps the user's value.
        rec.addMaskModel(mask(3, -1f, 0.8f, 0));
        assertWarp(3, 0.8f, 0.2f);

        // A triggered distortion: the user's warp until state 0, then the mask's, back at others.
        rec.addMaskModel(mask(4, 0.5f, 0.6f, 1));
        // Before the trigger, the recorder shows type 9 with the user's 0.1 and 0.2 scales.
        assertWarp(9, 0.1f, 0.2f);
        stickers.stickerStateChanged(1, 0);
        // State 0 applies the mask's warp type 4 with eye 0.6 and thin 0.5; state 2 restores the
        // user's warp.
        assertWarp(4, 0.6f, 0.5f);
        stickers.stickerStateChanged(1, 2);
        assertWarp(9, 0.1f, 0.2f);
    }

    /**
     * Points both the lookup and the manifest at the same file, so the preset is drawn only if
     * that file exists.
     */
    private static MMPresetFilter preset(File file) {
        MMPresetFilter preset = new MMPresetFilter();
        preset.lookupPath = file.getPath();
        preset.manifestPath = file.getPath();
        return preset;
    }

    /**
     * Presets whose files exist draw as a SingleLineGroupFilter; anything else here is the
     * pass-through.
     */
    private static boolean isPreset(BasicFilter filter) {
        return filter instanceof SingleLineGroupFilter;
    }

    @Test
    public void filterManagerSwitchesPresets() throws IOException {
        File lut = new File(activity.getFilesDir(), "lut");
        Files.write(lut.toPath(), new byte[]{1});
        // Presets 0 and 2 have their files; preset 1 has none and draws as a pass-through.
        MMPresetFilter shown = preset(lut);
        // Indexes 0 and 2 hold the same preset object, yet the filters drawn for them are separate
        // objects, as assertNotSame checks below.
        List<MMPresetFilter> presets = Arrays.asList(shown, preset(new File(lut + "-gone")), shown);
        FilterManager fm = new FilterManager(activity, new StickerAdjustFilter(activity), presets);

        // Progress 0 resets the pair to the target with a pass-through, mix 0.
        fm.applyFilter(0, true, 0f);
        assertTrue(isPreset(fm.currentFilter));
        assertFalse(isPreset(fm.nextFilter));
        assertEquals(0f, fm.splitFilter.getMix(), 0);

        // A drag after it looks the pair up (index + 1, index) and mixes 1 - progress.
        fm.applyFilter(0, true, 0.3f);
        // Moving 0.3 forward from index 0 makes index 1 (the pass-through) current and index 0
        // next, and the mix is 1 - 0.3 = 0.7.
        assertFalse(isPreset(fm.currentFilter));
        assertTrue(isPreset(fm.nextFilter));
        assertEquals(0.7f, fm.splitFilter.getMix(), 1e-6);

        // A change of direction looks it up again (index, index - 1); at index 0 it wraps to the last.
        fm.applyFilter(0, false, 0.4f);
        // Moving backward from 0 pairs index 0 with index 2 after wrapping, and both are presets;
        // the mix is 1 - 0.4 = 0.6.
        assertTrue(isPreset(fm.currentFilter));
        assertTrue(isPreset(fm.nextFilter));
        assertNotSame(fm.currentFilter, fm.nextFilter);
        assertEquals(0.6f, fm.splitFilter.getMix(), 1e-6);
        fm.applyFilter(1, true, 0.5f);
        // Moving forward from index 1 makes index 2 (a preset) current and index 1 (the
        // pass-through) next.
        assertTrue(isPreset(fm.currentFilter));
        assertFalse(isPreset(fm.nextFilter));

        // Progress 1 resets too.
        fm.applyFilter(1, true, 1f);
        // A reset shows the target itself with a zero mix: index 1 is the pass-through, and index
        // 2 the preset.
        assertFalse(isPreset(fm.currentFilter));
        assertEquals(0f, fm.splitFilter.getMix(), 0);
        fm.applyFilter(2, true, 1f);
        assertTrue(isPreset(fm.currentFilter));
        assertFalse(isPreset(fm.nextFilter));

        // A preset with its lookup file alone is shown too.
        MMPresetFilter lookupOnly = new MMPresetFilter();
        lookupOnly.lookupPath = lut.getPath();
        assertTrue(isPreset(FilterUtils.getFilterGroupByIndex(0, Collections.singletonList(lookupOnly))));
    }
}
