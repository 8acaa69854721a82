/*
 * Requests the first page of the task list from fn_tasks.php with the saved login cookies and
 * hands its "rows" array to OnTaskLoaded.showTasks.
 */
package com.zalderex.track.asyncktask;

import android.os.AsyncTask;

import com.zalderex.track.Application;
import com.zalderex.track.helpers.AppConfig;
import com.zalderex.track.mvp.task.OnTaskLoaded;
import com.zalderex.track.sharedPrefs.LoginSettings;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class FetchTasks extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "FetchTasks";
    private OnTaskLoaded onTaskLoaded;
    private JSONArray jsonArray = new JSONArray();

    public FetchTasks(OnTaskLoaded onTaskLoaded) {
        this.onTaskLoaded = onTaskLoaded;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            Map<String, String> loginCookies = new LoginSettings(Application.getApp()).getCookie_var();

            // This GET carries a fixed query in the URL: 50 rows of page 1, sorted by dt_task
            // descending.
            Document document = Jsoup.connect(AppConfig.BASE_URL + "/func/fn_tasks.php?cmd=load_task_list&_search=false&nd=1562996800625&rows=50&page=1&sidx=dt_task&sord=desc")
                    .cookies(loginCookies) // cookies key value
                    .ignoreContentType(true)
                    .get();

            JSONObject jsonObject = new JSONObject(document.text());

            // A missing or non-array "rows" makes optJSONArray return null, which is swapped for
            // an empty array so that showTasks never receives null.
            jsonArray = jsonObject.optJSONArray("rows");

            if (jsonArray == null) {
                jsonArray = new JSONArray();
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        // Failures in the cookie lookup, the request or the JSON parse all return false, and then
        // no callback runs, so the view is left as it was.
        if (aBoolean) {
            onTaskLoaded.showTasks(jsonArray);
        }
    }
}
