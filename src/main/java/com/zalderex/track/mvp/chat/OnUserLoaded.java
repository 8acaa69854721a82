/*
 * Callback that carries the fetched user array from the interactor to the presenter.
 */
package com.zalderex.track.mvp.chat;

import org.json.JSONArray;

interface OnUserLoaded {
    void success(JSONArray users);

}
