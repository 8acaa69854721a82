/*
 * A mutable holder for a date range and its times, filled field by field through setters. Any part
 * that was never set reads back as null, so readers must check each one.
 */
package com.zalderex.track.model;

/**
 * A date range (yyyy-MM-dd) with its times (HH:mm:ss); parts not set stay null.
 */
public class DatesModel {
    /**
     * The fields are package-private, so code in this package can read or write them without going
     * through the accessors.
     */
    String startDate, endDate, startTime, endTime;

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
