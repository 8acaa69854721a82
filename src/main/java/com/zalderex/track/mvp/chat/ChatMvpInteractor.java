/*
 * Data-access contract that fetches users and reports them through the supplied callback.
 */
package com.zalderex.track.mvp.chat;

interface ChatMvpInteractor {
    void loadUsers(OnUserLoaded onUserLoaded);
}
