/*
 * Callback signalling that an email was sent, or an error with no details.
 */
package com.zalderex.track.callbacks;

public interface OnEmailSent {

  public void emailSentSuccessfully();
  public void error();

}
