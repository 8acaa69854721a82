/*
 * Callback that signals a finished message send and carries no data.
 */
package com.zalderex.track.mvp.chat_view;

public interface OnMessageSent {
    void sent();
}
