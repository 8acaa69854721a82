/*
 * Generates a report for one device through fn_reports.gen.php, then posts its text to
 * fn_saveas.php and delivers that second response to OnDataFuelLoaded. The String arguments are
 * positional: IMEI, from time, to time, data items, a range mode and the report type. A failure
 * sets errorString, and onPostExecute checks reportDocument first when it chooses among success,
 * "No Data" and an error message.
 */
package com.zalderex.track.asyncktask;

import android.os.AsyncTask;

import com.zalderex.track.Application;
import com.zalderex.track.callbacks.OnDataFuelLoaded;
import com.zalderex.track.helpers.AppConfig;
import com.zalderex.track.sharedPrefs.LoginSettings;

import java.io.IOException;

import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class FuelDataAsync extends AsyncTask<String, Void, Void> {
    private static final String TAG = "FuelDataAsync";
    private LoginSettings loginSettings;

    String errorString;
    private Document reportDocument;

    private OnDataFuelLoaded onDataLoadedListener;

    public FuelDataAsync(OnDataFuelLoaded onDataLoadedListener) {
        this.onDataLoadedListener = onDataLoadedListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        loginSettings = new LoginSettings(Application.getApp());
    }

    @Override
    protected Void doInBackground(String... arg) {
        try {
            // Unless the mode is "custom", " 00:00:00" is appended to the from and to values, so a
            // date-only value becomes midnight of that day. This rewrites the argument array in
            // place.
            if (!arg[4].equals("custom")) {
                arg[1] += " 00:00:00";
                arg[2] += " 00:00:00";
            }

            // The report is requested as html, with addresses and coordinates shown and a fixed
            // stop_duration of 300. Only its text() is carried into the next request.
            Document document = Jsoup.connect(AppConfig.BASE_URL + "/func/fn_reports.gen.php")
                    .data("cmd", "report")
                    .data("data_items", arg[3])
                    .data("dtf", arg[1])
                    .data("dtt", arg[2])
                    .data("format", "html")
                    .data("imei", arg[0])
                    .data("name", "")
                    .data("sensor_names", "")
                    .data("show_addresses", "true")
                    .data("show_coordinates", "true")
                    .data("speed_limit", "")
                    .data("stop_duration", "300")
                    .data("type", arg[5])
                    .data("zone_ids", "")
                    .data("zones_addresses", "false")
                    .ignoreContentType(true)
                    .cookies(loginSettings.getCookie_var())
                    .maxBodySize(0)//unlimited body size
                    .timeout(600000)//timeout after 10 minutes. if not succeed
                    .post();

            // The first response's text is sent as the content field, and this second response is
            // what the listener receives.
            reportDocument = Jsoup.connect(AppConfig.BASE_URL + "/func/fn_saveas.php?format=html")
                    .data("filename", "report")
                    .data("content", document.text())
                    .cookies(loginSettings.getCookie_var())
                    .ignoreContentType(true)
                    .maxBodySize(1048576 * 10)//max body size of 10 MB
                    .timeout(10000)//timeout after 10 secs. if not succeed
                    .post();

        } catch (HttpStatusException e) {
            // HttpStatusException is a subclass of IOException, so it has to be caught first to
            // get its own message.
            e.printStackTrace();
            errorString = "Failed to connect to Server.";
        } catch (IOException e) {
            e.printStackTrace();
            errorString = "No Internet Connection.";
        } catch (Exception e) {
            // Other failures, such as fewer than six arguments, leave errorString null and end up
            // reported as "Data Loading Failed".
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void avoid) {
        // A non-null reportDocument takes priority over errorString; it is assigned only after
        // both requests succeed.
        if (reportDocument != null) {
            if (reportDocument.text().equals("")) {
                onDataLoadedListener.onError("No Data");
            } else {
                onDataLoadedListener.onSuccess(reportDocument);
            }
        } else if (errorString != null) {
            onDataLoadedListener.onError(errorString);
        } else {
            onDataLoadedListener.onError("Data Loading Failed");
        }
    }
}
