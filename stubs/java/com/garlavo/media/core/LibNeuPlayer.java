// Stand-in for the binding to the native player engine. No decoding: a local source's bytes are
// handed out as raw PCM. Positions are in microseconds, the duration in milliseconds.
package com.garlavo.media.core;

import android.view.Surface;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class LibNeuPlayer {
    private static final Map<Integer, Context> sContexts = new ConcurrentHashMap<>();
    private static int sLastId = 0;

    private static class Context {
        final Map<String, Object> told = new HashMap<>();
        String path;
        int frameBytes;
        long bytesPerSecond;
        byte[] data = new byte[0];
        int offset;
        long base;
        long durationMs;
        boolean completed;
        volatile long position;
        int bitrateId = -1;
        int audioStreamId = -1;
        int ccChannel = -1;
    }

    protected abstract void onEventHandler(int what, ArrayList<DataType.KeyValue> params);

    protected abstract void onVideoRenderHandler(long pts, int width, int height, int fmt, int[] data);

    protected abstract void onAudioRenderHandler(long pts, int channels, int sampleRate, byte[] data);

    protected abstract void onStreamSampleHandler(int streamType, int streamCodec, long dts, long pts, int width, int height, boolean first, byte[] data, int size);

    protected static synchronized int createContext() {
        sContexts.put(++sLastId, new Context());
        return sLastId;
    }

    protected static void closeContext(int ctx) {
        sContexts.remove(ctx);
    }

    // A closed or unknown context answers like a new one.
    private static Context context(int ctx) {
        Context c = sContexts.get(ctx);
        return c != null ? c : new Context();
    }

    private static void tell(int ctx, String key, Object value) {
        context(ctx).told.put(key, value);
    }

    private void raise(int what, String... keyValues) {
        ArrayList<DataType.KeyValue> params = new ArrayList<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.add(new DataType.KeyValue(keyValues[i], keyValues[i + 1]));
        }
        onEventHandler(what, params);
    }

    protected static void enableLogType(int type, boolean enable) {
    }

    protected static boolean isJavaVideoPlayerEnabled() {
        return true;
    }

    protected static boolean inModelBlacklist() {
        return false;
    }

    protected static String jni_getLibraryVersion(String library) {
        return "";
    }

    protected static void jni_releaseCookieManager(int cookieManagerId) {
    }

    protected void jni_setCookieManager(int ctx, int id) {
        tell(ctx, "cookieManager", id);
    }

    protected void jni_setExternalPlayer(int ctx, boolean external) {
        tell(ctx, "externalPlayer", external);
    }

    protected void jni_setDecodeMode(int ctx, int mode) {
        tell(ctx, "decodeMode", mode);
    }

    protected void jni_setHttpTimeout(int ctx, int openTimeout, int readTimeout, int readAllTimeout) {
        tell(ctx, "httpTimeout", new int[] {openTimeout, readTimeout, readAllTimeout});
    }

    protected void jni_setHttpProxy(int ctx, int proxyType, String ipPort, String userPass) {
        tell(ctx, "httpProxy", new Object[] {proxyType, ipPort, userPass});
    }

    protected void jni_removeHttpHeaders(int ctx) {
        context(ctx).told.keySet().removeIf(key -> key.startsWith("header:"));
    }

    protected void jni_setHttpHeader(int ctx, String key, String value) {
        tell(ctx, "header:" + key, value);
    }

    protected void jni_setDataSource(int ctx, String path, int mime) {
        context(ctx).path = path;
        tell(ctx, "mime", mime);
    }

    protected void jni_setKeyData(int ctx, String privateKey, String decryptKey) {
        tell(ctx, "keyData", new String[] {privateKey, decryptKey});
    }

    protected void jni_setKeyRedirect(int ctx, String match, byte[] data) {
        tell(ctx, "keyRedirect:" + match, data);
    }

    protected void jni_setVideoSurface(int ctx, Surface surface) {
        tell(ctx, "surface", surface);
    }

    protected void jni_setHandleRender(int ctx, boolean handleRender) {
        tell(ctx, "handleRender", handleRender);
    }

    protected void jni_setPreciseSeek(int ctx, boolean preciseSeek) {
        tell(ctx, "preciseSeek", preciseSeek);
    }

    protected void jni_setBandwidthRange(int ctx, int floor, int ceil) {
        tell(ctx, "bandwidthRange", new int[] {floor, ceil});
    }

    protected void jni_setDefaultBitrate(int ctx, int bitrate) {
        tell(ctx, "defaultBitrate", bitrate);
    }

    protected void jni_setDefaultLanguage(int ctx, String videoLang, String audioLang) {
        tell(ctx, "defaultLanguage", new String[] {videoLang, audioLang});
    }

    protected void jni_setAudioFormat(int ctx, int channels, int bits, int sampleRate) {
        Context c = context(ctx);
        c.frameBytes = channels * bits / 8;
        c.bytesPerSecond = (long) c.frameBytes * sampleRate;
    }

    // Reads the whole local file: prepared, or error 454655 when it can't be read.
    protected void jni_prepare(int ctx) {
        Context c = context(ctx);
        try {
            c.data = Files.readAllBytes(new File(c.path).toPath());
        } catch (Exception e) {
            raise(454655, "errorCode", "-2", "detail", String.valueOf(e));
            return;
        }
        c.offset = 0;
        c.base = 0;
        c.position = 0;
        c.completed = false;
        c.durationMs = c.data.length * 1000L / c.bytesPerSecond;
        raise(268828673);
    }

    protected void jni_play(int ctx) {
    }

    protected void jni_pause(int ctx) {
    }

    protected void jni_stop(int ctx) {
    }

    protected void jni_destroy(int ctx) {
    }

    // Moves the read offset to the frame at usec; the event carries the position in milliseconds.
    protected void jni_seekTo(int ctx, long usec) {
        Context c = context(ctx);
        long frames = Math.min(Math.max(usec, 0) * c.bytesPerSecond / 1000000, c.data.length) / c.frameBytes;
        c.offset = (int) (frames * c.frameBytes);
        c.base = c.offset * 1000000L / c.bytesPerSecond;
        c.position = c.base;
        c.completed = false;
        raise(393227, "actualPosition", String.valueOf(c.base / 1000));
    }

    // Copies the next bytes; at the end raises completion once and returns 0.
    protected int jni_readAudioSample(int ctx, byte[] buffer) {
        Context c = context(ctx);
        int n = Math.min(buffer.length, c.data.length - c.offset);
        if (n > 0) {
            System.arraycopy(c.data, c.offset, buffer, 0, n);
            c.offset += n;
        } else if (!c.completed) {
            c.completed = true;
            raise(393248);
        }
        return Math.max(n, 0);
    }

    protected void jni_updatePlayerPosition(int ctx, long pts, long bytes) {
        Context c = context(ctx);
        c.position = c.base + pts;
    }

    protected long jni_getCurrentPosition(int ctx) {
        return context(ctx).position;
    }

    protected long jni_getPlayingPosition(int ctx) {
        return context(ctx).position;
    }

    protected long jni_getDuration(int ctx) {
        return context(ctx).durationMs;
    }

    protected void getSeekRange(int ctx, DataType.SeekRange range) {
        range.setSeekRange(0, context(ctx).durationMs);
    }

    protected void getVideoSize(int ctx, DataType.VideoSize size) {
        size.setVideoSize(0, 0);
    }

    protected void jni_getPlayerInfo(int ctx, DataType.PlayerInfo info) {
    }

    protected int[] jni_getDisplayFrame(int ctx, int[] size) {
        return null;
    }

    protected int jni_readVideoSample(int ctx, int timeoutMs) {
        return 0;
    }

    protected void jni_setVideoFirstFrameDisplayed(int ctx) {
        tell(ctx, "videoFirstFrameDisplayed", true);
    }

    protected List<DataType.IdBitrate> getBitrates(int ctx) {
        return new ArrayList<>();
    }

    protected int jni_getBitrateId(int ctx) {
        return context(ctx).bitrateId;
    }

    protected void jni_switchBitrate(int ctx, int bitrateId) {
        context(ctx).bitrateId = bitrateId;
    }

    protected List<DataType.IdLanguage> getAudioStreams(int ctx) {
        return new ArrayList<>();
    }

    protected int jni_getAudioStreamId(int ctx) {
        return context(ctx).audioStreamId;
    }

    protected void jni_switchAudioStream(int ctx, int streamId) {
        context(ctx).audioStreamId = streamId;
    }

    protected boolean jni_hasClosedCaption(int ctx) {
        return false;
    }

    protected void jni_selectClosedCaption(int ctx, int ccId) {
        context(ctx).ccChannel = ccId;
    }

    protected int jni_closedCaptionChannel(int ctx) {
        return context(ctx).ccChannel;
    }

    protected boolean jni_isLive(int ctx) {
        return false;
    }

    protected boolean jni_isMbr(int ctx) {
        return false;
    }
}
