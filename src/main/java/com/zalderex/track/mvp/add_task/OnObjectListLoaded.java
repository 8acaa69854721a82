/*
 * Callback carrying the loaded device list from the interactor to the presenter.
 */
package com.zalderex.track.mvp.add_task;

import org.json.JSONArray;

interface OnObjectListLoaded {
    void showObjectSpinner(JSONArray objectList);
}
