/*
 * Callback that delivers the fetched messages object to the presenter.
 */
package com.zalderex.track.mvp.chat_view;

import org.json.JSONObject;

public interface OnMessageLoaded {
    void data(JSONObject jsonObject);
}
