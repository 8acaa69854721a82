/*
 * Single-method callback that receives fetched data as a JSONArray.
 */
package com.zalderex.track.callbacks;

import org.json.JSONArray;

public interface OnFetch {

  public void data(JSONArray array);
}
