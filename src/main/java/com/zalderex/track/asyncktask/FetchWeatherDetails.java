/*
 * Gets the current weather for a latitude and longitude from the configured weather API in metric
 * units. It then downloads the icon named in the first "weather" entry and decodes it into a
 * Bitmap. Both results wait in fields until onPostExecute, which passes the temperature from
 * "main" and the bitmap to OnWeatherFetched.
 */
package com.zalderex.track.asyncktask;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.zalderex.track.callbacks.OnWeatherFetched;
import com.zalderex.track.helpers.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class FetchWeatherDetails extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "FetchWeatherDetails";
    private final String lat, lng;
    private final OnWeatherFetched onWeatherFetched;

    private Bitmap bitmap;
    private JSONObject responseJsonObject = new JSONObject();

    public FetchWeatherDetails(String lat, String lng, OnWeatherFetched onWeatherFetched) {
        this.lat = lat;
        this.lng = lng;
        this.onWeatherFetched = onWeatherFetched;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            Document document = Jsoup.connect(AppConfig.WEATHER_API_URL + "?lat=" +
                    lat + "&lon=" + lng + "&units=metric&appid=YOUR_OPENWEATHERMAP_APP_ID")
                    .ignoreContentType(true)
                    .get();

            responseJsonObject = new JSONObject(document.text());

            // optString yields "" when "cod" is absent and turns a numeric 200 into "200", so
            // either form of success passes and any other value returns false.
            if (!responseJsonObject.optString("cod").equals("200")) {
                return false;
            }

            String icon = responseJsonObject.optJSONArray("weather")
                    .optJSONObject(0)
                    .optString("icon");

            String iconUrl = "http://openweathermap.org/img/w/" + icon + ".png";
            byte[] imageBytes = new byte[0];

            // A failed icon download is caught here and leaves imageBytes empty, so the weather
            // result is still returned as a success.
            try (InputStream inputStream = (InputStream) new URL(iconUrl).getContent()) {

                int bytesRead = -1;

                byte[] chunk = new byte[8192]; // Or whatever size you want to read in at a time.

                ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                // Only bytesRead bytes of each 8192-byte chunk are written, so a short last read
                // adds no stale bytes.
                while ((bytesRead = inputStream.read(chunk)) != -1) {
                    buffer.write(chunk, 0, bytesRead);
                }

                imageBytes = buffer.toByteArray();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Decode byte[] into bitmap.
            bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

            // bitmap may be null at this point, because BitmapFactory returns null for empty or
            // undecodable bytes, and setIcon then receives null.
            return true;
        } catch (IOException e) {
            e.printStackTrace();

            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        try {

            if (aBoolean) {
                // If "main" is missing, optJSONObject returns null and the catch below absorbs the
                // exception, so neither setter runs.
                String temp = responseJsonObject.optJSONObject("main").optString("temp");

                onWeatherFetched.setTemp(temp);
                onWeatherFetched.setIcon(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
