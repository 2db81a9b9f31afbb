/*
 * Sends error messages straight to android.util.Log.e under the given tag.
 */
package com.garlavo.common.application;

public class Log {
    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
