/*
 * Holds one fuel-change record as seven strings set once in the constructor and returned by the
 * getters; nothing is parsed or checked, so values such as before, after and change stay text.
 */
package com.zalderex.track.model;

public class FuelModel {
    /**
     * These fields are package-private, so classes in this package can read or change them without
     * the getters.
     */
    String time, locationLink, address, before, after, change, changeTitle;

    public FuelModel(String time, String locationLink, String address, String before, String after, String change, String changeTitle) {
        this.time = time;
        this.locationLink = locationLink;
        this.address = address;
        this.before = before;
        this.after = after;
        this.change = change;
        this.changeTitle = changeTitle;
    }

    public String getTime() {
        return time;
    }

    public String getLocationLink() {
        return locationLink;
    }

    public String getAddress() {
        return address;
    }

    public String getBefore() {
        return before;
    }

    public String getAfter() {
        return after;
    }

    public String getChange() {
        return change;
    }

    public String getChangeTitle() {
        return changeTitle;
    }


}
