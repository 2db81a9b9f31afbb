// Stand-in for the stadium video service SDK's video player activity (served by no registry). It
// renders no video: it follows the current channel in the StadiumVisionMobile stand-in and calls
// the player's callbacks as the service, the channel and playback change.
package com.cisco.svm.media;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceView;

import com.cisco.svm.app.SVMStatus;
import com.cisco.svm.app.StadiumVisionMobile;
import com.cisco.svm.channel.SVMChannel;

public class SVMVideoPlayerActivity extends Activity {
    /** The Intent extra that carries the SVMChannel to play. */
    public static final String EXTRA_CHANNEL = "com.cisco.svm.media.channel";
    private static final long CHANNEL_CHECK_MS = 1000;

    protected SVMChannel currentChannel;
    protected volatile boolean isStopped;
    protected volatile boolean isPaused;
    private SurfaceView mVideoSurfaceView;
    private boolean mStarted;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** While the channel streams: playback starts after buffering, else the channel is invalid. */
    private final Runnable mChannelCheck = new Runnable() {
        @Override
        public void run() {
            if (isStopped) {
                return;
            }
            if (!isStreamed()) {
                onCurrentChannelInvalid();
                return;
            }
            if (!mStarted) {
                mStarted = true;
                onBufferingInactive();
                onVideoPlayerStarted();
            }
            mHandler.postDelayed(this, CHANNEL_CHECK_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentChannel = (SVMChannel) getIntent().getSerializableExtra(EXTRA_CHANNEL);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!StadiumVisionMobile.isStarted()) {
            onServiceDown();
            return;
        }
        onServiceUp();
        if (!isStreamed()) {
            onCurrentChannelInvalid();
            return;
        }
        mStarted = false;
        onBufferingActive();
        mHandler.postDelayed(mChannelCheck, CHANNEL_CHECK_MS);
    }

    @Override
    protected void onPause() {
        mHandler.removeCallbacks(mChannelCheck);
        super.onPause();
    }

    private boolean isStreamed() {
        SVMChannel[] channels = StadiumVisionMobile.getVideoChannelArray();
        if (channels != null && currentChannel != null) {
            for (SVMChannel channel : channels) {
                if (channel.name.equals(currentChannel.name)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setVideoSurfaceView(SurfaceView surfaceView) {
        mVideoSurfaceView = surfaceView;
    }

    public SVMStatus play() {
        isPaused = false;
        return new SVMStatus(true, null);
    }

    public SVMStatus pause() {
        isPaused = true;
        return new SVMStatus(true, null);
    }

    public void seekRelative(long ms) {
    }

    public void seekAbsolute(long ms) {
    }

    public void setVideoScalingMode(int mode) {
    }

    public void shutdown() {
        isStopped = true;
        mHandler.removeCallbacks(mChannelCheck);
        onVideoPlayerShutdown();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            if (isPaused) {
                play();
            } else {
                pause();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onServiceUp() {
    }

    protected void onServiceDown() {
    }

    protected void onCurrentChannelInvalid() {
    }

    public void onVideoPlayerStarted() {
    }

    public void onVideoPlayerShutdown() {
    }

    public void onBufferingActive() {
    }

    public void onBufferingInactive() {
    }
}
