package com.zalderex.track.callbacks;

public interface OnEventFetchedListener {

  /**
   * All eight values, coordinates included, are Strings; keep the argument order exact.
   */
  public void onEventFetched(String deviceId, String eventTime, String latitude,
                             String longitude, String actions, String deviceName, String deviceImei, String eventLocalTime);

}
