/*
 * Callback giving the fetched language as a String, or a failure with no details.
 */
package com.zalderex.track.callbacks;

public interface OnLanguageFetched {

  public void languageFetched(String language);

  public void failed();
}
