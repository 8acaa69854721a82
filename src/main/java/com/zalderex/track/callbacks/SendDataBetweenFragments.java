package com.zalderex.track.callbacks;

public interface SendDataBetweenFragments {

    /**
     * Six Strings in a fixed order; swapped arguments still compile, so match them carefully.
     */
    public void sendData(String eventType, String from, String to, String from_Hours, String to_Hours, String context);
}
