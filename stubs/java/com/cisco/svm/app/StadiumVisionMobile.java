// Stand-in for the stadium video service SDK (served by no registry). It is fed by the local
// SVMSender only: the channels, data and files it hands out are what that sender streams.
package com.cisco.svm.app;

import android.app.ActivityThread;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import com.cisco.svm.channel.SVMChannel;
import com.cisco.svm.data.ISVMDataObserver;
import com.cisco.svm.file.ISVMFileObserver;
import com.cisco.svm.net.SVMWifiInfo;
import com.cisco.svm_sender.SVMSender;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class StadiumVisionMobile {
    private static final JSONObject sConfig = new JSONObject();
    private static boolean sStarted;
    private static SVMSender sSender;
    private static SVMChannel[] sDataChannels, sVideoChannels, sFileChannels;
    private static final Map<String, List<ISVMDataObserver>> sDataObservers = new HashMap<String, List<ISVMDataObserver>>();
    private static final Map<String, List<ISVMFileObserver>> sFileObservers = new HashMap<String, List<ISVMFileObserver>>();
    private static final Map<String, String> sLocalFiles = new HashMap<String, String>();
    private static long sStreamStart;
    private static long sBytesDelivered;

    /** Starts the service: an error when the config holds no "license" entry. */
    public static SVMStatus start() {
        sStarted = sConfig.has("license");
        return new SVMStatus(sStarted, sStarted ? null : "no license in the config");
    }

    public static boolean isStarted() {
        return sStarted;
    }

    public static JSONObject getConfig() {
        return sConfig;
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    /** Called by a sender on each pass with the channels it announces; by stop() with none. */
    public static void announce(SVMSender sender, SVMChannel[] data, SVMChannel[] video, SVMChannel[] file) {
        if (sender != null && sender != sSender) {
            sStreamStart = SystemClock.elapsedRealtime();
            sBytesDelivered = 0;
        }
        sSender = sender;
        sDataChannels = data;
        sVideoChannels = video;
        sFileChannels = file;
    }

    /** Pushes data on a channel to its observers. */
    public static void push(String channel, byte[] data) {
        sBytesDelivered += data.length;
        for (ISVMDataObserver observer : new ArrayList<ISVMDataObserver>(observers(sDataObservers, channel))) {
            observer.onData(channel, data);
        }
    }

    /** Distributes a file on a channel: its local path is the file's own. */
    public static void distribute(String channel, File file) {
        sBytesDelivered += file.length();
        sLocalFiles.put(channel + "/" + file.getName(), file.getPath());
        for (ISVMFileObserver observer : new ArrayList<ISVMFileObserver>(observers(sFileObservers, channel))) {
            observer.onFile(channel, file.getName(), 0);
        }
    }

    public static SVMChannel[] getDataChannelArray() {
        return sDataChannels;
    }

    public static SVMChannel[] getVideoChannelArray() {
        return sVideoChannels;
    }

    public static SVMChannel[] getFileChannelArray() {
        return sFileChannels;
    }

    public static boolean isConnectedToVenue() {
        return sSender != null;
    }

    private static <T> List<T> observers(Map<String, List<T>> observers, String channel) {
        if (!observers.containsKey(channel)) {
            observers.put(channel, new ArrayList<T>());
        }
        return observers.get(channel);
    }

    public static void addDataChannelObserver(String channel, ISVMDataObserver observer) {
        observers(sDataObservers, channel).add(observer);
    }

    public static void removeDataChannelObserver(String channel, ISVMDataObserver observer) {
        observers(sDataObservers, channel).remove(observer);
    }

    public static void addFileChannelObserver(String channel, ISVMFileObserver observer) {
        observers(sFileObservers, channel).add(observer);
    }

    public static void removeFileChannelObserver(String channel, ISVMFileObserver observer) {
        observers(sFileObservers, channel).remove(observer);
    }

    public static String getFileDistributionLocalFilename(String channel, String filename) {
        return sLocalFiles.get(channel + "/" + filename);
    }

    /** The device's own Wi-Fi readings; the SSID stands for the AP name. */
    public static SVMWifiInfo getWifiInfo() {
        WifiManager wifi = (WifiManager) ActivityThread.currentApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo connection = wifi.getConnectionInfo();
        SVMWifiInfo info = new SVMWifiInfo();
        info.rssi = connection.getRssi();
        info.bssId = connection.getBSSID();
        info.apName = connection.getSSID();
        return info;
    }

    /** The stream's figures; what the stand-in doesn't do (video transport) counts zero. */
    public static HashMap<String, String> getStats() {
        HashMap<String, String> stats = new HashMap<String, String>();
        stats.put("session_link_indicator", sSender != null ? "UP" : "DOWN");
        stats.put("session_uptime", sSender != null ? (SystemClock.elapsedRealtime() - sStreamStart) / 1000 + " s" : "0 s");
        stats.put("total_num_bytes_written", String.valueOf(sBytesDelivered));
        for (String zero : new String[] {"num_ts_discontinuities", "num_dropped_video_frames", "protection_windows",
                "window_no_loss", "window_recovery_successes", "window_recovery_failures", "window_warning", "window_error"}) {
            stats.put(zero, "0");
        }
        return stats;
    }
}
