/*
 * Creates a maintenance service entry for one device by posting its settings to the service
 * settings endpoint. It reports through OnTaskSave whether the server's reply text is exactly
 * "OK". Every value arrives as a string through the constructor, is kept in a final field and is
 * sent unchanged as a form field of the same name.
 */
package com.zalderex.track.asyncktask;

import android.os.AsyncTask;

import com.zalderex.track.Application;
import com.zalderex.track.callbacks.OnTaskSave;
import com.zalderex.track.helpers.AppConfig;
import com.zalderex.track.sharedPrefs.LoginSettings;

import java.io.IOException;

import org.jsoup.Jsoup;

public class SaveNewService extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "SaveNewService";
    private final String name;
    private final String data_list;
    private final String popup;
    /**
     * odo, engh and days each form a group of three fields (flag, _interval and _last), all posted
     * under their own names.
     */
    private final String odo;
    private final String odo_interval;
    private final String odo_last;
    private final String engh;
    private final String engh_interval;
    private final String engh_last;
    private final String days;
    private final String days_interval;
    private final String days_last;
    /**
     * odo_left, engh_left and days_left each pair with a _num field, and each pair is posted under
     * those exact names.
     */
    private final String odo_left;
    private final String odo_left_num;
    private final String engh_left;
    private final String engh_left_num;
    private final String days_left;
    private final String days_left_num;
    private final String update_last;
    private final OnTaskSave onTaskSave;
    private final String imei;

    /**
     * Parameters follow the field order with imei and the callback last. Because all but the
     * callback are Strings, two swapped arguments still compile.
     */
    public SaveNewService(String name, String data_list, String popup, String odo, String odo_interval, String odo_last, String engh, String engh_interval, String engh_last, String days, String days_interval, String days_last, String odo_left, String odo_left_num, String engh_left, String engh_left_num, String days_left, String days_left_num, String update_last, String imei, OnTaskSave onTaskSave) {
        this.name = name;
        this.data_list = data_list;
        this.popup = popup;
        this.odo = odo;
        this.odo_interval = odo_interval;
        this.odo_last = odo_last;
        this.engh = engh;
        this.engh_interval = engh_interval;
        this.engh_last = engh_last;
        this.days = days;
        this.days_interval = days_interval;
        this.days_last = days_last;
        this.odo_left = odo_left;
        this.odo_left_num = odo_left_num;
        this.engh_left = engh_left;
        this.engh_left_num = engh_left_num;
        this.days_left = days_left;
        this.days_left_num = days_left_num;
        this.update_last = update_last;
        this.imei = imei;
        this.onTaskSave = onTaskSave;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            // Settings are read on the background thread each time the task runs.
            LoginSettings loginSettings = new LoginSettings(Application.getApp());
             return Jsoup.connect(AppConfig.BASE_URL + "/func/fn_settings.service.php")
                    .cookies(loginSettings.getCookie_var())
                    .data("cmd" , "save_object_service")
                    .data("service_id" , "false")
                    .data("name" , name)
                    .data("imei" , imei)
                    .data("data_list" , data_list)
                    .data("popup" , popup)
                    .data("odo" , odo)
                    .data("odo_interval" , odo_interval)
                    .data("odo_last" , odo_last)
                    .data("engh" , engh)
                    .data("engh_interval" , engh_interval)
                    .data("engh_last" , engh_last)
                    .data("days" , days)
                    .data("days_interval" , days_interval)
                    .data("days_last" , days_last)
                    .data("odo_left" , odo_left)
                    .data("odo_left_num" , odo_left_num)
                    .data("engh_left" , engh_left)
                    .data("engh_left_num" , engh_left_num)
                    .data("days_left" , days_left)
                    .data("days_left_num" , days_left_num)
                    .data("update_last" , update_last)
                    .ignoreContentType(true)
                     .post().text().equals("OK");


        } catch (IOException e) {
            e.printStackTrace();

            // A network failure also yields false, so the callback cannot tell it apart from a
            // rejected save.
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // Unboxing cannot fail here, because every path in doInBackground returns a non-null
        // boolean.
        if (aBoolean){
            onTaskSave.success();
        }else {
            onTaskSave.error();
        }
    }
}
