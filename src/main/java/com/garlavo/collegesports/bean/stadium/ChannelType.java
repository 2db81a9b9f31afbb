/*
 * Kinds of stadium channel; StadiumActivity picks among the Video ones.
 */
package com.garlavo.collegesports.bean.stadium;

public enum ChannelType {
    Data, Video, File
}
