/*
 * Loads one device's route history for a time window from fn_history.php and turns it into map and
 * timeline data for an OnHistoryFetchFinished listener. doInBackground posts the window, IMEI and
 * stop duration with the saved login cookies. It then reads the summary strings and the route and
 * stops arrays, collects stop coordinates and builds a tagged, time-sorted history list. The
 * fields carry these results from the background thread to onPostExecute, which picks the success
 * or failure callback.
 */
package com.zalderex.track.asyncktask;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.zalderex.track.Application;
import com.zalderex.track.callbacks.OnHistoryFetchFinished;
import com.zalderex.track.helpers.AppConfig;
import com.zalderex.track.sharedPrefs.LoginSettings;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class FetchHistory extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "FetchHistory";
    private Document document;
    private JSONArray jsonArray_valuesDrives;
    private JSONArray jsonArray_route;
    private JSONArray jsonArray_stops;
    private ArrayList<String> arrayList_history;
    private LinkedList<LatLng> linkedList_stops;
    /**
     * All four strings are posted unchanged as form fields of the same names.
     */
    private String dtf, dtt, imei, min_stop_duration;
    private String route_length, duration, top_speed, avg_speed;
    private OnHistoryFetchFinished historyFetchFinished;

    public FetchHistory(String dtf, String dtt, String imei, String min_stop_duration, OnHistoryFetchFinished historyFetchFinished) {
        this.dtf = dtf;
        this.dtt = dtt;
        this.imei = imei;
        this.min_stop_duration = min_stop_duration;
        this.historyFetchFinished = historyFetchFinished;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // These start empty so that a failure before parsing leaves length 0, and onPostExecute
        // then reports onHistoryNotFetched instead of reading null.
        jsonArray_route = new JSONArray();
        jsonArray_valuesDrives = new JSONArray();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // The POST accepts a body of up to 10 MiB (1048576 × 10 bytes) and waits up to 3600000
            // ms, one hour, for the response.
            document = Jsoup.connect(AppConfig.BASE_URL + "/func/fn_history.php")
                    .data("cmd", "load_route_data")
                    .data("dtf", dtf)
                    .data("dtt", dtt)
                    .data("imei", imei)
                    .data("min_stop_duration", min_stop_duration)
                    .maxBodySize(1048576 * 10).timeout(3600000).ignoreContentType(true)
                    .cookies(new LoginSettings(Application.getApp()).getCookie_var())
                    .post();
            String resp = document.text();

            JSONObject jsonObject = new JSONObject(resp);

            route_length = jsonObject.getString("route_length");
            duration = jsonObject.getString("drives_duration");
            top_speed = jsonObject.getString("top_speed");
            avg_speed = jsonObject.getString("avg_speed");

            jsonArray_route = jsonObject.getJSONArray("route");
            jsonArray_stops = jsonObject.getJSONArray("stops");

            //get first drive values
            jsonArray_valuesDrives = jsonObject.getJSONArray("drives").getJSONArray(0);
            arrayList_history = new ArrayList<>();
            // Each entry is a one-digit tag, a space and its values: 4 holds column 4 of the first
            // drive, 2 a stop, 3 a drive, and 5 is added after sorting. An empty drives array
            // throws just above, so no list is built.
            arrayList_history.add("4 " + jsonArray_valuesDrives.getString(4));

            linkedList_stops = new LinkedList<>();

            for (int i = 0; i < jsonArray_stops.length(); i++) {
                try {
                    // Each stop row supplies latitude and longitude at columns 2 and 3 and history
                    // values at columns 6 and 8. A row that fails is skipped and the loop goes on.
                    jsonArray_valuesDrives = jsonArray_stops.getJSONArray(i);

                    linkedList_stops.add(new LatLng(Double.parseDouble(jsonArray_valuesDrives.getString(2)), Double.parseDouble(jsonArray_valuesDrives.getString(3))));

                    arrayList_history.add("2 " + jsonArray_valuesDrives.getString(6) + " " + jsonArray_valuesDrives.getString(8));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Each drive adds a tag-3 entry from columns 4 and 6, so the first drive shows up
            // twice, as tag 4 and tag 3, with the same timestamp.
            for (int i = 0; i < jsonObject.getJSONArray("drives").length(); i++) {
                try {
                    jsonArray_valuesDrives = jsonObject.getJSONArray("drives").getJSONArray(i);

                    arrayList_history.add("3" + " " + jsonArray_valuesDrives.getString(4) + " " + jsonArray_valuesDrives.getString(6));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //sort stops and trips
            @SuppressLint("SimpleDateFormat") final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Collections.sort is stable, so equal timestamps keep insertion order: the tag-4
            // entry, added first, stays ahead of the first drive's tag-3 entry.
            Collections.sort(arrayList_history, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {

                    try {
                        // substring(2, 21) skips the tag and space and takes the 19 timestamp
                        // characters. A shorter entry throws here and is ordered below.
                        Date date1 = sdf.parse(o1.substring(2, 21));
                        Date date2 = sdf.parse(o2.substring(2, 21));

                        return date1.compareTo(date2);
                    } catch (ParseException | IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                    // If either timestamp is short or fails to parse, the pair is ordered by the
                    // text after the tag, which keeps the order consistent for the sort.
                    return o1.substring(2).compareTo(o2.substring(2));
                }
            });

            //get last drive
            jsonArray_valuesDrives = jsonObject.getJSONArray("drives").getJSONArray(jsonObject.getJSONArray("drives").length() - 1);
            // This is appended after the sort, so the tag-5 entry from column 5 of the last drive
            // (index length - 1) ends the list.
            arrayList_history.add("5 " + jsonArray_valuesDrives.getString(5));

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // A full parse leaves jsonArray_valuesDrives holding the last drive row, and success needs
        // it and the route to be non-empty. The empty arrays from onPreExecute send an early
        // failure to the else branch.
        if (jsonArray_valuesDrives.length() > 0 && jsonArray_route.length() > 0) {
            historyFetchFinished.onHistoryFetchFinished(jsonArray_route, jsonArray_stops, linkedList_stops, arrayList_history, route_length, duration, top_speed, avg_speed);
        } else {
            historyFetchFinished.onHistoryNotFetched();
        }
    }
}
