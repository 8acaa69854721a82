/*
 * Starts one AsyncTask per request on the thread-pool executor, so a send and a poll can run at
 * the same time. The callbacks are passed straight into the tasks.
 */
package com.zalderex.track.mvp.chat_view;

import android.os.AsyncTask;

import com.zalderex.track.asyncktask.FetchChatMessages;
import com.zalderex.track.asyncktask.SendMessageAsyncTask;

class ChatViewInteractor implements ChatViewMvpInteractor {

    @Override
    public void loadMessages(final String imei, final OnMessageLoaded onMessageLoaded) {
        new FetchChatMessages(imei, onMessageLoaded).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void sendMessage(CharSequence input, String imei, final OnMessageSent onMessageSent) {
        new SendMessageAsyncTask(input, imei, onMessageSent).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
