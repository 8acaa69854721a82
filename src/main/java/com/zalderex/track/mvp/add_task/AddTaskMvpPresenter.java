package com.zalderex.track.mvp.add_task;

/**
 * What the add-task screen asks of its presenter.
 */
interface AddTaskMvpPresenter {
    void loadObjectList();

    void saveTask(String name, String imei, String description, String priority, String status, String startDate, String startAddress, String start_latitude, String start_longitude, String endDate, String endAddress, String end_latitude, String end_longitude);
}
