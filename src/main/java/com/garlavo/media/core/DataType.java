/*
 * Groups the plain value types of the media core, with public fields: source kinds, key-value
 * pairs, seek ranges, video sizes, player statistics and unknown-tag records.
 */
package com.garlavo.media.core;

import java.util.ArrayList;
import java.util.List;

public class DataType {
    public enum SourceType { OFFLINE_MP4, HLS, DASH, RTMP }

    public static class KeyValue {
        /**
         * Final fields; Util.findKeyValue matches on key with equals.
         */
        public final String key;
        public final String value;

        public KeyValue(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public static class SeekRange {
        public long start;
        public long end;

        public SeekRange(long start, long end) {
            // Constructors go through the setters, so both paths set the same fields.
            setSeekRange(start, end);
        }

        public void setSeekRange(long start, long end) {
            this.start = start;
            this.end = end;
        }
    }

    public static class VideoSize {
        public int width;
        public int height;

        public VideoSize(int width, int height) {
            setVideoSize(width, height);
        }

        public void setVideoSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * All counters start at 0 and videoCodec at null until filled.
     */
    public static class PlayerInfo {
        public int bufferingPercent;
        public int videoWidth;
        public int videoHeight;
        public int displayFrameCount;
        public int dropFrameCount;
        public String videoCodec;
    }

    public static class IdBitrate {
    }

    public static class IdLanguage {
    }

    public static class DownloadError {
    }

    public static class UnKnownTag {
        public long sequenceIndex;
        /**
         * Starts as an empty list, not null, so tags can be added at once.
         */
        public List<String> tags = new ArrayList<String>();
    }
}
