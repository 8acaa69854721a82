/*
 * Turns a spinner position into a date range through Helper.getFilteredDates and starts a
 * FetchAndParseInfo task for it.
 */
package com.zalderex.track.mvp.info;

import android.os.AsyncTask;

import com.zalderex.track.helpers.Helper;
import com.zalderex.track.model.DatesModel;

@SuppressWarnings("ALL")
class InfoInteractor implements InfoMvpInteractor {
    private static final String TAG = "InfoInteractor";

    @Override
    public void loadData(int spinnerSelectedValue, String name, String imei, OnInfoDataLoad onInfoDataLoad) {
        DatesModel datesModel = Helper.getFilteredDates(spinnerSelectedValue);
        // Each bound is the first ten characters of the date string, a space, then the time; the
        // thread pool executor lets a new load start without waiting for one still running.
        new FetchAndParseInfo(name, imei, datesModel.getStartDate().substring(0, 10) +" "+ datesModel.getStartTime(), datesModel.getEndDate().substring(0,10)+" "+ datesModel.getEndTime(), onInfoDataLoad).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
