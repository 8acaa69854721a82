/*
 * Callback delivering trips as a JSONArray on success, or an error String.
 */
package com.zalderex.track.callbacks;

import org.json.JSONArray;

public interface OnTripInfoAsyncFinishedListener {

  public void onSuccess(JSONArray trips);
  public void onError(String result);

}
