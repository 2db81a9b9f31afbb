/*
 * Small helpers for the media core: key lookup in KeyValue lists, lenient string-to-number and
 * boolean conversion, and hex decoding.
 */
package com.garlavo.media.core;

import java.util.List;

public class Util {
    // The value of the first pair with this key, "" when there is none.
    public static String findKeyValue(List<DataType.KeyValue> params, String key) {
        for (DataType.KeyValue param : params) {
            if (param.key.equals(key)) {
                return param.value;
            }
        }
        return "";
    }

    // Text that is not a number gives 0.
    public static int String2int(String str) {
        // Out-of-range text such as "3000000000" also gives 0, and so does null, since parseInt
        // throws NumberFormatException for it.
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Same rule as String2int, but "3000000000" parses to 3000000000.
     */
    public static long String2long(String str) {
        try {
            return Long.parseLong(str);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean String2bool(String str) {
        // Only "1" and "true" in any case count as true; "yes" or "0" give false.
        return str.equals("1") || str.equalsIgnoreCase("true");
    }

    // Two hex digits a byte; a trailing odd digit is ignored.
    public static byte[] fromHexString(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            // For "0a1" the array has one byte: high digit 0 and low digit a give 0x0a.
            data[i] = (byte) (Character.digit(hex.charAt(2 * i), 16) << 4 | Character.digit(hex.charAt(2 * i + 1), 16));
        }
        return data;
    }
}
