/*
 * Runs NeuMediaPlayer on a generated file and prints each callback as it fires, chaining the steps
 * through listeners. prepareAsync leads to onPrepared, which seeks. The seek's completion starts
 * playback, and either completion or an error sets the done flag. The test thread polls that flag,
 * idling the main looper so the player's callbacks can run there. It releases the player whether
 * or not the run finished within about five seconds.
 */
package com.garlavo.media.core;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Plays a 2 s raw PCM file: seeks to 500 ms once prepared, starts once the seek completes.
// Run with: mvn -q test -Dtest=NeuMediaPlayerExample
@RunWith(RobolectricTestRunner.class)
public class NeuMediaPlayerExample {
    @Test
    public void run() throws Exception {
        File file = File.createTempFile("sample", ".pcm");
        file.deleteOnExit();
        // At 44.1 kHz, 2 bytes per sample and 2 channels, one second is 176400 bytes, so this
        // buffer holds 2 s.
        byte[] pcm = new byte[2 * 176400]; // 16-bit stereo at 44.1 kHz
        for (int i = 0; i < pcm.length; i++) {
            // Fills the buffer with a repeating byte pattern, i * 7 kept to its low 8 bits,
            // instead of silence.
            pcm[i] = (byte) (i * 7);
        }
        Files.write(file.toPath(), pcm);

        // A one-element array lets the listener lambdas set the flag the polling loop reads.
        final boolean[] done = {false};
        NeuMediaPlayer player = new NeuMediaPlayer();
        player.setDataSource("file://" + file, DataType.SourceType.OFFLINE_MP4, null);
        player.setOnPreparedListener(p -> {
            System.out.println("prepared: duration " + p.getDuration() + " ms");
            // The seek comes before start, so playback begins at 500 ms.
            p.seekTo(500);
        });
        player.setOnSeekCompleteListener((p, msec) -> {
            System.out.println("seek complete: " + msec + " ms");
            p.start();
        });
        player.setOnCompletionListener(p -> {
            System.out.println("completion: position " + p.getCurrentPosition() + " ms");
            done[0] = true;
        });
        player.setOnErrorListener(new NeuMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(NeuMediaPlayer p, int groupType, int errorCode, String detail) {
                System.out.println("error: " + groupType + " " + errorCode + " " + detail);
                done[0] = true;
                // Returning true from onError reports the error as handled; download errors return
                // false.
                return true;
            }

            @Override
            public boolean onDownloadError(NeuMediaPlayer p, DataType.DownloadError downloadError) {
                return false;
            }
        });
        player.prepareAsync();
        // Polls up to 500 times at 10 ms, about five seconds, and stops as soon as a listener sets
        // done.
        for (int i = 0; i < 500 && !done[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Release runs even after a timeout, so the player is always freed.
        player.release();
        System.out.println("released");
    }
}
