/*
 * Tests MusicPlayer over a silent WAV that wav() writes: 2000 ms at 8000 Hz. setUp loads the file
 * and records every playing-position callback in positions. The tests check how start passes its
 * range and speed to the underlying AudioSpeedControlPlayer. They also check that start with true
 * as the third argument resumes the current song without preparing it again, and that seekTo plays
 * from the given point to the song's end, whether the player was playing or paused.
 */
package com.mm.mediasdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.immomo.moment.mediautils.AudioSpeedControlPlayer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * JUnit builds a new test object per test, so each test gets its own player and position list.
     */
    private final MusicPlayer music = new MusicPlayer();
    private final List<Integer> positions = new ArrayList<>();
    private int prepared;

    @Before
    public void setUp() throws Exception {
        // 8000 Hz for 2000 ms is 32000 data bytes; setMusic returns true once the file is
        // accepted.
        assertTrue(music.setMusic(wav(tmp.newFile("song.wav"), 8000, 2000).getPath()));
        music.addOnPlayingPositionListener((mp, msec) -> positions.add(msec));
    }

    @Test
    public void playsARangeOfTheSong() {
        // The duration comes from the WAV header: 32000 bytes at 16000 bytes per second is 2000
        // ms.
        assertEquals(2000, music.getDuration());
        music.start(500, 1500, false, 0.5f);
        AudioSpeedControlPlayer player = music.getPlayer();
        assertTrue(player.getDataSource().endsWith("song.wav"));
        assertTrue(music.isPlaying());
        assertEquals(500, player.getStartTime());
        assertEquals(1500, player.getEndTime());
        assertEquals(0.5f, player.getPlaySpeed(), 0);
        // Right after start the position is the range start, 500, and it is reported once through
        // the listener.
        assertEquals(500, music.getCurrentPosition());
        assertEquals(List.of(500), positions);

        music.pause();
        assertFalse(music.isPlaying());
        // resume takes a new speed, so 2 replaces the 0.5 given to start.
        music.resume(2f);
        assertTrue(music.isPlaying());
        assertEquals(2f, player.getPlaySpeed(), 0);

        music.stop();
        assertFalse(music.isPlaying());
        // stop puts the position back at 0, and reset then clears the duration.
        assertEquals(0, music.getCurrentPosition());
        music.reset();
        assertEquals(0, music.getDuration());
        music.release();
        assertFalse(music.isPlaying());
    }

    @Test
    public void playCurrentResumesWithoutPreparing() {
        music.start(0, 1000, false, 1f);
        music.pause();
        // counts prepares from here on; a prepare would no longer start playback
        music.setOnPreparedListener(mp -> prepared++);
        // With true, the paused song resumes from 200 and no prepare is counted.
        music.start(200, 1000, true, 1f);
        assertTrue(music.isPlaying());
        assertEquals(0, prepared);
        // while playing too
        music.start(300, 1000, true, 1f);
        assertTrue(music.isPlaying());
        assertEquals(0, prepared);

        // With false the song is prepared again, so the count reaches 1 and the player is left not
        // playing.
        music.start(300, 1000, false, 1f);
        assertEquals(1, prepared);
        assertFalse(music.isPlaying());
    }

    @Test
    public void seekToPlaysFromThereToTheEnd() {
        music.start(0, 1000, false, 1f);
        // Seeking to 1200 replaces the range 0 to 1000 with 1200 to the full duration of 2000, and
        // reports 1200 after the first 0.
        music.seekTo(1200);
        assertTrue(music.isPlaying());
        assertEquals(1200, music.getPlayer().getStartTime());
        assertEquals(2000, music.getPlayer().getEndTime());
        assertEquals(1200, music.getCurrentPosition());
        assertEquals(List.of(0, 1200), positions);

        // also from a paused player
        music.pause();
        music.seekTo(400);
        assertTrue(music.isPlaying());
        assertEquals(400, music.getPlayer().getStartTime());
        assertEquals(2000, music.getPlayer().getEndTime());
    }

    /** A mono 16-bit PCM WAV of ms milliseconds of silence. */
    static File wav(File file, int rate, int ms) throws Exception {
        // Two bytes per mono 16-bit sample: 8000 × 2 × 2000 / 1000 = 32000 bytes.
        int data = rate * 2 * ms / 1000;
        // 44 header bytes are followed by data bytes left at zero, which is silence.
        ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        // RIFF size is 36 + data; the fmt chunk is 16 bytes: PCM format 1, one channel, the rate,
        // byte rate rate × 2, block align 2, 16 bits; then the data size.
        b.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(data);
        Files.write(file.toPath(), b.array());
        return file;
    }
}
