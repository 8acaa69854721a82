/*
 * Generates a report on the server in a chosen format and saves the returned bytes to a
 * timestamped file in the app's external downloads folder. It reports the File, or an error, to
 * OnReportGeneratedListener. The constructor fixes the format and stop duration and reads the
 * login settings. onPreExecute prepares the folder, and doInBackground runs the report and save-as
 * requests and writes the file. The filename field carries the path to onPostExecute.
 */
package com.zalderex.track.asyncktask;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.zalderex.track.Application;
import com.zalderex.track.R;
import com.zalderex.track.callbacks.OnReportGeneratedListener;
import com.zalderex.track.helpers.AppConfig;
import com.zalderex.track.sharedPrefs.LoginSettings;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ReportsAsync extends AsyncTask<String, Void, File> {
    private static final String TAG = "ReportsAsync";

    private final String format;
    private OnReportGeneratedListener listener;
    private LoginSettings loginSettings;
    private File direct;
    private String filename;
    private String duration;


    public ReportsAsync(String format, String duration, OnReportGeneratedListener listener) {
        this.format = format;
        this.duration = duration;
        this.listener = listener;
        loginSettings = new LoginSettings(Application.getApp());
    }

    @Override
    protected void onPreExecute() {
        Log.i(TAG, "onPreExecute: " + duration);
        // The folder is the app-specific Downloads directory plus a subfolder named after the
        // app_name string resource.
        direct = new File(Application.getApp().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + Application.getApp().getString(R.string.app_name));

        // mkdir creates only the last path level, and its result is not checked. A missing folder
        // shows up later as an IOException when the file is created.
        if (!direct.exists()) {
            direct.mkdir();
        }
    }

    @Override
    protected File doInBackground(String... strings) {
        File file = null;
        try {
            // Arguments are 0 data items, 1 start, 2 end, 3 IMEI, 4 sensor names, 5 show
            // addresses, 6 show coordinates, 7 report type and 8 zones addresses, so all nine must
            // be supplied.
            Document document = Jsoup.connect(AppConfig.BASE_URL + "/func/fn_reports.gen.php")
                    .data("cmd", "report")
                    .data("data_items", strings[0])
                    .data("dtf", strings[1])
                    .data("dtt", strings[2])
                    .data("format", format)
                    .data("imei", strings[3])
                    .data("name", "")
                    .data("sensor_names", strings[4])
                    .data("show_addresses", strings[5])
                    .data("show_coordinates", strings[6])
                    .data("speed_limit", "")
                    .data("stop_duration", duration)
                    .data("type", strings[7])
                    .data("zone_ids","")
                    .data("zones_addresses", strings[8])
                    .maxBodySize(1024*1024*10)
                    .timeout(60 * 60 * 1000)
                    .ignoreHttpErrors(true)
                    .ignoreContentType(true)
                    .cookies(loginSettings.getCookie_var()).post();

            // execute is used instead of post so the raw body bytes are kept for non-HTML formats.
            // Each request gets a 60*60*1000 = 3,600,000 ms (one hour) timeout and a 1024*1024*10
            // = 10,485,760 byte body cap.
            Connection.Response reportResponse = Jsoup.connect(AppConfig.BASE_URL + "/func/fn_saveas.php?format=" + format)
                    .data("filename", "report")
                    .data("content", document.text())
                    .maxBodySize(1024*1024*10)
                    .timeout(60 * 60 * 1000)
                    .cookies(loginSettings.getCookie_var())
                    .ignoreContentType(true)
                    .method(Connection.Method.POST).execute();

            DateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
            Date date = new Date();
            // For type "general" and format "pdf" the name is
            // gps_report_general_yyyy_MM_dd_HH_mm_ss.pdf. Locale.US keeps the digits ASCII, and
            // second-level resolution means two reports of the same type in the same second share
            // a name.
            filename = direct.toString() + "/" + "gps_report_" + strings[7] + "_" + dateFormat.format(date) + "." + format;

            file = new File( filename);
            // If the file already exists, createNewFile returns false, and the stream below
            // overwrites it.
            file.createNewFile();


            // try-with-resources closes the stream even when writing fails. The IOException then
            // reaches the outer catch, which returns null.
            try (BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file))) {
                outputStream.write(reportResponse.bodyAsBytes());
                outputStream.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    @Override
    protected void onPostExecute(File file) {
        // A null file means an IOException occurred somewhere in doInBackground.
        if (file == null){
            listener.onError();
        }else {
            listener.onSuccess(file, filename);
        }
    }
}
