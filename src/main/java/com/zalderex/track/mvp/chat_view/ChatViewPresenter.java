/*
 * Passes view requests to the interactor and routes the results back. Loaded messages go to
 * showMessages. A completed send goes to reloadMessages, which starts another load, so each send
 * is followed by a second request for messages.
 */
package com.zalderex.track.mvp.chat_view;

import org.json.JSONObject;

class ChatViewPresenter implements ChatViewMvpPresenter {

    private final ChatViewMvpView chatViewMvpView;
    private final ChatViewMvpInteractor chatViewMvpInteractor;

    public ChatViewPresenter(ChatViewMvpView chatViewMvpView, ChatViewMvpInteractor chatViewMvpInteractor) {
        this.chatViewMvpView = chatViewMvpView;
        this.chatViewMvpInteractor = chatViewMvpInteractor;
    }

    @Override
    public void loadMessages(String imei) {
        chatViewMvpInteractor.loadMessages(imei, new OnMessageLoaded() {
            @Override
            public void data(JSONObject jsonObject) {
                chatViewMvpView.showMessages(jsonObject);
            }
        });
    }

    @Override
    public void sendMessage(CharSequence input, String imei) {
        chatViewMvpInteractor.sendMessage(input, imei, new OnMessageSent() {
            @Override
            public void sent() {
                // The view, not the presenter, holds the imei, so the reload has to go through the
                // view.
                chatViewMvpView.reloadMessages();
            }
        });
    }
}
