/*
 * Contract for fetching task images and reporting through OnTaskImageLoaded.
 */
package com.zalderex.track.mvp.task_images;

interface TaskImagesMvpInteractor {
    void loadTaskImages(OnTaskImageLoaded onTaskImageLoaded);
}
