/*
 * View contract for showing a messages object and for fetching again after a send.
 */
package com.zalderex.track.mvp.chat_view;

import org.json.JSONObject;

interface ChatViewMvpView {
    void showMessages(JSONObject jsonObject);

    void reloadMessages();
}
