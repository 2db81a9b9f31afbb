/*
 * Plays raw PCM through a streaming AudioTrack fed by a pull thread. The call order is init, then
 * play, with pause and play again as needed, then stop; setVolume and setPlaybackSpeed may come at
 * any time and are reapplied to each new track. The volatile paused and stopped flags steer the
 * pull thread from the caller's thread.
 */
package com.garlavo.media.core;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

// PCM output on an AudioTrack. While playing, a thread pulls samples from the listener, writes
// them and reports the position: the bytes written since init(), in microseconds.
public class NeuAudioPlayer {
    private final int mChannels;
    private final int mBits;
    private final int mSampleRate;
    private OnNeuAudioPlayerListener mListener = null;
    private AudioTrack mTrack = null;
    private Thread mThread = null;
    private volatile boolean mPaused = false;
    /**
     * Starts true, so pause() does nothing before the first play().
     */
    private volatile boolean mStopped = true;
    private float mLeftVolume = 1;
    private float mRightVolume = 1;
    private double mSpeed = 1.0;

    public NeuAudioPlayer(int channels, int bits, int sampleRate) {
        mChannels = channels;
        mBits = bits;
        mSampleRate = sampleRate;
    }

    public void setListener(OnNeuAudioPlayerListener listener) {
        mListener = listener;
    }

    // Builds a new track with the volume and speed set so far; call stop() first if one exists.
    public boolean init() {
        // Any count other than 1 becomes stereo, and any depth other than 8 becomes 16-bit.
        int channelConfig = mChannels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int encoding = mBits == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
        int size = AudioTrack.getMinBufferSize(mSampleRate, channelConfig, encoding);
        // getMinBufferSize returns a negative error code for an unsupported rate or format.
        if (size <= 0) {
            return false;
        }
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate, channelConfig, encoding, size, AudioTrack.MODE_STREAM);
        // A track that failed to set up is released at once, and mTrack stays as it was.
        if (track.getState() != AudioTrack.STATE_INITIALIZED) {
            track.release();
            return false;
        }
        mTrack = track;
        setVolume(mLeftVolume, mRightVolume);
        setPlaybackSpeed(mSpeed);
        return true;
    }

    // Starts the track, or resumes it from pause; does nothing before init().
    public void play() {
        if (mTrack == null) {
            return;
        }
        mPaused = false;
        mStopped = false;
        mTrack.play();
        // A resume after pause reuses the running thread; a new thread starts only when init or
        // stop has left mThread null.
        if (mThread == null) {
            // The thread writes to this captured track, not to mTrack, which stop() sets to null.
            final AudioTrack track = mTrack;
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    pull(track);
                }
            });
            mThread.start();
        }
    }

    public void pause() {
        if (mTrack != null && !mStopped) {
            mPaused = true;
            mTrack.pause();
        }
    }

    // Ends the thread and releases the track.
    public void stop() {
        // Set first so the pull loop ends at its next check; join then waits for the thread, and
        // only after that is the track released, so it is never written to once released.
        mStopped = true;
        mPaused = false;
        if (mTrack == null) {
            return;
        }
        mTrack.stop();
        if (mThread != null) {
            try {
                mThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mThread = null;
        }
        mTrack.release();
        mTrack = null;
    }

    public boolean isPaused() {
        return mPaused;
    }

    public boolean isStopped() {
        return mStopped;
    }

    public void setVolume(float leftVolume, float rightVolume) {
        mLeftVolume = leftVolume;
        mRightVolume = rightVolume;
        if (mTrack != null) {
            mTrack.setStereoVolume(leftVolume, rightVolume);
        }
    }

    // Changes the output sample rate, so the pitch follows the speed.
    public void setPlaybackSpeed(double speed) {
        mSpeed = speed;
        if (mTrack != null) {
            // For example, 44100 Hz at speed 1.5 sets a rate of 66150 Hz.
            mTrack.setPlaybackRate((int) (mSampleRate * speed));
        }
    }

    private void pull(AudioTrack track) {
        byte[] buffer = new byte[4096];
        // For stereo 16-bit at 44100 Hz this is 2 * 16 / 8 * 44100 = 176400, so after 4096 bytes
        // the position is 4096 * 1000000 / 176400 = 23219 microseconds.
        long bytesPerSecond = (long) mChannels * mBits / 8 * mSampleRate;
        long written = 0;
        while (!mStopped) {
            // While paused the listener isn't asked for samples; the loop just sleeps 10 ms per
            // turn.
            int n = mPaused ? 0 : mListener.onNeuAudioPlayerReadAudioSample(buffer);
            if (n > 0) {
                track.write(buffer, 0, n);
                written += n;
                mListener.onNeuAudioPlayerUpdatePosition(written * 1000000 / bytesPerSecond, written);
            } else {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // An interrupt ends the thread without touching the track.
                    return;
                }
            }
        }
    }

    public interface OnNeuAudioPlayerListener {
        int onNeuAudioPlayerReadAudioSample(byte[] buffer);

        void onNeuAudioPlayerUpdatePosition(long pts, long bytes);
    }
}
