/*
 * Posts a latitude and longitude to the server with the stored session cookies and passes the
 * response text, as the address, to the listener on the main thread. If there is no connection or
 * the request fails, the listener gets the default text instead.
 */
package com.zalderex.track.asyncktask;

import android.os.AsyncTask;

import com.zalderex.track.Application;
import com.zalderex.track.callbacks.OnDataLoadedListener;
import com.zalderex.track.helpers.AppConfig;
import com.zalderex.track.receivers.ConnectivityReceiver;
import com.zalderex.track.sharedPrefs.LoginSettings;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class FetchAddress extends AsyncTask<Void, Void, String> {

    private static final String TAG = "FetchAddress";
    private LoginSettings loginSettings;
    /**
     * Keeps "Not Available" when offline or when the request fails, so the listener always
     * receives a string.
     */
    private String addressString = "Not Available";
    private OnDataLoadedListener loadedListener;
    private final String lat;
    private final String lng;

    public FetchAddress(String lat, String lng, OnDataLoadedListener loadedListener) {
        this.loginSettings = new LoginSettings(Application.getApp());
        this.loadedListener = loadedListener;
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    protected String doInBackground(Void... voids) {

        try {
            // Without connectivity no request is made and the default text is kept.
            if (ConnectivityReceiver.isConnected()) {
                Document addressDocument = Jsoup.connect(AppConfig.BASE_URL + "/tools/gc_post.php")
                        .cookies(loginSettings.getCookie_var())
                        .data("cmd", "latlng")
                        .data("lat", lat)
                        .data("lng", lng)
                        .ignoreContentType(true)
                        .post();
                // Double quotes are removed, so a response of "Main Street" in quotes becomes Main
                // Street.
                addressString = addressDocument.text().replace("\"", "");
                return addressString;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return addressString;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Passes the field rather than s; both hold the same text at this point.
        loadedListener.onSuccess(addressString);
    }
}
