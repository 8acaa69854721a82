/*
 * Callback with two hooks, each given a JSONArray: one to show data, one for final data.
 */
package com.zalderex.track.callbacks;

import org.json.JSONArray;

public interface OnDataGenerated {

    void showData(JSONArray array);
    void finalData(JSONArray array);
}
