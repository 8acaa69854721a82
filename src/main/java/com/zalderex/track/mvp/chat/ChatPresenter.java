/*
 * Joins view and interactor: loadUsers starts a fetch and forwards whatever array arrives to the
 * view, with no filtering and no error path.
 */
package com.zalderex.track.mvp.chat;

import org.json.JSONArray;

class ChatPresenter implements ChatMvpPresenter {

    private final ChatMvpView chatMvpView;
    private final ChatMvpInteractor chatMvpInteractor;

    public ChatPresenter(ChatMvpView chatMvpView, ChatMvpInteractor chatMvpInteractor) {
        this.chatMvpView = chatMvpView;
        this.chatMvpInteractor = chatMvpInteractor;
    }

    @Override
    public void loadUsers() {
        // Each call creates its own callback, so overlapping loads each deliver to the view
        // independently.
        chatMvpInteractor.loadUsers(new OnUserLoaded() {
            @Override
            public void success(JSONArray users) {
                chatMvpView.showUserList(users);
            }
        });
    }
}
