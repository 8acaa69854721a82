/*
 * Presenter contract the conversation screen calls to load or send messages.
 */
package com.zalderex.track.mvp.chat_view;

interface ChatViewMvpPresenter {
    void loadMessages(String imei);

    void sendMessage(CharSequence input, String imei);
}
