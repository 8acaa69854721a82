/*
 * Adapts the FetchTaskImages task's OnFetch callback to the presenter's OnTaskImageLoaded
 * callback. The task runs on AsyncTask's shared thread pool so that it does not wait behind other
 * tasks on the default serial executor.
 */
package com.zalderex.track.mvp.task_images;

import android.os.AsyncTask;

import com.zalderex.track.asyncktask.FetchTaskImages;
import com.zalderex.track.callbacks.OnFetch;

import org.json.JSONArray;

class TaskImagesInteractor implements TaskImagesMvpInteractor {


    @Override
    public void loadTaskImages(final OnTaskImageLoaded onTaskImageLoaded) {
        // The parameter is final so that the anonymous OnFetch can capture it.
        new FetchTaskImages(new OnFetch() {
            @Override
            public void data(JSONArray jsonArray) {
                onTaskImageLoaded.showData(jsonArray);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
