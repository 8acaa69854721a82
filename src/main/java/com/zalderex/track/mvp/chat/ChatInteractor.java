/*
 * Runs FetchChatUsers on the thread-pool executor, so it can run alongside other AsyncTasks
 * instead of waiting in a serial queue. It hands the fetched array unchanged to the caller's
 * OnUserLoaded.
 */
package com.zalderex.track.mvp.chat;

import android.os.AsyncTask;

import com.zalderex.track.asyncktask.FetchChatUsers;
import com.zalderex.track.callbacks.OnFetch;

import org.json.JSONArray;

class ChatInteractor implements ChatMvpInteractor {


    @Override
    public void loadUsers(final OnUserLoaded onUserLoaded) {
        new FetchChatUsers(new OnFetch() {
            @Override
            public void data(JSONArray jsonArray) {
                onUserLoaded.success(jsonArray);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
