// Stand-in for the video renderer: no decoding; pushed samples count as displayed frames.
package com.garlavo.media.core;

import android.view.Surface;

public class NeuVideoPlayer {
    private OnNeuVideoPlayerListener mListener = null;
    private int mFrames = 0;
    private int mWidth = 0;
    private int mHeight = 0;

    public void setListener(OnNeuVideoPlayerListener listener) {
        mListener = listener;
    }

    public void setSurface(Surface surface) {
    }

    public boolean init() {
        return true;
    }

    public void play() {
    }

    public void pause() {
    }

    public void stop() {
    }

    public void pushStreamSample(int streamType, int streamCodec, long dts, long pts, int width, int height, boolean first, byte[] data, int size) {
        if (width != mWidth || height != mHeight) {
            mWidth = width;
            mHeight = height;
            mListener.onNeuVideoPlayerVideoSizeChanged(width, height);
        }
        if (mFrames++ == 0) {
            mListener.onNeuVideoPlayerFirstFrameDisplayed();
        }
    }

    public int getDisplayFrameCount() {
        return mFrames;
    }

    public int getDropFrameCount() {
        return 0;
    }

    public interface OnNeuVideoPlayerListener {
        int onNeuVideoPlayerReadVideoSample(int timeoutMs);

        long onNeuVideoPlayerGetPlayingPosition();

        void onNeuVideoPlayerVideoSizeChanged(int videoWidth, int videoHeight);

        void onNeuVideoPlayerFirstFrameDisplayed();
    }
}
