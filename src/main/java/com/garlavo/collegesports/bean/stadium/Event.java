/*
 * One event parsed from an episode; title and camera come from XML attributes and stay null when
 * absent, and StadiumActivity maps camera to a channel title.
 */
package com.garlavo.collegesports.bean.stadium;

/**
 * A stadium video event; camera is the name of the camera it was shot with.
 */
public class Event {
    private String title;
    private String camera;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCamera() {
        return camera;
    }

    public void setCamera(String camera) {
        this.camera = camera;
    }
}
