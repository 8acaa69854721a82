/*
 * Fetches a logic-sensor report for one device and date range and returns its table text as a
 * semicolon-separated string through OnDataLoadedListener. It first posts the report request, then
 * sends that reply's text to the save-as endpoint and parses the returned HTML. reportText and
 * errorString carry the outcome from the background step to onPostExecute.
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

public class NewDataAsync extends AsyncTask<String, Void, Void> {
    private static final String TAG = "NewDataAsync";
    String errorString;
    private OnDataLoadedListener onDataLoadedListener;
    private String reportText;
    private LoginSettings loginSettings;

    public NewDataAsync(OnDataLoadedListener onDataLoadedListener) {
        this.onDataLoadedListener = onDataLoadedListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Loaded on the UI thread before doInBackground, so the cookies are ready for both posts.
        loginSettings = new LoginSettings(Application.getApp());
    }

    @Override
    protected Void doInBackground(String... strings) {
        try {
            String format = "html";

            // Arguments are 0 IMEI, 1 start, 2 end, 3 data item, 4 range mode and 5 sensor names,
            // so six are required, and fewer throws into the generic catch. Any mode other than
            // "custom" appends " 00:00:00" to both dates.
            if (!strings[4].equals("custom")){
                strings[1] = strings[1] + " 00:00:00";
                strings[2] = strings[2] + " 00:00:00";
            }

            Document document = Jsoup.connect(AppConfig.BASE_URL + "/func/fn_reports.gen.php")
                    .data("cmd", "report")
                    .data("data_items", strings[3])
                    .data("dtf", strings[1])
                    .data("dtt", strings[2])
                    .data("format", format)
                    .data("imei", strings[0])
                    .data("name", "")
                    .data("sensor_names", strings[5])
                    .data("show_addresses", "false")
                    .data("show_coordinates", "true")
                    .data("speed_limit", "")
                    .data("stop_duration", "300")
                    .data("type", "logic_sensors")
                    .data("zone_ids","")
                    .data("zones_addresses", "false")
                    .ignoreContentType(true)
                    .cookies(loginSettings.getCookie_var())
                    .maxBodySize(0)
                    .timeout(600000)
                    .post();

            // The save-as call receives the first reply's text as its content, and its own reply
            // is the HTML that gets read.
            document = Jsoup.connect(AppConfig.BASE_URL + "/func/fn_saveas.php?format=" + format)
                    .data("filename", "report")
                    .data("content", document.text())
                    .cookies(loginSettings.getCookie_var())
                    .ignoreContentType(true)
                    .maxBodySize(1024*1024*10)
                    .timeout(10000)
                    .post();


                // Collects the text of every element with class report, which jsoup joins with
                // spaces.
                reportText = document.select("table.report").text();

                // Only "activation_time" removes the activation label. Every other data item
                // removes "Deactivation time " instead, and replace strips every occurrence, not
                // just the first.
                if (strings[3].equals("activation_time")){
                    reportText = reportText.replace("Activation time ", "");
                }else {
                    reportText = reportText.replace("Deactivation time ", "");
                }

                // Every space becomes a semicolon, including spaces inside a value. For example,
                // "10:00 12:00" becomes "10:00;12:00", and a date and time joined by a space end
                // up as two fields.
                reportText = reportText.replace(" ", ";");



        }catch (HttpStatusException e){
            e.printStackTrace();
            errorString = "Failed to connect to Server.";
        }
        catch (IOException e){
            e.printStackTrace();
            errorString = "No Internet Connection.";
        }catch (Exception e){
            // Other exceptions leave both fields null, which onPostExecute reports as "Data
            // Loading Failed".
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // An empty table text is reported as success with "No Data" rather than as an error.
        if (reportText !=null){
            if (reportText.equals("")){
                onDataLoadedListener.onSuccess("No Data");
            }else {
                onDataLoadedListener.onSuccess(reportText);
            }
        }else if (errorString !=null){
            onDataLoadedListener.onError(errorString);
        }else {
            onDataLoadedListener.onSuccess("Data Loading Failed");
        }
    }
}
