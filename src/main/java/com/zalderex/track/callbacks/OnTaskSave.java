/*
 * Callback with success and error hooks for a save, neither taking parameters.
 */
package com.zalderex.track.callbacks;

public interface OnTaskSave {

  public void success();

  public void error();
}
