/*
 * Exercises the media player under Robolectric against the stub native binding, which reads a
 * local file as raw PCM and calls the player's event handler synchronously. Each test sets
 * listeners that append to one shared events list. It then drives the player through its public
 * calls, or calls its native callbacks directly with hand-built key/value params. Finally it idles
 * the main looper so posted callbacks run before the assertions. The tests check that native
 * microsecond values come out as milliseconds, that payloads are decoded, and that values are
 * stored on the player even where no listener reads them.
 */
package com.garlavo.media.core;

import static com.garlavo.collegesports.StadiumTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NeuMediaPlayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * JUnit builds a new test instance for each test method, so each test gets a fresh player;
     * tearDown releases it after every test.
     */
    private final NeuMediaPlayer player = new NeuMediaPlayer();
    /**
     * Holds whatever the listeners record, in mixed types (strings, longs, ints, byte arrays,
     * threads), so assertions go by position and cast where needed.
     */
    private final List<Object> events = new ArrayList<>();

    @After
    public void tearDown() {
        player.release();
    }

    /**
     * Pairs consecutive strings as key then value, so params("start", "5000000") gives one
     * KeyValue; an odd count throws ArrayIndexOutOfBoundsException when it reaches the unpaired
     * last key.
     */
    private static ArrayList<DataType.KeyValue> params(String... keyValues) {
        ArrayList<DataType.KeyValue> params = new ArrayList<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.add(new DataType.KeyValue(keyValues[i], keyValues[i + 1]));
        }
        return params;
    }

    /**
     * Records each error as "groupType errorCode detail" and returns true, since ArrayList.add
     * always does; download errors are not recorded.
     */
    private void onError() {
        player.setOnErrorListener(new NeuMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(NeuMediaPlayer p, int groupType, int errorCode, String detail) {
                return events.add(groupType + " " + errorCode + " " + detail);
            }

            @Override
            public boolean onDownloadError(NeuMediaPlayer p, DataType.DownloadError downloadError) {
                return false;
            }
        });
    }

    @Test
    public void playsLocalFileToCompletion() throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), new byte[176400]); // 1 s of 16-bit stereo at 44.1 kHz
        player.setDataSource("file://" + file, DataType.SourceType.OFFLINE_MP4, null);
        player.setOnPreparedListener(p -> events.add("prepared"));
        player.setOnCompletionListener(p -> events.add("completion"));
        player.prepareAsync();
        waitFor(() -> events.contains("prepared"));
        player.start();
        waitFor(() -> events.contains("completion"));
        // Completion appears once only, because the stub's audio read sets a completed flag on the
        // first empty read, so the list holds exactly these two entries.
        assertEquals(Arrays.asList("prepared", "completion"), events);
        // At the format the comment names, a frame is 2 channels × 2 bytes = 4 bytes, and 4 ×
        // 44100 = 176400 bytes a second, so the file holds exactly 1000 ms and play should end
        // there.
        assertEquals(1000, player.getCurrentPosition());
    }

    @Test
    public void seekingWhilePlayingPlaysOnWithoutSeekListener() throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), new byte[176400]);
        player.setDataSource("file://" + file, DataType.SourceType.OFFLINE_MP4, null);
        player.prepareAsync();
        player.start();
        // Calls start and seekTo without waiting for prepared and with no seek listener set; after
        // the looper idles, the player must still report playing and not stopped.
        player.seekTo(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying() && !player.isStopped());
    }

    @Test
    public void javaPlayerKeepsVideoSizeWithoutSizeListener() {
        player.createJavaPlayer();
        // Feeds one 640×360 sample with no size listener set; both getVideoSize and getPlayerInfo
        // must carry the size once the looper idles.
        player.onStreamSampleHandler(0, 0, 0, 0, 640, 360, true, new byte[0], 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(640, player.getVideoSize().width);
        assertEquals(360, player.getPlayerInfo().videoHeight);
    }

    @Test
    public void unreadableSourceReachesErrorListener() {
        onError();
        // With no such file, the stub's prepare raises its error event with errorCode -2 and the
        // exception text as detail; for a missing file that text ends with the path, hence the
        // regex tail such\.pcm.
        player.setDataSource("file:///no/such.pcm", DataType.SourceType.OFFLINE_MP4, null);
        player.prepareAsync();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.size());
        assertTrue(events.get(0) + "", ((String) events.get(0)).matches("4 -2 .*such\\.pcm"));
    }

    @Test
    public void scalesTimestampsAndDecodesPayloads() {
        player.setOnSeekRangeChangedListener((p, range) -> events.add(range.start + "-" + range.end));
        player.setOnID3DataStreamListener((p, dts, sequence, data, size) -> events.addAll(Arrays.asList(dts, sequence, data, size)));
        // Range bounds arrive in microseconds: 5000000 and 9000000 should reach the listener as
        // 5000-9000 ms.
        player.onEventHandler(393225, params("start", "5000000", "end", "9000000"));
        // dts 12345000 µs should become 12345 ms, and the hex string "0aff" should decode to the
        // two bytes {0x0a, 0xff}, so the listener's size is 2.
        player.onEventHandler(393231, params("codec", "" + 0x7532, "dts", "12345000", "sequence", "7", "data", "0aff"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5000-9000", events.get(0));
        // Index 0 holds the range string; after it come dts and sequence as longs, then data and
        // size, in the order the ID3 listener adds them.
        assertEquals(Arrays.asList(12345L, 7L), events.subList(1, 3));
        assertArrayEquals(new byte[] {0x0a, (byte) 0xff}, (byte[]) events.get(3));
        assertEquals(2, events.get(4));
    }

    @Test
    public void storesEventValuesBeforeListeners() {
        player.setOnUnKnownTagListener(tag -> events.add(tag.sequenceIndex + " " + tag.tags));
        player.setOnCodecInformationListener(p -> events.add(p.getInformations().get("omx_codec_name")));
        // No listener reads the buffering value, yet it must still land in getPlayerInfo as 42.
        player.onEventHandler(393229, params("info_bufferingPercent", "42"));
        // Tags are keyed by index and given out of order ("1" = b before "0" = a); the listener
        // must see them ordered by index as [a, b], with sequenceIndex 3.
        player.onEventHandler(393232, params("sequenceIndex", "3", "tagCount", "2", "1", "b", "0", "a"));
        player.onEventHandler(393233, params("omx_codec_name", "c2.avc"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(42, player.getPlayerInfo().bufferingPercent);
        assertEquals(Arrays.asList("3 [a, b]", "c2.avc"), events);
    }

    @Test
    public void deliversClosedCaptionTextAtOnceOnCallingThread() {
        player.setOnClosedCaptionTextListener(new NeuMediaPlayer.OnClosedCaptionTextListener() {
            @Override
            public void onClosedCaptionText(NeuMediaPlayer p, int ccId, long dts, String text) {
                events.addAll(Arrays.asList(ccId, dts, text, Thread.currentThread()));
            }

            @Override
            public void onClosedCaptionReset(NeuMediaPlayer p) {
            }
        });
        // No looper idle follows, so the caption listener must have run inside onEventHandler on
        // the test thread; dts 12345000 µs arrives as 12345 ms.
        player.onEventHandler(393228, params("ClosedCaptionChannel", "1", "ClosedCaptionDTS", "12345000", "ClosedCaptionText", "hi"));
        assertEquals(Arrays.asList(1, 12345L, "hi", Thread.currentThread()), events);
    }

    @Test
    public void mapsNativePositionToMilliseconds() {
        // 5000000 µs should read back as 5000 ms, while a negative native position should read
        // back as -1 rather than -5000.
        player.onNeuAudioPlayerUpdatePosition(5000000, 0);
        assertEquals(5000, player.getCurrentPosition());
        player.onNeuAudioPlayerUpdatePosition(-5000000, 0);
        assertEquals(-1, player.getCurrentPosition());
    }
}
