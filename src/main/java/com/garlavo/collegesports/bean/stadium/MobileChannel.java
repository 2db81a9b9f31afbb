/*
 * Pairs a channel title with its SVMChannel; StadiumActivity matches the title against a mapped
 * camera name and hands the SVMChannel to the player activity.
 */
package com.garlavo.collegesports.bean.stadium;

import com.cisco.svm.channel.SVMChannel;

public class MobileChannel {
    private String title;
    private SVMChannel svmChannel;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public SVMChannel getSvmChannel() {
        return svmChannel;
    }

    public void setSvmChannel(SVMChannel svmChannel) {
        this.svmChannel = svmChannel;
    }
}
