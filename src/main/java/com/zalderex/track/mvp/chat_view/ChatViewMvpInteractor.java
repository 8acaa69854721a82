/*
 * Data-access contract for fetching one device's messages and for sending one message.
 */
package com.zalderex.track.mvp.chat_view;

interface ChatViewMvpInteractor {
    void loadMessages(String imei, OnMessageLoaded onMessageLoaded);

    void sendMessage(CharSequence input, String imei, OnMessageSent onMessageSent);
}
