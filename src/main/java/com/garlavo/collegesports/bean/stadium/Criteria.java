/*
 * Input for StadiumVideoDP.loadStadiumVideo, whose task uses dataContent as the episode XML when
 * it is non-empty and fetches dataUrl over HTTP only when dataContent is null or empty.
 */
package com.garlavo.collegesports.bean.stadium;

/**
 * What to load the stadium videos from: pushed data content, else a feed url.
 */
public class Criteria {
    private String dataContent;
    private String dataUrl;

    public String getDataContent() {
        return dataContent;
    }

    public void setDataContent(String dataContent) {
        this.dataContent = dataContent;
    }

    public String getDataUrl() {
        return dataUrl;
    }

    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }
}
