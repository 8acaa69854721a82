/*
 * Callback reporting that a language change succeeded, or failed with a message String.
 */
package com.zalderex.track.callbacks;

public interface OnLanguageChanged {

  public void languageChangedSUccessfully();

  public void settingsChangedFailed(String message);
}
