/*
 * Loads the billing plan purchase list and scrapes each row into a JSON object. It caches the
 * resulting array in MainPrefs under file "payment", key "pay_info", and returns it as a JSON
 * string through OnDataLoadedListener. errorString is the only failure signal passed to
 * onPostExecute.
 */
package com.zalderex.track.asyncktask;

import android.os.AsyncTask;

import com.zalderex.track.Application;
import com.zalderex.track.callbacks.OnDataLoadedListener;
import com.zalderex.track.helpers.AppConfig;
import com.zalderex.track.sharedPrefs.LoginSettings;
import com.zalderex.track.sharedPrefs.MainPrefs;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class PaymentAsync extends AsyncTask<Void, Void, Void> {
    private OnDataLoadedListener loadedListener;
    private String errorString;
    private LoginSettings loginSettings;
    private JSONArray jsonArray = new JSONArray();
    public PaymentAsync(OnDataLoadedListener loadedListener) {
        this.loadedListener = loadedListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loginSettings = new LoginSettings(Application.getApp());
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // With ignoreHttpErrors, a reply with an error status is parsed like a normal page
            // instead of being thrown.
            Document document = Jsoup.connect(AppConfig.BASE_URL + "/func/fn_billing.php")
                    .data("cmd", "load_billing_plan_purchase_list")
                    .cookies(loginSettings.getCookie_var())
                    .ignoreHttpErrors(true)
                    .ignoreContentType(true)
                    .post();

            int size = document.body().childNodes().size();
            // The upper bound is the number of body child nodes, which counts text nodes as well
            // as elements. Rows are addressed by nth-child position from 2 upward. Columns 2 to 5
            // give name, num, period and amt, and the first anchor in column 6 gives the href.
            for (int i = 2 ; i<=size ; i++){
                String name = document.body().select("div:nth-child(" + i + ") > div.row2 > div:nth-child(2)").text();
                String amt = document.body().select("div:nth-child(" + i + ") > div.row2 > div:nth-child(5)").text();
                String period = document.body().select("div:nth-child(" + i + ") > div.row2 > div:nth-child(4)").text();
                String num = document.body().select("div:nth-child(" + i + ") > div.row2 > div:nth-child(3)").text();
                String url = document.body().select("div:nth-child(" + i + ") > div.row2 > div:nth-child(6) > a").get(0).attr("href");
                jsonArray.put(new JSONObject().put("name" , name).put("amt" , amt).put("period" , period).put("num" , num).put("url" , url));
            }
            // The cache is written only after every row has parsed. A JSONException in any row
            // skips the write.
            new MainPrefs(Application.getApp() , "payment").setData("pay_info" , jsonArray.toString());


        }catch (HttpStatusException e){
            errorString = "Failed to connect to Server";
        } catch (IOException e) {
            errorString = "No Internet Connection";
            e.printStackTrace();
        } catch (JSONException e) {
            errorString = "Failed to parse data";
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // On error the partly filled array is dropped. On success the full array is sent, which is
        // "[]" when no rows were found.
        if (errorString != null){
            loadedListener.onError(errorString);
        }else {
            loadedListener.onSuccess(jsonArray.toString());
        }
    }
}
