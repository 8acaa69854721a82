/*
 * Contract the view uses to request data for a spinner position.
 */
package com.zalderex.track.mvp.info;

@SuppressWarnings("ALL")
interface InfoMvpPresenter {
    void loadData(int spinnerSelectedValue, String name, String imei);
}
