/*
 * Wraps a native player context, addressed by an int handle, behind a player API: most setters and
 * queries forward to jni_ calls with that handle, while audio goes through a Java NeuAudioPlayer
 * and video can optionally go through a Java NeuVideoPlayer. The code relies on a lifecycle of
 * construction, optional createJavaPlayer, configuration and setDataSource, setDisplay,
 * prepareAsync, then start, pause, seekTo and stop, and finally release, which zeroes the handle.
 * Native events arrive in onEventHandler and, apart from closed-caption text, are posted to a
 * Handler and dispatched to the registered listeners by EventHandlerRunnable on that Handler's
 * thread. The Java players pull samples and positions back from native through their listener
 * callbacks, and event handlers update shared fields such as mVideoSize, mSeekRange, mPlayerInfo
 * and mInformations that the getters return.
 */
package com.garlavo.media.core;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as the listener for both Java players, so those players call back into this object to read
 * samples and report positions and sizes.
 */
@SuppressWarnings({"JniMissingFunction", "unused"})
public class NeuMediaPlayer extends LibNeuPlayer implements NeuAudioPlayer.OnNeuAudioPlayerListener, NeuVideoPlayer.OnNeuVideoPlayerListener {
    public static final String TAG = "NeuMediaPlayer";

    // native context
    @SuppressWarnings("NullableProblems")
    private int mNativeContext = 0;

    // player
    @SuppressWarnings("NullableProblems")
    private NeuVideoPlayer  mVideoPlayer = null;
    // Constructed eagerly with (2, 16, 44100), the same values prepareAsync passes to
    // jni_setAudioFormat, so native and the Java audio player are given one format.
    @SuppressWarnings("NullableProblems")
    private NeuAudioPlayer  mAudioPlayer = new NeuAudioPlayer(2, 16, 44100);

    // Created with no Looper argument, so it binds to the Looper of the thread that constructs the
    // player; posted events and their listener callbacks run on that thread. Construction on a
    // thread without a Looper fails.
    private Handler mHandler = new Handler();

    // video surface
    private Surface mSurface = null;

    private OnPreparedListener mPreparedListener = null;
    private OnBufferingUpdateListener mBufferingUpdateListener = null;
    private OnErrorListener mErrorListener = null;
    private OnBitrateChangedListener mBitrateChangedListener = null;
    private OnSeekRangeChangedListener mSeekRangeChangedListener = null;
    private OnSeekCompleteListener mSeekCompleteListener = null;
    private OnClosedCaptionDetectedListener mClosedCaptionDetectedListener = null;
    private OnClosedCaptionTextListener mClosedCaptionTextListener = null;
    private OnVideoSizeChangedListener mVideoSizeChangedListener = null;
    private OnCompletionListener mCompletionListener = null;
    private OnID3DataStreamListener mID3DataStreamListener = null;
    @SuppressWarnings("WeakerAccess")
    private NeuPlayer.OnUnKnownTagListener mUnKnownTagListener = null;
    private OnCodecInformationListener mCodecInformationListener = null;
    private OnRenderListener mRenderListener = null;

    // Reused object: getSeekRange refills it from native and the seek-range event overwrites it,
    // so callers holding the returned reference see later changes.
    private DataType.SeekRange mSeekRange = new DataType.SeekRange(0, 0);
    // Set by a prepareAsync that got past audio init and cleared by stop; setDisplay consults it
    // to decide whether the Java video player must be restarted on the new surface.
    private boolean mIsPrepared = false;
    // Written only by the video-size event handler; getVideoSize refreshes it from native only
    // when no Java video player exists.
    private DataType.VideoSize mVideoSize = new DataType.VideoSize(0, 0);
    // Tracks the last start, pause or stop call rather than actual output; the seek-complete
    // handler reads it to resume playback.
    private boolean mIsPlaying = false;
    private DataType.PlayerInfo mPlayerInfo = new DataType.PlayerInfo();
    private double mPlaybackSpeed = 1.0;

    // Insertion-ordered map returned directly by getInformations; version entries and codec
    // entries from event 393233 accumulate here and keep their first-insertion order when
    // overwritten.
    private Map<String, String> mInformations = new LinkedHashMap<String, String>();

    // Creates the native context first, since every later call needs the handle, then registers as
    // the audio player's listener. The external-player flag is reported as false because
    // mVideoPlayer is null until createJavaPlayer succeeds.
    public NeuMediaPlayer() {
        mNativeContext = createContext();
        mAudioPlayer.setListener(this);

        // Disables log type 393228 through a static call, so it is not tied to this instance's
        // context.
        LibNeuPlayer.enableLogType(393228, false);

        // key! 是否使用Android的 MediaCodec
        mVideoPlayer = null;
        jni_setExternalPlayer(mNativeContext, mVideoPlayer != null);
    }

    // Must run before prepareAsync for the Java player to be used, since prepareAsync initializes
    // the video player only when one exists. Requires API level 16 or higher and
    // isJavaVideoPlayerEnabled(); otherwise mVideoPlayer stays null and native is told there is no
    // external player.
    public boolean createJavaPlayer() {
        mVideoPlayer = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            if (LibNeuPlayer.isJavaVideoPlayerEnabled()) {
                mVideoPlayer = new NeuVideoPlayer();
                mVideoPlayer.setListener(this);
            }
        }
        jni_setExternalPlayer(mNativeContext, mVideoPlayer != null);
        return mVideoPlayer != null;
    }

    // Rewrites the four library-version entries on every call and returns the live map, so
    // codec-information events and callers' own edits show up in the same object.
    public Map<String, String> getInformations() {
        mInformations.put("np_version", jni_getLibraryVersion("neuplayer"));
        mInformations.put("cf_version", jni_getLibraryVersion("colorformat"));
        mInformations.put("pl_version", jni_getLibraryVersion("platform"));
        mInformations.put("ff_version", jni_getLibraryVersion("ffmpeg"));
        return mInformations;
    }

    // prepareAsync can replace this with mode 2 on models matched by inModelBlacklist.
    public void setDecodeMode(int mode) {
        jni_setDecodeMode(mNativeContext, mode);
    }

    public void setCookieManager(int id) {
        jni_setCookieManager(mNativeContext, id);
    }

    // Static because cookie managers are addressed by id, not by a player context;
    // setCookieManager only attaches an id to this player.
    public static void releaseCookieManager(int cookieManagerId) {
        jni_releaseCookieManager(cookieManagerId);
    }

    // Each listener is a single slot: setting a new one replaces the old, and passing null
    // silences that event.
    public void setOnPreparedListener(OnPreparedListener listener) {
        mPreparedListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mBufferingUpdateListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mVideoSizeChangedListener = listener;
    }

    public void setOnBitrateChangedListener(OnBitrateChangedListener listener) {
        mBitrateChangedListener = listener;
    }

    public void setOnSeekRangeChangedListener(OnSeekRangeChangedListener listener) {
        mSeekRangeChangedListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mSeekCompleteListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mCompletionListener = listener;
    }

    public void setOnClosedCaptionDetectedListener(OnClosedCaptionDetectedListener listener) {
        mClosedCaptionDetectedListener = listener;
    }

    public void setOnClosedCaptionTextListener(OnClosedCaptionTextListener listener) {
        mClosedCaptionTextListener = listener;
    }

    @SuppressWarnings("WeakerAccess")
    public void setOnID3DataStreamListener(OnID3DataStreamListener listener) {
        mID3DataStreamListener = listener;
    }

    // This listener type is declared on NeuPlayer; the handler for event 393232 reports to it.
    public void setOnUnKnownTagListener(NeuPlayer.OnUnKnownTagListener listener) {
        mUnKnownTagListener = listener;
    }

    public void setOnCodecInformationListener(OnCodecInformationListener listener) {
        mCodecInformationListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mErrorListener = listener;
    }

    public void setOnRenderListener(OnRenderListener listener) {
        mRenderListener = listener;
    }

    public void setHttpTimeout(int openTimeout, int readTimeout, int readAllTimeout) {
        jni_setHttpTimeout(mNativeContext, openTimeout, readTimeout, readAllTimeout);
    }

    public void setHttpProxy(int proxyType, String ipPort, String userPass) {
        jni_setHttpProxy(mNativeContext, proxyType, ipPort, userPass);
    }

    // Same as setDataSource(path, HLS, null), which also clears any headers set earlier.
    public void setDataSource(String path) {
        setDataSource(path, null);
    }

    public void setDataSource(String path, Map<String, String> headers) {
        setDataSource(path, DataType.SourceType.HLS, headers);
    }

    // Clears all stored HTTP headers before adding the new ones, so each call fully replaces the
    // header set and a null map leaves none.
    public void setDataSource(String path, DataType.SourceType type, Map<String, String> headers) {
        jni_removeHttpHeaders(mNativeContext);
        if (headers != null) {
            Set<String> keys = headers.keySet();
            for (String key : keys) {
                jni_setHttpHeader(mNativeContext, key, headers.get(key));
            }
        }

        // MIME type passed to native: 1 = MP4, 2 = HLS, 3 = DASH, 4 = RTMP
        int mime;
        if (type == DataType.SourceType.OFFLINE_MP4) {
            mime = 1;
            if (path.startsWith("file://")) {
                path = path.substring(7);
            }
        } else if (type == DataType.SourceType.HLS) {
            mime = 2;
        } else if (type == DataType.SourceType.DASH) {
            mime = 3;
        } else if (type == DataType.SourceType.RTMP) {
            mime = 4;
        } else {
            // Any other source type is logged and treated as HLS.
            NLog.log(4, "NeuMediaPlayer::setDataSource, fix MIME type here");
            mime = 2;
        }

        jni_setDataSource(mNativeContext, path, mime);
    }

    public void setKeyData(NeuTools.KeyData keyData) {
        // A null keyData sends nothing to native.
        if (keyData != null) {
            jni_setKeyData(mNativeContext, keyData.privateKey, keyData.decryptKey);
        }
    }

    // The native surface is updated on every call. When prepared with a Java video player, that
    // player is stopped; with a non-null surface it is reinitialized on it and resumed if start
    // was the last playback call, while a null surface leaves it stopped.
    public void setDisplay(SurfaceHolder surfaceHolder) {
        mSurface = (surfaceHolder != null ? surfaceHolder.getSurface() : null);
        jni_setVideoSurface(mNativeContext, mSurface);
        if (mIsPrepared && mVideoPlayer != null) {
            mVideoPlayer.stop();
            if (mSurface != null) {
                initVideoPlayer();
                if (isPlaying()) {
                    mVideoPlayer.play();
                }
            }
        }
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        // nothing
    }

    public void setHandleRender(boolean isHandleRender) {
        jni_setHandleRender(mNativeContext, isHandleRender);
    }

    public void setPreciseSeek(boolean preciseSeek) {
        jni_setPreciseSeek(mNativeContext, preciseSeek);
    }

    // On audio init failure the error listener gets group 4, code 11 and the method returns before
    // jni_prepare, leaving mIsPrepared false. Readiness later reaches the prepared listener
    // through event 268828673 in EventHandlerRunnable.
    public void prepareAsync() {
        // initialize audio player.
        if (!mAudioPlayer.init()) {
            if (mErrorListener != null) {
                mErrorListener.onError(this, 4, 11, "Audio init failed.");
            }
            return;
        }
        jni_setAudioFormat(mNativeContext, 2, 16, 44100);

        // initialize video player.
        if (mVideoPlayer != null) {
            // A video init failure is reported inside initVideoPlayer but does not stop
            // preparation.
            initVideoPlayer();
        }

        // Issued after any earlier setDecodeMode call, so matched models get mode 2 on every
        // prepare.
        if (inModelBlacklist()) {
            jni_setDecodeMode(mNativeContext, 2);
        }

        jni_prepare(mNativeContext);
        // Set without waiting for the prepared event; setDisplay relies on it.
        mIsPrepared = true;
    }

    public void setBandwidthRange(int bandwidthFloor, int bandwidthCeil) {
        jni_setBandwidthRange(mNativeContext, bandwidthFloor, bandwidthCeil);
    }

    public void setDefaultBitrate(int default_bitrate) {
        jni_setDefaultBitrate(mNativeContext, default_bitrate);
    }

    public void setDefaultLanguage(String default_video_lang, String default_audio_lang) {
        jni_setDefaultLanguage(mNativeContext, default_video_lang, default_audio_lang);
    }

    public boolean hasClosedCaption() {
        return jni_hasClosedCaption(mNativeContext);
    }

    public void selectClosedCaption(int cc_id) {
        jni_selectClosedCaption(mNativeContext, cc_id);
    }

    public int closedCaptionChannel() {
        return jni_closedCaptionChannel(mNativeContext);
    }

    // With the Java video player, the size comes only from the last video-size event.
    public DataType.VideoSize getVideoSize() {
        // Native fills mVideoSize in place only when no Java video player exists; otherwise the
        // cached value is returned, which is 0 x 0 before any size event.
        if (mVideoPlayer == null) {
            super.getVideoSize(mNativeContext, mVideoSize);
        }
        return mVideoSize;
    }

    // Native positions are 1000 times the returned value: 3,000,000 becomes 3000, the same scale
    // seekTo multiplies by 1000. Any negative native value is collapsed to -1.
    public long getCurrentPosition() {
        long pos = jni_getCurrentPosition(mNativeContext);
        return pos < 0 ? -1 : (pos / 1000);
    }

    // Passed through from native unscaled.
    public long getDuration() {
        return jni_getDuration(mNativeContext);
    }

    // Refreshes the shared mSeekRange from native and returns that same object.
    public DataType.SeekRange getSeekRange() {
        getSeekRange(mNativeContext, mSeekRange);
        return mSeekRange;
    }

    public List<DataType.IdBitrate> getBitrates() {
        return super.getBitrates(mNativeContext);
    }

    public int getBitrateId() {
        return jni_getBitrateId(mNativeContext);
    }

    public void switchBitrate(int bitrateId) {
        jni_switchBitrate(mNativeContext, bitrateId);
    }

    public void switchAudioStream(int streamId) {
        jni_switchAudioStream(mNativeContext, streamId);
    }

    public int getAudioStreamId() {
        return jni_getAudioStreamId(mNativeContext);
    }

    public List<DataType.IdLanguage> getAudioStreams() {
        return super.getAudioStreams(mNativeContext);
    }

    // Volume is applied in the Java audio player, not sent to native.
    public void setVolume(float leftVolume, float rightVolume) {
        mAudioPlayer.setVolume(leftVolume, rightVolume);
    }

    public void setKeyRedirect(String match, byte[] data) {
        jni_setKeyRedirect(mNativeContext, match, data);
    }

    public boolean isLive() {
        return jni_isLive(mNativeContext);
    }

    public boolean isMbr() {
        return jni_isMbr(mNativeContext);
    }

    // Sets mIsPlaying before starting the players, so a seek-complete event arriving later resumes
    // playback. The Java players are started before jni_play.
    public void start() {
        mIsPlaying = true;
        mAudioPlayer.play();
        if (mVideoPlayer != null) {
            mVideoPlayer.play();
        }
        jni_play(mNativeContext);
    }

    // Also clears mIsPrepared, so a later setDisplay no longer restarts the Java video player
    // until prepareAsync runs again.
    public void stop() {
        mIsPlaying = false;
        mIsPrepared = false;
        mAudioPlayer.stop();
        if (mVideoPlayer != null) {
            mVideoPlayer.stop();
        }
        jni_stop(mNativeContext);
    }

    // Keeps mIsPrepared, so setDisplay after pause reinitializes the video player but does not
    // resume it.
    public void pause() {
        mIsPlaying = false;
        mAudioPlayer.pause();
        if (mVideoPlayer != null) {
            mVideoPlayer.pause();
        }
        jni_pause(mNativeContext);
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    // Paused and stopped states come from the audio player, so they can disagree with isPlaying,
    // which mirrors only the last start, pause or stop call.
    public boolean isPaused() {
        return mAudioPlayer.isPaused();
    }

    public boolean isStopped() {
        return mAudioPlayer.isStopped();
    }

    // Stops and reinitializes the Java players, then asks native to seek with msec scaled by 1000,
    // so 2500 becomes 2,500,000. Playback is not restarted here; the seek-complete event calls
    // start when mIsPlaying is still true. If audio init fails, the error listener gets group 4,
    // code 11, no seek is sent and audio is left stopped.
    public void seekTo(long msec) {
        // stop player.
        mAudioPlayer.stop();

        // audio init control.
        if (!mAudioPlayer.init()) {
            if (mErrorListener != null) {
                mErrorListener.onError(this, 4, 11, "Audio init failed.");
            }
            return;
        }

        if (mVideoPlayer != null) {
            mVideoPlayer.stop();
            initVideoPlayer();
        }

        // seek to destination.
        jni_seekTo(mNativeContext, msec * 1000);
    }

    // Callers must ensure mVideoPlayer is non-null. Does nothing without a surface; init failure
    // is reported as group 4, code 23 but not returned, so callers carry on.
    private void initVideoPlayer() {
        if (mSurface != null) {
            // initialize video player.
            mVideoPlayer.setSurface(mSurface);
            if (!mVideoPlayer.init()) {
                if (mErrorListener != null) {
                    mErrorListener.onError(this, 4, 23, "Video init failed.");
                }
            }
        }
    }

    // Stores any value, but only positive speeds reach the audio player; 0 or a negative value is
    // returned by getPlaybackSpeed without changing playback.
    public void setPlaybackSpeed(double speed) {
        mPlaybackSpeed = speed;
        if (mPlaybackSpeed > 0) {
            mAudioPlayer.setPlaybackSpeed(mPlaybackSpeed);
        }
    }

    public double getPlaybackSpeed() {
        return mPlaybackSpeed;
    }

    // Stops playback, then closes and destroys the native context in that order, and zeroes the
    // handle so later calls pass 0 instead of the old context.
    public void release() {
        stop();
        closeContext(mNativeContext);
        jni_destroy(mNativeContext);
        mNativeContext = 0;
    }

    // Native fills the reused mPlayerInfo first; with a Java video player, size, frame counts and
    // codec name are then overwritten from Java-side state, so the size stays 0 x 0 until a size
    // event sets mVideoSize.
    public DataType.PlayerInfo getPlayerInfo() {
        jni_getPlayerInfo(mNativeContext, mPlayerInfo);
        if (mVideoPlayer != null) {
            mPlayerInfo.videoWidth = mVideoSize.width;
            mPlayerInfo.videoHeight = mVideoSize.height;
            mPlayerInfo.displayFrameCount = mVideoPlayer.getDisplayFrameCount();
            mPlayerInfo.dropFrameCount = mVideoPlayer.getDropFrameCount();
            mPlayerInfo.videoCodec = "MediaCodec";
        }
        return mPlayerInfo;
    }

    // Native returns the pixels and writes width and height into size[0] and size[1]; null pixels
    // yield a null Bitmap. ARGB_8888 takes width times height ints, so 1280 x 720 needs 921,600.
    public Bitmap getDisplayFrame() {
        int[] pixels = null;
        int[] size = new int[2];
        Bitmap bitmap = null;

        pixels = jni_getDisplayFrame(mNativeContext, size);
        if (pixels != null) {
            int width = size[0];
            int height = size[1];
            bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        }

        return bitmap;
    }

    @SuppressWarnings("UnusedParameters")
    public interface OnPreparedListener {
        void onPrepared(NeuMediaPlayer player);
    }

    @SuppressWarnings("UnusedParameters")
    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(NeuMediaPlayer player, int percent);
    }

    // The boolean returned by onError is ignored here; every error this class raises uses group 4.
    @SuppressWarnings("UnusedParameters")
    public interface OnErrorListener {
        boolean onError(NeuMediaPlayer player, int groupType, int errorCode, String detail);

        boolean onDownloadError(NeuMediaPlayer player, DataType.DownloadError downloadError);
    }

    @SuppressWarnings("UnusedParameters")
    public interface OnBitrateChangedListener {
        void onBitrateChanged(NeuMediaPlayer player, int bitrateId);
    }

    @SuppressWarnings("UnusedParameters")
    public interface OnSeekRangeChangedListener {
        void onSeekRangeChanged(NeuMediaPlayer player, DataType.SeekRange range);
    }

    @SuppressWarnings("UnusedParameters")
    public interface OnSeekCompleteListener {
        void onSeekComplete(NeuMediaPlayer player, long msec);
    }

    // The first overload reports whether captions exist; the second reports one channel's state,
    // as dispatched by event 393228.
    @SuppressWarnings("UnusedParameters")
    public interface OnClosedCaptionDetectedListener {
        void onClosedCaptionDetected(NeuMediaPlayer player, boolean detected);

        void onClosedCaptionDetected(NeuMediaPlayer player, int ccId, boolean have_cc);
    }

    @SuppressWarnings("UnusedParameters")
    public interface OnClosedCaptionTextListener {
        /**
         * dts arrives already divided by 1000 from the native value.
         */
        void onClosedCaptionText(NeuMediaPlayer player, int ccId, long dts, String text);

        void onClosedCaptionReset(NeuMediaPlayer player);
    }

    @SuppressWarnings("UnusedParameters")
    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(NeuMediaPlayer player, int videoWidth, int videoHeight);
    }

    @SuppressWarnings("UnusedParameters")
    public interface OnCompletionListener {
        void onCompletion(NeuMediaPlayer player);
    }

    @SuppressWarnings("UnusedParameters")
    public interface OnDoubleClickManagerListener {
        void onID3DataStream(byte[] data, int size);

        void onUnknownTag(DataType.UnKnownTag unKnownTag);
    }

    @SuppressWarnings("UnusedParameters")
    public interface OnID3DataStreamListener {
        /**
         * dts is the native value divided by 1000, and size equals data.length.
         */
        void onID3DataStream(NeuMediaPlayer mediaPlayer, long dts, long sequenceIndex, byte[] data, int size);
    }

    @SuppressWarnings("UnusedParameters")
    public interface OnCodecInformationListener {
        void onCodecInformationReady(NeuMediaPlayer player);
    }

    // Event 393228 with a non-empty ClosedCaptionDTS is handled here on the calling thread when a
    // text listener exists; every other event, including 393228 without DTS or without a text
    // listener, is posted to mHandler. A 393228 event consumed here therefore never reaches the
    // detection listener.
    @Override
    protected void onEventHandler(int what, ArrayList<DataType.KeyValue> params) {
        boolean bProcessedInCurrentThread = false;
        // closed caption text is delivered directly on the calling thread
        if (what == 393228) {
            if (mClosedCaptionTextListener != null) {
                String time = Util.findKeyValue(params, "ClosedCaptionDTS");
                if (!time.isEmpty()) {
                    bProcessedInCurrentThread = true;
                    // Channel and text are read only after DTS is known to be present; a dts of
                    // 12,000,000 is reported as 12000.
                    int channel = Util.String2int(Util.findKeyValue(params, "ClosedCaptionChannel"));
                    long dts = Util.String2long(Util.findKeyValue(params, "ClosedCaptionDTS"));
                    String text = Util.findKeyValue(params, "ClosedCaptionText");
                    mClosedCaptionTextListener.onClosedCaptionText(this, channel, dts / 1000, text);
                }
            }
        }
        if (!bProcessedInCurrentThread) {
            mHandler.post(new EventHandlerRunnable(this, what, params));
        }
    }

    // Forwards the audio player's progress to native.
    @Override
    public void onNeuAudioPlayerUpdatePosition(long pts, long bytes) {
        jni_updatePlayerPosition(mNativeContext, pts, bytes);
    }

    // The audio player pulls samples into buffer from native; the native result is passed through
    // unchanged.
    @Override
    public int onNeuAudioPlayerReadAudioSample(byte[] buffer) {
        return jni_readAudioSample(mNativeContext, buffer);
    }

    // Forwarded directly without posting, so the render listener runs on the calling thread, as
    // does onAudioRenderHandler.
    @Override
    protected void onVideoRenderHandler(long pts, int width, int height, int fmt, int[] data) {
        if (mRenderListener != null) {
            mRenderListener.onVideoRender(this, pts, width, height, fmt, data);
        }
    }

    @Override
    protected void onAudioRenderHandler(long pts, int channels, int sampleRate, byte[] data) {
        if (mRenderListener != null) {
            mRenderListener.onAudioRender(this, pts, channels, sampleRate, data);
        }
    }

    // The Java video player pulls its next sample with a timeout; sample data reaches it through
    // onStreamSampleHandler.
    @Override
    public int onNeuVideoPlayerReadVideoSample(int timeoutMs) {
        return jni_readVideoSample(mNativeContext, timeoutMs);
    }

    @Override
    public long onNeuVideoPlayerGetPlayingPosition() {
        return jni_getPlayingPosition(mNativeContext);
    }

    // Repackages the Java player's size report as a 393224 event so it takes the same Handler path
    // as native events and updates mVideoSize on the Handler thread.
    @Override
    public void onNeuVideoPlayerVideoSizeChanged(int videoWidth, int videoHeight) {
        ArrayList<DataType.KeyValue> param = new ArrayList<DataType.KeyValue>();
        param.add(new DataType.KeyValue("width", String.valueOf(videoWidth)));
        param.add(new DataType.KeyValue("height", String.valueOf(videoHeight)));
        mHandler.post(new EventHandlerRunnable(this, 393224, param));
    }

    // Samples are dropped when no Java video player exists.
    @Override
    protected void onStreamSampleHandler(int streamType, int streamCodec, long dts, long pts, int width, int height, boolean first, byte[] data, int size) {
        if (mVideoPlayer != null) {
            mVideoPlayer.pushStreamSample(streamType, streamCodec, dts, pts, width, height, first, data, size);
        }
    }

    // Tells native that the Java video player has shown its first frame.
    @Override
    public void onNeuVideoPlayerFirstFrameDisplayed() {
        jni_setVideoFirstFrameDisplayed(mNativeContext);
    }

    public interface OnRenderListener {
        void onAudioRender(NeuMediaPlayer player, long pts, int channels, int samplerate, byte[] data);

        void onVideoRender(NeuMediaPlayer player, long pts, int width, int height, int mode, int[] data);
    }

    // Non-static inner class, so run reads and writes the outer player's fields directly; mPlayer
    // is that same player, passed to listeners. Each run handles one event on the Handler thread,
    // with params as key-value strings where an empty lookup result means a missing key.
    private class EventHandlerRunnable implements Runnable {
        private NeuMediaPlayer mPlayer = null;
        private int mType = 0;
        private ArrayList<DataType.KeyValue> mParams = null;

        public EventHandlerRunnable(NeuMediaPlayer player, int type, ArrayList<DataType.KeyValue> params) {
            mPlayer = player;
            mType = type;
            mParams = params;
        }

        @Override
        public void run() {
            switch (mType) {
                case 268828673: {
                    if (mPreparedListener != null) {
                        mPreparedListener.onPrepared(mPlayer);
                    }
                    break;
                }

                // The percent is stored in mPlayerInfo even without a listener, but only when the
                // key is present.
                case 393229: {
                    String bufferingPercent = Util.findKeyValue(mParams, "info_bufferingPercent");
                    if (!bufferingPercent.isEmpty()) {
                        mPlayerInfo.bufferingPercent = Util.String2int(bufferingPercent);

                        if (mBufferingUpdateListener != null) {
                            mBufferingUpdateListener.onBufferingUpdate(mPlayer, mPlayerInfo.bufferingPercent);
                        }
                    }
                    break;
                }

                case 393226: {
                    if (mBitrateChangedListener != null) {
                        // -1 is reported when the event lacks bitrateId.
                        int bitrateId = -1;
                        String id = Util.findKeyValue(mParams, "bitrateId");
                        if (!id.isEmpty()) {
                            bitrateId = Util.String2int(id);
                        }
                        mBitrateChangedListener.onBitrateChanged(mPlayer, bitrateId);
                    }
                    break;
                }

                case 393225: {
                    // Missing keys give 0; present values are divided by 1000, so a start of
                    // 5,000,000 becomes 5000. mSeekRange is only updated when a listener is set.
                    if (mSeekRangeChangedListener != null) {
                        long start = 0;
                        long end = 0;

                        String str = Util.findKeyValue(mParams, "start");
                        if (!str.isEmpty()) {
                            start = Util.String2long(str) / 1000;
                        }

                        str = Util.findKeyValue(mParams, "end");
                        if (!str.isEmpty()) {
                            end = Util.String2long(str) / 1000;
                        }

                        mSeekRange.setSeekRange(start, end);
                        mSeekRangeChangedListener.onSeekRangeChanged(mPlayer, mSeekRange);
                    }
                    break;
                }

                // Captions are reset before seek completion is reported; actualPosition is passed
                // unscaled, or -1 when absent.
                case 393227: {
                    if (mClosedCaptionTextListener != null) {
                        mClosedCaptionTextListener.onClosedCaptionReset(mPlayer);
                    }

                    if (mSeekCompleteListener != null) {
                        long pts = -1;
                        String str = Util.findKeyValue(mParams, "actualPosition");
                        if (!str.isEmpty()) {
                            pts = Util.String2long(str);
                        }
                        mSeekCompleteListener.onSeekComplete(mPlayer, pts);
                    }
                    // This restarts the players that seekTo stopped.
                    if (mIsPlaying) {
                        start();
                    }
                    break;
                }

                case 393228: {
                    // Each callback fires only if its key is present. The channel callback takes
                    // its flag from hasClosedCaptionText and its id from ClosedCaptionChannel, not
                    // from hasClosedCaptionChannel itself.
                    if (mClosedCaptionDetectedListener != null) {
                        boolean detected = false;
                        String str = Util.findKeyValue(mParams, "hasClosedCaption");
                        if (!str.isEmpty()) {
                            detected = Util.String2bool(str);
                            mClosedCaptionDetectedListener.onClosedCaptionDetected(mPlayer, detected);
                        }

                        str = Util.findKeyValue(mParams, "hasClosedCaptionChannel");
                        if (!str.isEmpty()) {
                            detected = Util.String2bool(Util.findKeyValue(mParams, "hasClosedCaptionText"));
                            int ccId = Util.String2int(Util.findKeyValue(mParams, "ClosedCaptionChannel"));
                            mClosedCaptionDetectedListener.onClosedCaptionDetected(mPlayer, ccId, detected);
                        }
                    }
                    break;
                }

                // A missing width or height becomes 0; mVideoSize is updated whether or not a
                // listener is set.
                case 393224: {
                    int width = 0;
                    int height = 0;

                    String str = Util.findKeyValue(mParams, "width");
                    if (!str.isEmpty()) {
                        width = Util.String2int(str);
                    }

                    str = Util.findKeyValue(mParams, "height");
                    if (!str.isEmpty()) {
                        height = Util.String2int(str);
                    }

                    mVideoSize.setVideoSize(width, height);

                    if (mVideoSizeChangedListener != null) {
                        mVideoSizeChangedListener.onVideoSizeChanged(mPlayer, width, height);
                    }
                    break;
                }

                // errorCode is parsed without an emptiness check, and the group passed is 4.
                case 454655: {
                    if (mErrorListener != null) {
                        String str = Util.findKeyValue(mParams, "errorCode");
                        int errorCode = Util.String2int(str);
                        str = Util.findKeyValue(mParams, "detail");
                        mErrorListener.onError(mPlayer, 4, errorCode, str);
                    }
                    break;
                }

                case 393248: {
                    if (mCompletionListener != null) {
                        mCompletionListener.onCompletion(mPlayer);
                    }
                    break;
                }

                // Only codec value 0x7532 goes to the ID3 listener; other codecs are dropped. The
                // hex string under data is converted to bytes and its length passed as size.
                case 393231: {
                    String codec = Util.findKeyValue(mParams, "codec");
                    if (!codec.isEmpty()) {
                        int type = Util.String2int(codec);
                        if (type == 0x7532 && mID3DataStreamListener != null) {
                            String dts = Util.findKeyValue(mParams, "dts");
                            long ts = Util.String2long(dts) / 1000;

                            String sequence = Util.findKeyValue(mParams, "sequence");
                            long si = Util.String2long(sequence);

                            String value = Util.findKeyValue(mParams, "data");
                            byte[] data = Util.fromHexString(value);
                            mID3DataStreamListener.onID3DataStream(mPlayer, ts, si, data, data.length);
                        }
                    }
                    break;
                }

                // Tags are read from keys "0" through tagCount-1, so a tagCount of 3 reads keys 0,
                // 1 and 2 in order. The tag is built even when no listener is set.
                case 393232: {
                    DataType.UnKnownTag tag = new DataType.UnKnownTag();

                    String str = Util.findKeyValue(mParams, "sequenceIndex");
                    tag.sequenceIndex = Util.String2long(str);

                    str = Util.findKeyValue(mParams, "tagCount");
                    int tagCount = Util.String2int(str);
                    for (int i = 0; i < tagCount; ++i) {
                        str = Util.findKeyValue(mParams, "" + i);
                        tag.tags.add(str);
                    }

                    if (mUnKnownTagListener != null) {
                        mUnKnownTagListener.onUnknownTag(tag);
                    }
                    break;
                }

                // Codec details are stored in mInformations before the listener is told, so
                // getInformations called from the callback already sees them.
                case 393233:
                    mInformations.put("omx_codec_name", Util.findKeyValue(mParams, "omx_codec_name"));
                    mInformations.put("omx_color_format", Util.findKeyValue(mParams, "omx_color_format"));
                    mInformations.put("omx_decoded_info", Util.findKeyValue(mParams, "omx_decoded_info"));

                    if (mCodecInformationListener != null) {
                        mCodecInformationListener.onCodecInformationReady(mPlayer);
                    }
                    break;

                // Unrecognized event codes are ignored.
                default:
                    break;
            }
        }

    }

}
