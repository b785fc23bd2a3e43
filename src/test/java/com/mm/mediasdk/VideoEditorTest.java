/*
 * Robolectric tests for the editor that MoMediaManager creates, run on a generated one-second
 * 64x48 MP4 and an empty music file. Each test prepares the video and acts through the
 * IVideoProcessor API. It then reads the editor's MomoProcess and its effect-command JSON by
 * reflection to check what reached them. Field lookups name their declaring class, so renaming a
 * field in VideoEditor, MomoProcess or SingleLineGroupFilter breaks these tests.
 */
package com.mm.mediasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;

import com.immomo.moment.config.MRecorderActions;
import com.immomo.moment.mediautils.cmds.TimeRangeScale;
import com.immomo.moment.mediautils.cmds.VideoCut;
import com.immomo.moment.mediautils.cmds.VideoEffects;
import com.immomo.moment.recorder.MomoProcess;
import com.mm.mmutil.app.AppContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import project.android.imageprocessing.filter.SingleLineGroupFilter;

@RunWith(RobolectricTestRunner.class)
public class VideoEditorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private IVideoProcessor editor;
    private File clip;
    private String music;

    @Before
    public void setUp() throws Exception {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        editor = MoMediaManager.createVideoProcessor();
        // 10 frames at 10 fps give a 1000 ms clip, the duration that makesVideoWithMusicAndVolumes
        // expects.
        clip = TestMedia.mp4(tmp.getRoot(), 64, 48, 10, 10);
        // The music file is empty; the tests check only that its path, clip times and ratios reach
        // the command.
        music = tmp.newFile("song.m4a").getPath();
    }

    /**
     * Takes the declaring class explicitly, so a field declared on a superclass of the owner can
     * still be reached.
     */
    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private MomoProcess process() throws Exception {
        return (MomoProcess) field(VideoEditor.class, editor, "mediaProcess");
    }

    /** The filters the process draws through, and the editor's output chain alone. */
    private void assertDrawsTheOutputChainOnce() throws Exception {
        // A chain holding exactly the output filter shows that a restart or re-prepare neither
        // added it twice nor left other filters behind.
        Object chain = field(MomoProcess.class, process(), "filters");
        assertEquals(Collections.singletonList(field(VideoEditor.class, editor, "outputFilter")),
                field(SingleLineGroupFilter.class, chain, "line"));
    }

    @Test
    public void restartAndPrepareAgainDrawTheOutputChain() throws Exception {
        editor.prepareVideo(clip.getPath(), null, 0, 0, 100, 0);
        editor.restartVideo(null);
        assertDrawsTheOutputChainOnce();

        // after stopPreview it is rebuilt on the new surface
        editor.startPreview();
        editor.stopPreview();
        SurfaceTexture texture = new SurfaceTexture(0);
        // After stopPreview, restartVideo must move the process to the new texture and rebuild the
        // chain on it.
        editor.restartVideo(texture);
        assertSame(texture, field(MomoProcess.class, process(), "surfaceTexture"));
        assertDrawsTheOutputChainOnce();

        editor.release();
        // prepareVideo after release must work and build the chain again.
        editor.prepareVideo(clip.getPath(), null, 0, 0, 100, 0);
        assertDrawsTheOutputChainOnce();
    }

    private JSONObject audio() throws Exception {
        // Parses the process's current effect command and returns its audioEffects object; the
        // music tests read it both after prepareVideo and after makeVideo.
        return new JSONObject(process().getEffectCmd()).getJSONObject("audioEffects");
    }

    @Test
    public void makesVideoWithMusicAndVolumes() throws Exception {
        // Volumes of 80 and 25 percent reach the command as ratios 0.8 and 0.25, and the clip
        // times 1000 and 5000 pass through as the track's start and end.
        assertTrue(editor.prepareVideo(clip.getPath(), music, 1000, 5000, 80, 25));
        assertEquals(1000, editor.getDuration());
        final List<Float> progress = new ArrayList<>();
        final boolean[] finished = {false};
        editor.setOnStatusListener(new MRecorderActions.OnProcessProgressListener() {
            @Override
            public void onProcessProgress(float value) {
                progress.add(value);
            }

            @Override
            public void onProcessFinished() {
                finished[0] = true;
            }
        });
        File out = new File(tmp.getRoot(), "out.mp4");
        editor.makeVideo(out.getPath());

        assertTrue(out.isFile());
        // The test expects the made file to match the clip byte for byte.
        assertTrue(Arrays.equals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(out.toPath())));
        // Progress ends at exactly 1, the finish callback fires, and the editor leaves preview
        // mode after makeVideo.
        assertEquals(1f, progress.get(progress.size() - 1), 0f);
        assertTrue(finished[0]);
        assertFalse(editor.isPreviewMode());
        JSONObject audio = audio();
        assertEquals(clip.getPath(), audio.getJSONObject("audioSource").getString("path"));
        assertEquals(0.8, audio.getJSONObject("audioSource").getDouble("ratio"), 0);
        JSONObject track = audio.getJSONArray("audioBackgrounds").getJSONObject(0);
        assertEquals(music, track.getString("path"));
        assertEquals(1000, track.getLong("start"));
        assertEquals(5000, track.getLong("end"));
        assertEquals(0.25, track.getDouble("ratio"), 0);
    }

    @Test
    public void videoWithoutMusicHasNoBackgroundTrack() throws Exception {
        // Both null and the empty string mean no music: there is no background track before or
        // after makeVideo, and the source keeps its 0.8 ratio.
        for (String none : new String[]{null, ""}) {
            assertTrue(editor.prepareVideo(clip.getPath(), none, 1000, 5000, 80, 25));
            assertFalse(audio().has("audioBackgrounds"));
            editor.makeVideo(new File(tmp.getRoot(), "out.mp4").getPath());
            assertFalse(audio().has("audioBackgrounds"));
            assertEquals(0.8, audio().getJSONObject("audioSource").getDouble("ratio"), 0);
        }
    }

    @Test
    public void playingRatiosOverrideAtMakeVideo() throws Exception {
        editor.prepareVideo(clip.getPath(), music, 0, 3000, 80, 25);
        // Ratios set during playback go to the process at once and replace the prepared 80 and 25
        // percent in the command that makeVideo builds.
        editor.setPlayingSrcAudioRatio(0.5f);
        editor.setPlayingMusicAudioRatio(1f);
        assertEquals(0.5f, process().getPlayingSrcAudioRatio(), 0);
        assertEquals(1f, process().getPlayingMusicAudioRatio(), 0);
        editor.makeVideo(new File(tmp.getRoot(), "out.mp4").getPath());
        assertEquals(0.5, audio().getJSONObject("audioSource").getDouble("ratio"), 0);
        assertEquals(1.0, audio().getJSONArray("audioBackgrounds").getJSONObject(0).getDouble("ratio"), 0);
    }

    @Test
    public void effectsReachTheCommand() throws Exception {
        editor.prepareVideo(clip.getPath(), music, 0, 3000, 100, 50);
        editor.startPreview();
        List<VideoCut> cuts = Arrays.asList(new VideoCut(0, 300), new VideoCut(500, 900));
        List<TimeRangeScale> scales = Collections.singletonList(new TimeRangeScale(100, 200, 2f));
        // With false as the last argument, the process sits at 400 ms and is not playing.
        editor.updateEffect(cuts, scales, 400, true);
        JSONObject video = new JSONObject(process().getEffectCmd()).getJSONObject("videoEffects");
        assertEquals(clip.getPath(), video.getString("videoPath"));
        JSONArray cutJson = video.getJSONArray("videoCuts");
        assertEquals(2, cutJson.length());
        assertEquals(500, cutJson.getJSONObject(1).getLong("start"));
        assertEquals(900, cutJson.getJSONObject(1).getLong("end"));
        assertEquals(2.0, video.getJSONArray("timeRangeScales").getJSONObject(0).getDouble("speed"), 0);
        assertEquals(400, process().getPosition());
        assertFalse(editor.isPlaying());
        // Effect updates keep the music ratio from prepareVideo's 50 percent.
        assertEquals(0.5, audio().getJSONArray("audioBackgrounds").getJSONObject(0).getDouble("ratio"), 0);

        // The overload without cuts replaces the speed ranges and keeps the two earlier cuts.
        editor.updateEffect(Collections.singletonList(new TimeRangeScale(0, 500, 0.5f)), 0, false);
        video = new JSONObject(process().getEffectCmd()).getJSONObject("videoEffects");
        assertEquals(0.5, video.getJSONArray("timeRangeScales").getJSONObject(0).getDouble("speed"), 0);
        assertEquals(2, video.getJSONArray("videoCuts").length());

        // edits stored on the video are rebuilt into the command by updateEffect
        VideoEffects effects = new VideoEffects();
        effects.setVideoCuts(Collections.singletonList(new VideoCut(100, 700)));
        // The command is checked after updateEffect(0, false): it holds the stored cut ending at
        // 700, no speed ranges and no music track.
        editor.setVideoEffect(effects);
        editor.setMusic(null, 0, 0);
        editor.updateEffect(0, false);
        video = new JSONObject(process().getEffectCmd()).getJSONObject("videoEffects");
        assertEquals(700, video.getJSONArray("videoCuts").getJSONObject(0).getLong("end"));
        assertFalse(video.has("timeRangeScales"));
        assertFalse(audio().has("audioBackgrounds"));
    }

    /**
     * Each of these edits, called before prepareVideo, must throw a RuntimeException.
     */
    @Test
    public void editsBeforePrepareThrow() {
        assertThrows(RuntimeException.class, () -> editor.setMusic(music, 0, 1000));
        assertThrows(RuntimeException.class, () -> editor.updateVideo(clip.getPath()));
        assertThrows(RuntimeException.class, () -> editor.setVideoEffect(new VideoEffects()));
    }

    @Test
    public void seekAndResumeOnlyWhilePreviewing() throws Exception {
        editor.prepareVideo(clip.getPath(), null, 0, 0, 100, 0);
        // Before startPreview, seek and resume are ignored: the position stays at 0 and nothing
        // plays.
        editor.seekVideo(300, false);
        editor.resume();
        assertEquals(0, process().getPosition());
        assertFalse(editor.isPlaying());

        editor.startPreview();
        editor.pause();
        // During preview, even while paused, a seek moves to 300 and resume starts playing.
        editor.seekVideo(300, false);
        assertEquals(300, process().getPosition());
        editor.resume();
        assertTrue(editor.isPlaying());

        editor.release();
        // After release both calls are ignored again, leaving the position at 300.
        editor.seekVideo(600, false);
        editor.resume();
        assertEquals(300, process().getPosition());
        assertFalse(editor.isPlaying());
    }
}
