/*
 * Contract for asking that the task image list be loaded.
 */
package com.zalderex.track.mvp.task_images;

interface TaskImagesMvpPresenter {
    void loadTaskImages();
}
