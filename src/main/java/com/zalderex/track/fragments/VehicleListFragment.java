/*
 * Shows the tracked vehicles as a list grouped by status and keeps it in step with stored data.
 * The imei list comes from the "imei" entry of the fn_settings prefs, and each vehicle's settings
 * and object data come from fn_settings and fn_objects keyed by imei. updateUI rebuilds the
 * adapter from them. imeiArray is what is on screen and allImeiArray is the full list. A search
 * swaps imeiArray for a filtered array and closing it restores the full one. A FN_OBJECT_FETCHED
 * broadcast redraws, keeping the filter while a search is on. Loading goes through
 * fetchForFirstTime, which also saves the vehicle names in list order.
 */
package com.zalderex.track.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.zalderex.track.R;
import com.zalderex.track.activities.MainActivity;
import com.zalderex.track.adapters.DevicesAdapter;
import com.zalderex.track.model.FnSettingsModel;
import com.zalderex.track.receivers.ConnectivityReceiver;
import com.zalderex.track.sharedPrefs.MainPrefs;
import com.zalderex.track.sharedPrefs.SettingsPrefs;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleListFragment extends Fragment {

    private static final String TAG = "VehicleListFragment";

    private Context context;

    private RecyclerView recyclerView;
    /**
     * Opened once in onCreate. getData results are compared with the empty string to detect a
     * missing entry.
     */
    private MainPrefs fn_settingsMainPrefs, fn_objectsMainPrefs;
    private AsyncTask<Void, Void, Boolean> searchAsync;
    /**
     * Per-imei maps handed to DevicesAdapter. Object data is rebuilt on each updateUI, while
     * settings entries are only added or replaced by onResume and fetchForFirstTime.
     */
    private JSONObject fnObjectFullJsonObject, fnSettingsFullJsonObject;
    /**
     * After a load both names point to the same array. Only a search gives imeiArray a separate
     * filtered array.
     */
    JSONArray imeiArray = new JSONArray(), allImeiArray = new JSONArray();
    SwipeRefreshLayout refreshLayout;
    /**
     * Decides whether a successful broadcast does a full load or just a redraw. fetchForFirstTime
     * flips it on each successful run.
     */
    boolean isFirstTime = true;
    private ProgressBar progressBar;

    /**
     * True from the first query change until the search view closes. While set, broadcasts keep
     * the filtered imeiArray.
     */
    private boolean isSearching = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = getContext();

        fn_settingsMainPrefs = new MainPrefs(context, "fn_settings");
        fn_objectsMainPrefs = new MainPrefs(context, "fn_objects");

        fnObjectFullJsonObject = new JSONObject();
        fnSettingsFullJsonObject = new JSONObject();

        // The receiver is registered in onCreate, so it can fire before onCreateView has built the
        // views. updateUI and the refresh stop guard against that. onDestroy unregisters it.
        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver,
                new IntentFilter("FN_OBJECT_FETCHED"));


    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        ((MainActivity) Objects.requireNonNull(getActivity())).toolbar.findViewById(R.id.extraSpaceView).setVisibility(View.GONE);

        MenuItem search = menu.findItem(R.id.app_bar_search);

        search.setVisible(true);

        SearchView searchView = (SearchView) search.getActionView();

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // The full list is restored and drawn before the search flag is cleared.
                imeiArray = allImeiArray;
                updateUI();
                isSearching = false;
                return false;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            @SuppressLint("StaticFieldLeak")
            public boolean onQueryTextChange(final String query) {
                isSearching = true;
                // cancel the old one.
                if (searchAsync != null && searchAsync.getStatus() == AsyncTask.Status.RUNNING) {
                    searchAsync.cancel(true);
                }

                // execute a new search call.
                searchAsync = new AsyncTask<Void, Void, Boolean>() {
                    // Filled in the background and shown only by the task that is not cancelled.
                    private final JSONArray found = new JSONArray();

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected Boolean doInBackground(Void... params) {
                        try {

                            // An imei matches if the query is a substring of it, or of the
                            // vehicle's name compared in lower case. For example, query "cab"
                            // keeps a vehicle named "Cab 12". An empty query matches every
                            // vehicle.
                            for (int i = 0; i < allImeiArray.length(); i++) {
                                String imeiString = allImeiArray.getString(i);

                                String name = new FnSettingsModel(fn_settingsMainPrefs.getData(imeiString)).getName();

                                if (imeiString.contains(query) ||
                                        name.toLowerCase().contains(query.toLowerCase())) {
                                    found.put(allImeiArray.get(i));
                                }
                            }
                            return true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Reached on a JSONException. onPostExecute only applies a true result, so
                        // the list is left unchanged.
                        return false;
                    }

                    @Override
                    protected void onPostExecute(Boolean aBoolean) {
                        super.onPostExecute(aBoolean);
                        if (aBoolean) {
                            imeiArray = found;
                            updateUI();
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context cntxt, Intent intent) {
            // Extract data included in the Intent
            boolean isSuccess = intent.getBooleanExtra("isSuccess", false);

            if (isSuccess) {

                // While searching, the filtered list is kept and only redrawn with the fresh
                // object data.
                if (!isSearching)
                    imeiArray = allImeiArray;

                // A broadcast before the first successful load runs the full load instead of a
                // plain redraw.
                if (isFirstTime)
                    fetchForFirstTime();
                else
                    updateUI();
            } else if (refreshLayout != null) {
                // Stopping swipe refresh
                refreshLayout.setRefreshing(false);
            }

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, using the context saved then.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-reads the imei list on every resume. This replaces any filtered imeiArray with the
        // full list, while isSearching keeps its value.
        String imeiString = fn_settingsMainPrefs.getData("imei");

        if (!imeiString.equals("")) {
            try {
                imeiArray = new JSONArray(imeiString);
                allImeiArray = imeiArray;

                for (int i = 0; i < imeiArray.length(); i++) {
                    String settingsString = fn_settingsMainPrefs.getData(imeiArray.getString(i));

                    if (!settingsString.equals("")) {
                        // Each settings string is parsed as a JSON array. An empty entry is
                        // skipped, leaving that vehicle with no settings in the map.
                        fnSettingsFullJsonObject.put(imeiArray.getString(i), new JSONArray(settingsString));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        updateUI();

        // Enabling the menu leads to onPrepareOptionsMenu, which sets up the search view.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_vehicle_list, container, false);

        recyclerView = view.findViewById(R.id.devices_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        progressBar = view.findViewById(R.id.vehicle_list_progress_bar);

        refreshLayout = view.findViewById(R.id.swiperefresh);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh reloads from prefs only when connected. Offline, the spinner stops at
                // once and a snackbar is shown.
                if (ConnectivityReceiver.isConnected())
                    fetchForFirstTime();
                else {
                    refreshLayout.setRefreshing(false);
                    Snackbar.make(view, "No internet", Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        // When offline at creation nothing loads here, and the list fills from onResume or a later
        // broadcast instead.
        if (ConnectivityReceiver.isConnected())
            fetchForFirstTime();

        return view;
    }

    void fetchForFirstTime() {

        String imeiString = fn_settingsMainPrefs.getData("imei");

        try {
            if (!imeiString.equals("")) {

                imeiArray = new JSONArray(imeiString);
                allImeiArray = imeiArray;

                JSONArray namesArray = new JSONArray();

                for (int i = 0; i < imeiArray.length(); i++) {

                    // Settings are read twice per imei, once for the name and once to store the
                    // parsed array.
                    FnSettingsModel model = new FnSettingsModel(fn_settingsMainPrefs.getData(imeiArray.getString(i)));

                    namesArray.put(model.getName());

                    String settingsString = fn_settingsMainPrefs.getData(imeiArray.getString(i));

                    if (!settingsString.equals("")) {
                        fnSettingsFullJsonObject.put(imeiArray.getString(i), new JSONArray(settingsString));
                    }
                }

                // Names are put in the same loop as the imeis, so index i in both lists refers to
                // the same vehicle.
                new SettingsPrefs(context).setDATA(namesArray.toString());
                updateUI();
                // Toggles rather than clears. Starting from true, the first successful load leaves
                // it false, and a further call such as a swipe refresh makes it true again.
                isFirstTime = !isFirstTime;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void updateUI() {

        if (refreshLayout == null)
            return;

        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }

        // With an empty list the whole list area is hidden, and the progress bar is left as it is.
        if (imeiArray.length() >= 1) {

            // Rebuilt each time so it holds object data only for the imeis in the current list.
            fnObjectFullJsonObject = new JSONObject();

            JSONArray movingArray = new JSONArray(),
                    stoppedArray = new JSONArray(),
                    idleArray = new JSONArray(),
                    notConnectedArray = new JSONArray(),
                    offlineArray = new JSONArray();

            JSONArray orderedArray = new JSONArray();

            try {
                for (int i = 0; i < imeiArray.length(); i++) {

                    String fnObjectString = fn_objectsMainPrefs.getData(imeiArray.getString(i));

                    if (!fnObjectString.equals("")) {
                        fnObjectFullJsonObject.put(imeiArray.getString(i),
                                new JSONObject(fnObjectString));
                    }
                }

                // Groups vehicles by their st code. A vehicle with no stored object data, or with
                // an st other than m, s, i, off or false, is not shown.
                for (int i = 0; i < imeiArray.length(); i++) {

                    String fnObjectString = fn_objectsMainPrefs.getData(imeiArray.getString(i));


                    if (!fnObjectString.equals("")) {

                        JSONObject fnObjectJsonObject = new JSONObject(fnObjectString);

                        switch (fnObjectJsonObject.getString("st")) {
                            case "m":
                                movingArray.put(imeiArray.get(i));
                                break;
                            case "s":
                                stoppedArray.put(imeiArray.get(i));
                                break;
                            case "i":
                                idleArray.put(imeiArray.get(i));
                                break;
                            case "off":
                                offlineArray.put(imeiArray.get(i));
                                break;
                            case "false":
                                notConnectedArray.put(imeiArray.get(i));
                                break;
                        }
                    }
                }


                // Joins the groups in the order moving, idle, stopped, offline, not connected,
                // keeping list order within each group. For example, A with st "s", B with "m" and
                // C with "off" come out as B, A, C.
                for (int i = 0; i < movingArray.length(); i++) {
                    orderedArray.put(movingArray.get(i));
                }

                for (int i = 0; i < idleArray.length(); i++) {
                    orderedArray.put(idleArray.get(i));
                }

                for (int i = 0; i < stoppedArray.length(); i++) {
                    orderedArray.put(stoppedArray.get(i));
                }

                for (int i = 0; i < offlineArray.length(); i++) {
                    orderedArray.put(offlineArray.get(i));
                }

                for (int i = 0; i < notConnectedArray.length(); i++) {
                    orderedArray.put(notConnectedArray.get(i));
                }

            } catch (JSONException e) {
                // Errors can only arise in the two reading loops, before orderedArray is filled,
                // so the adapter below is then set with no rows.
                e.printStackTrace();
            }

            // Saves the scroll position before the new adapter goes in and restores it after, so a
            // redraw does not jump back to the top.
            Parcelable recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
            recyclerView.setAdapter(new DevicesAdapter(context, orderedArray,
                    fnObjectFullJsonObject, fnSettingsFullJsonObject));
            recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);

            progressBar.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);

        } else {
            refreshLayout.setVisibility(View.GONE);
        }
    }

}
