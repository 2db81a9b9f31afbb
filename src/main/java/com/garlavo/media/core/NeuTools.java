/*
 * Holds KeyData, a pair of string fields with no behaviour.
 */
package com.garlavo.media.core;

public class NeuTools {
    public static class KeyData {
        public String privateKey;
        public String decryptKey;
    }
}
