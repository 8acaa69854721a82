/*
 * Contract for starting a load that reports back through OnInfoDataLoad.
 */
package com.zalderex.track.mvp.info;

@SuppressWarnings("ALL")
interface InfoMvpInteractor {
    void loadData(int spinnerSelectedValue, String name, String imei, OnInfoDataLoad onInfoDataLoad);
}
