package com.zalderex.track.mvp.add_task;

import com.zalderex.track.callbacks.OnTaskSave;

/**
 * Loads the vehicles a task can be given to and saves a new task.
 */
interface AddTaskMvpInteractor {
    void loadObjectList(OnObjectListLoaded onObjectListLoaded);

    void saveTask(String name, String imei, String description, String priority, String status, String startDate, String startAddress, String start_latitude, String start_longitude, String endDate, String endAddress, String end_latitude, String end_longitude, OnTaskSave onTaskSave);
}
