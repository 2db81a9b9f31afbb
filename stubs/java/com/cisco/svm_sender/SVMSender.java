// Stand-in for the stadium video service SDK's local sender (served by no registry). It streams a
// stream file into the StadiumVisionMobile stand-in the way a venue's carousel repeats: at once,
// then every few seconds until stop(). One item a line, file names relative to the stream file:
//   video <sessionNum> <channel name>   announces a video channel
//   data <channel> <file>               announces a data channel and pushes the file's bytes on it
//   file <channel> <file>               announces a file channel and distributes the file on it
package com.cisco.svm_sender;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cisco.svm.app.StadiumVisionMobile;
import com.cisco.svm.channel.SVMChannel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SVMSender implements Runnable {
    private static final String TAG = "SVMSender";
    private static final long PASS_PERIOD_MS = 5000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private File mStreamFile;

    public void start(String path) {
        // On a device /sdcard is the external storage.
        mStreamFile = path.startsWith("/sdcard/")
                ? new File(Environment.getExternalStorageDirectory(), path.substring("/sdcard/".length())) : new File(path);
        mHandler.post(this);
    }

    public void stop() {
        mHandler.removeCallbacks(this);
        StadiumVisionMobile.announce(null, null, null, null);
    }

    @Override
    public void run() {
        List<String[]> items = new ArrayList<String[]>();
        try {
            for (String line : Files.readAllLines(mStreamFile.toPath())) {
                String[] item = line.trim().split(" +", 3);
                if (item.length == 3) {
                    items.add(item);
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "nothing to stream from " + mStreamFile + ": " + e);
        }

        Map<String, SVMChannel> data = new LinkedHashMap<String, SVMChannel>();
        Map<String, SVMChannel> video = new LinkedHashMap<String, SVMChannel>();
        Map<String, SVMChannel> file = new LinkedHashMap<String, SVMChannel>();
        for (String[] item : items) {
            if (item[0].equals("video")) {
                video.put(item[2], new SVMChannel(item[2], Integer.parseInt(item[1])));
            } else if (item[0].equals("data")) {
                data.put(item[1], new SVMChannel(item[1], 0));
            } else if (item[0].equals("file")) {
                file.put(item[1], new SVMChannel(item[1], 0));
            }
        }
        StadiumVisionMobile.announce(this, data.values().toArray(new SVMChannel[0]),
                video.values().toArray(new SVMChannel[0]), file.values().toArray(new SVMChannel[0]));

        for (String[] item : items) {
            File itemFile = new File(mStreamFile.getParentFile(), item[2]);
            try {
                if (item[0].equals("data")) {
                    StadiumVisionMobile.push(item[1], Files.readAllBytes(itemFile.toPath()));
                } else if (item[0].equals("file") && itemFile.isFile()) {
                    StadiumVisionMobile.distribute(item[1], itemFile);
                }
            } catch (IOException e) {
                Log.w(TAG, "can't push " + itemFile + ": " + e);
            }
        }
        mHandler.postDelayed(this, PASS_PERIOD_MS);
    }
}
