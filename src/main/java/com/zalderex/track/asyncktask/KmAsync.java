/*
 * Fetches one report total for a device and date range in the background and passes it to an
 * OnDataLoadedListener on the UI thread. onPreExecute loads the stored login settings.
 * doInBackground posts a report request, sends that reply's text to a save-as endpoint, and reads
 * one table cell from the second reply into total_km. onPostExecute chooses the callback by
 * checking which of total_km and errorString was set, so these two fields are the only hand-off
 * between the background step and the UI step.
 */
package com.zalderex.track.asyncktask;

import android.os.AsyncTask;

import com.zalderex.track.Application;
import com.zalderex.track.callbacks.OnDataLoadedListener;
import com.zalderex.track.helpers.AppConfig;
import com.zalderex.track.sharedPrefs.LoginSettings;

import java.io.IOException;

import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class KmAsync extends AsyncTask<String, Void, Void> {
    private static final String TAG = "KmAsync";
    String errorString;
    private OnDataLoadedListener onDataLoadedListener;
    private String total_km;
    private LoginSettings loginSettings;

    public KmAsync(OnDataLoadedListener onDataLoadedListener) {
        this.onDataLoadedListener = onDataLoadedListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground, so the cookies are available to both
        // requests.
        loginSettings = new LoginSettings(Application.getApp());
    }

    @Override
    protected Void doInBackground(String... strings) {
        try {
            String format = "html";

            // Arguments are 0 IMEI, 1 start date, 2 end date, 3 report kind and 4 range mode. Any
            // mode other than "custom" appends a midnight time, so a date-only start becomes
            // "<date> 00:00:00". With fewer than five arguments an exception is thrown and caught
            // by the generic catch, which leaves both result fields null.
            if (!strings[4].equals("custom")){
                strings[1] = strings[1] + " 00:00:00";
                strings[2] = strings[2] + " 00:00:00";
            }
            String dataItem = null;
            // "engine_hours" maps to engine_work and "fuel_consumption" to fuel_consumption. Every
            // other kind, including unknown ones, falls back to route_length.
            if (strings[3].equals("engine_hours")){
                dataItem = "engine_work";
            }else {
                dataItem = "route_length";
            }
            if (strings[3].equals("fuel_consumption")){
                dataItem = "fuel_consumption";
            }


            Document document = Jsoup.connect(AppConfig.BASE_URL + "/func/fn_reports.gen.php")
                    .data("cmd", "report")
                    .data("data_items", dataItem)
                    .data("dtf", strings[1])
                    .data("dtt", strings[2])
                    .data("format", format)
                    .data("imei", strings[0])
                    .data("name", "")
                    .data("sensor_names", "")
                    .data("show_addresses", "false")
                    .data("show_coordinates", "true")
                    .data("speed_limit", "")
                    .data("stop_duration", "300")
                    .data("type", "general")
                    .data("zone_ids","")
                    .data("zones_addresses", "false")
                    .ignoreContentType(true)
                    .cookies(loginSettings.getCookie_var())
                    .maxBodySize(0)
                    .timeout(600000)
                    .post();

            // The first reply's text goes back to the server as the save-as content, and the HTML
            // this second call returns is what gets parsed.
            document = Jsoup.connect(AppConfig.BASE_URL + "/func/fn_saveas.php?format=" + format)
                    .data("filename", "report")
                    .data("content", document.text())
                    .cookies(loginSettings.getCookie_var())
                    .ignoreContentType(true)
                    .maxBodySize(1024*1024*10)
                    .timeout(10000)
                    .post();


            // Takes the second cell of the sixth child of body. If the layout differs, select
            // returns an empty string, which onPostExecute reports as "No Data".
            total_km = document.select("body > table:nth-child(6) > tbody > tr > td:nth-child(2)").text();


        }catch (HttpStatusException e){
            e.printStackTrace();
            errorString = "Failed to connect to Server.";
        }
        catch (IOException e){
            e.printStackTrace();
            errorString = "No Internet Connection.";
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // An empty result still counts as success ("No Data"). Only a null result with a message
        // is reported as an error.
        if (total_km !=null){
            if (total_km.equals("")){
                onDataLoadedListener.onSuccess("No Data");
            }else {
                onDataLoadedListener.onSuccess(total_km);
            }
        }else if (errorString !=null){
            onDataLoadedListener.onError(errorString);
        }else {
            onDataLoadedListener.onSuccess("Data Loading Failed");
        }
    }
}
