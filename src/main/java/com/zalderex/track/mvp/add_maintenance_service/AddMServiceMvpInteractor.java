/*
 * The data side of adding a maintenance service. saveData sends nineteen string fields, including
 * the imei, and reports back through OnTaskSave's error or success. loadObjectList returns the
 * vehicles as a JSONArray through OnObjectListLoaded.
 */
package com.zalderex.track.mvp.add_maintenance_service;

import com.zalderex.track.callbacks.OnTaskSave;

/**
 * Loads the vehicles a service can be added to and saves a new service.
 */
interface AddMServiceMvpInteractor {
    void saveData(String name, String data_list, String popup, String odo,
                  String odo_interval, String odo_last,
                  String engh, String engh_interval, String engh_last,
                  String days, String days_interval, String days_last,
                  String odo_left, String odo_left_num,
                  String engh_left, String engh_left_num,
                  String days_left, String days_left_num, String update_last, String imei, OnTaskSave onTaskSave);

    /**
     * The result arrives as a JSONArray through showObjectSpinner, not as a return value.
     */
    void loadObjectList(OnObjectListLoaded onObjectListLoaded);
}
