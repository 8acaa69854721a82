/*
 * Callback with three outcomes: recovery succeeded, the document was null, or the email is not
 * registered.
 */
package com.zalderex.track.callbacks;

public interface OnPasswordRecovered {

  public void onRecoverySuccessful();
  public void onDocumentNull();
  public void onEmailNotRegistered();

}
