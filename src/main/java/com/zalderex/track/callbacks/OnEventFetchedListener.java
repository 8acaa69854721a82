/*
 * Callback receiving one event's name, latitude, longitude, altitude, angle, time and speed, each
 * as a String.
 */
package com.zalderex.track.callbacks;

public interface OnEventFetchedListener {

  public void onEventFetched(String name, String event, String lat,
                             String lng, String altitude, String angle, String time, String speed);

}
