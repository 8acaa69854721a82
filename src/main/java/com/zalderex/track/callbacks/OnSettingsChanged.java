/*
 * Callback giving the server's message on success, or a failure message.
 */
package com.zalderex.track.callbacks;

public interface OnSettingsChanged {

  public void settingsChangedSuccessfully(String serverMessage);

  public void settingsChangedFailed(String message);
}
