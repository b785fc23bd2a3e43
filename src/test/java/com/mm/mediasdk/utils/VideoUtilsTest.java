/*
 * Tests VideoUtils on small MP4 clips from TestMedia and on files that are not videos. It checks
 * the meta array, a thumbnail list spread over the clip, and thumbnails saved with a rotation. The
 * thumbnail helper turns the generateThumbnail callback into a return value. The callbacks are
 * read straight after each call returns, so these tests rely on VideoUtils calling back before it
 * returns. Bad input gives null or onGenerateFailed, except an empty path, which throws.
 */
package com.mm.mediasdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.mm.mediasdk.TestMedia;
import com.mm.mmutil.app.AppContext;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        // VideoUtils is used with the Robolectric application set in AppContext.
        AppContext.setContext(RuntimeEnvironment.getApplication());
    }

    /** Meta info, a list of frames spread over the clip, one saved thumbnail. */
    @Test
    public void readsMetaAndFrames() throws Exception {
        String clip = TestMedia.mp4(tmp.getRoot(), 64, 48, 6, 3).getPath();
        // The clip's 64 × 48 size appears as the second and third entries of the meta array.
        assertArrayEquals(new int[]{2, 64, 48, 0, 3}, VideoUtils.getVideoMetaInfo(clip));

        final List<Bitmap> frames = new ArrayList<>();
        // frames is checked with no wait afterwards, so the callback must run during this call.
        VideoUtils.generateThumbnailList(clip, 3, new VideoUtils.ThumbnailListCallback() {
            @Override
            public void onGenerateCompleted(List<Bitmap> bitmapList) {
                frames.addAll(bitmapList);
            }

            @Override
            public void onGenerateFailed() {
                fail();
            }
        });
        assertEquals(3, frames.size());
        // Starting at -100 lets any first frame pass, since red > -40 holds for every red value
        // from 0 to 255.
        int lastRed = -100;
        for (Bitmap frame : frames) {
            assertEquals(64, frame.getWidth());
            assertEquals(48, frame.getHeight());
            // the test clip's red rises 40 a frame: these are frames 0, 2 and 4
            int red = Color.red(frame.getPixel(32, 24));
            // A step above 60 rules out adjacent frames, which differ by 40, while every other
            // frame differs by 80.
            assertTrue(red + " after " + lastRed, red > lastRed + 60);
            lastRed = red;
        }

        File thumb = thumbnail(clip, 0);
        // With rotation 0 the saved image keeps the clip's width.
        assertEquals(64, BitmapFactory.decodeFile(thumb.getPath()).getWidth());
    }

    @Test
    public void rotation90SwapsThumbnailSides() throws Exception {
        String clip = TestMedia.mp4(tmp.getRoot(), 64, 48, 2, 10).getPath();
        // A quarter turn either way swaps the sides to 48 wide and 64 high.
        for (int rotate : new int[]{90, 270}) {
            Bitmap saved = BitmapFactory.decodeFile(thumbnail(clip, rotate).getPath());
            assertEquals(48, saved.getWidth());
            assertEquals(64, saved.getHeight());
        }
        // A half turn keeps the sides as they are.
        Bitmap upside = BitmapFactory.decodeFile(thumbnail(clip, 180).getPath());
        assertEquals(64, upside.getWidth());
    }

    @Test
    public void notAVideo() throws Exception {
        File text = tmp.newFile("notes.mp4");
        Files.write(text.toPath(), "not a video".getBytes());
        // A file that is not a video and a missing file both give null.
        assertNull(VideoUtils.getVideoMetaInfo(text.getPath()));
        assertNull(VideoUtils.getVideoMetaInfo(new File(tmp.getRoot(), "missing.mp4").getPath()));
        // For a non-video file the save callback never runs, so the helper returns null.
        assertNull(thumbnail(text.getPath(), 0));
        final boolean[] failed = {false};
        VideoUtils.generateThumbnailList(text.getPath(), 2, new VideoUtils.ThumbnailListCallback() {
            @Override
            public void onGenerateCompleted(List<Bitmap> bitmapList) {
                fail();
            }

            @Override
            public void onGenerateFailed() {
                failed[0] = true;
            }
        });
        assertTrue(failed[0]);
        try {
            // An empty path throws NullPointerException instead of returning null like the cases
            // above.
            VideoUtils.getVideoMetaInfo("");
            fail();
        } catch (NullPointerException expected) {
        }
    }

    /** The file given to onSaveThumb, null when the callback did not run. */
    private File thumbnail(String clip, int rotate) {
        // A one-slot array so the lambda can hand back the file.
        final File[] got = new File[1];
        String save = new File(tmp.getRoot(), "thumb" + rotate + ".jpg").getPath();
        VideoUtils.generateThumbnail(clip, rotate, save, thumb -> got[0] = thumb);
        if (got[0] != null) {
            // When the callback runs, it reports the path it was asked to save to.
            assertEquals(save, got[0].getPath());
        }
        return got[0];
    }
}
