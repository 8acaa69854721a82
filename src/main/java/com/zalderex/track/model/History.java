/*
 * Pairs an image string with an event string, both set in the constructor and read back by
 * getters.
 */
package com.zalderex.track.model;

public class History {
    String img, event;

    public History(String img, String event) {
        this.img = img;
        this.event = event;
    }

    public String getImg() {
        return img;
    }

    public String getEvent() {
        return event;
    }
}
