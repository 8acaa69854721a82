/*
 * Presenter contract the chat list screen calls to start loading users.
 */
package com.zalderex.track.mvp.chat;

interface ChatMvpPresenter {
    void loadUsers();
}
