/*
 * Callback receiving the expired device names together in a single String.
 */
package com.zalderex.track.callbacks;

public interface OnExpiredDevicesCheckedListener {

  public void expiredDevicesFound(String deviceNames);

}
