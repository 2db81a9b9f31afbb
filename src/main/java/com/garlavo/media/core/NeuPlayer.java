/*
 * Declares the listener that receives UnKnownTag records.
 */
package com.garlavo.media.core;

public class NeuPlayer {
    public interface OnUnKnownTagListener {
        void onUnknownTag(DataType.UnKnownTag tag);
    }
}
