/*
 * Writes a message at the given priority under the tag NLog.
 */
package com.garlavo.media.core;

import android.util.Log;

public class NLog {
    // level is an android.util.Log priority (Log.INFO is 4).
    public static void log(int level, String message) {
        Log.println(level, "NLog", message);
    }
}
