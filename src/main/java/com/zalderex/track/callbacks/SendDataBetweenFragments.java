/*
 * Single method passing name, latitude, longitude, IMEI, speed and angle in one call, all as
 * Strings.
 */
package com.zalderex.track.callbacks;

public interface SendDataBetweenFragments {

    public void sendData(String name, String lat, String lng, String imei, String speed, String angle);
}
