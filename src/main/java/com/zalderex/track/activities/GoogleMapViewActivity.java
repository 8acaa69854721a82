/*
 * Shows tracked objects as markers on a Google map and moves them as fresh data arrives. Once the
 * map is ready, firstTimeFetchFnObjects builds one marker per key in the "imei" list stored in the
 * "fn_objects" preferences. It fits the camera to those markers once and starts a 10-second poll.
 * Each poll runs FetchFnObject, then re-reads the same preferences and animates each moving
 * object's marker to its new first-row position. The markers list is shared by both passes and is
 * indexed like the "imei" array, and onPause stops the poll while onResume restarts it.
 */
package com.zalderex.track.activities;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zalderex.track.R;
import com.zalderex.track.asyncktask.FetchFnObject;
import com.zalderex.track.callbacks.OnDataLoadedListener;
import com.zalderex.track.fragments.VehicleBottomSheetFragment;
import com.zalderex.track.helpers.Helper;
import com.zalderex.track.helpers.LatLngInterpolator;
import com.zalderex.track.model.FnSettingsModel;
import com.zalderex.track.sharedPrefs.MainPrefs;
import com.zalderex.track.sharedPrefs.SettingsPrefs;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleMapViewActivity extends AppCompatActivity {
    /**
     * Index i matches entry i of the stored "imei" array; null marks an object that got no marker,
     * so later indices stay aligned.
     */
    private ArrayList<Marker> markers = new ArrayList<Marker>();
    private static final String TAG = "GoogleMapViewActivity";
    private MainPrefs mainPrefs, fnObjectsPrefs, fnSettingsPrefs;
    private GoogleMap mMap;
    private FloatingActionButton floatingActionButton_maps;
    private Context context;
    /**
     * handler runs the poll and is only created in onCreate; animHandler, built with the activity
     * on the main thread, drives the marker animation frames.
     */
    private Handler handler, animHandler = new Handler();
    private Runnable mapFragRunnable, animRunnable;
    private boolean isFuel = false;
    /**
     * True until the first build pass finishes, so the camera fit to all markers happens only
     * once.
     */
    private boolean isFirstTime = true;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        /** initialize SharedPreferences */
        mainPrefs = new MainPrefs(context, "main_pref");
        // Both stores are keyed per object by the strings in the "imei" array: fn_objects holds
        // the object data and fn_settings the settings JSON read into FnSettingsModel.
        fnObjectsPrefs = new MainPrefs(context, "fn_objects");
        fnSettingsPrefs = new MainPrefs(context, "fn_settings");
        /** handler for updating map every 10 secs */
        handler = new Handler();
        // Polls every 10 seconds by reposting itself. It runs until onPause removes it, and
        // onResume posts it again once the map is there.
        mapFragRunnable = new Runnable() {
            @Override
            public void run() {
                fetchFnObjects();
                handler.postDelayed(this, 10 * 1000);
            }
        };
        setContentView(R.layout.activity_google_map_view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        floatingActionButton_maps = findViewById(R.id.fab_maps);
        /** load map fragment and find the whole view of map */
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map1);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // mMap stays null until this asynchronous callback runs, and the poll is first
                // scheduled from here through firstTimeFetchFnObjects.
                mMap = googleMap;
                /** load objects from shared prefs and prepare map and bottom fragment */
                firstTimeFetchFnObjects();
                mMap.getUiSettings().setMapToolbarEnabled(false);
                /** create object of dialogBottom fragment for Map */
                final VehicleBottomSheetFragment bottomSheetFragment = new VehicleBottomSheetFragment();
                /** listener for marker click which shows dialog when you click a marker */
                mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(final Marker marker) {
                        String s = marker.getSnippet();
                        // The snippet built in firstTimeFetchFnObjects joins six fields with "\n",
                        // which is the line separator on Android; arr[4] is the settings name,
                        // arr[5] the object's key and arr[1] the integer from data field 6.
                        String[] arr = s.split(System.getProperty("line.separator"));
                        if (!bottomSheetFragment.isAdded()) {
                            new Helper().showBottomSheetDialogFragment(arr[4], String.valueOf(marker.getPosition().latitude),
                                    String.valueOf(marker.getPosition().longitude), arr[5], arr[1], "0",
                                    bottomSheetFragment, context);
                        }
                        // Returning true consumes the click, so the map's default info window and
                        // camera move do not happen.
                        return true;
                    }
                });
            }
        });
        /** click listener for the map popup fab button */
        floatingActionButton_maps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mMap is passed as is, so it is still null if the button is tapped before
                // onMapReady has run.
                Helper.makePopupMap(context, floatingActionButton_maps, mMap, new OnDataLoadedListener() {
                    @Override
                    public void onSuccess(String result) {

                    }

                    @Override
                    public void onError(String error) {

                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the map isn't ready yet and firstTimeFetchFnObjects starts the poll
        // instead; removing before posting keeps a resume from queuing a second copy of the
        // runnable.
        if (mMap != null) {
            handler.removeCallbacks(mapFragRunnable);
            handler.postDelayed(mapFragRunnable, 10 * 1000);
        }
    }

    /**
     * Starts a FetchFnObject task and, on any result but "stop", re-reads the stored objects and
     * moves their markers; errors are ignored. Only objects whose "st" is "m" are animated, so the
     * others keep their marker where it is.
     */
    void fetchFnObjects() {
        new FetchFnObject(new OnDataLoadedListener() {
            @Override
            public void onSuccess(String result) {
                if (result.equals("stop")) {
                } else {
                    if (mMap != null) {
                        String objs = fnObjectsPrefs.getData("imei");
                        if (!objs.equals("")) {
                            try {
                                JSONArray jsonArray = new JSONArray(objs);
                                // The loop runs over markers.size(), relying on the list having
                                // one slot per "imei" entry from the first pass, so objects added
                                // to the stored list later get no marker.
                                for (int i = 0; i < markers.size(); i++) {
                                    JSONObject jObj = new JSONObject(fnObjectsPrefs.getData(jsonArray.getString(i)));
                                    JSONArray jdata = jObj.getJSONArray("d");
                                    if (jdata.length() > 0) {
                                        JSONArray firstRow = jdata.getJSONArray(0);
                                        if (firstRow.length() != 0) {
                                            // Fields 2 and 3 of the first data row are parsed as
                                            // latitude and longitude, as in the first pass.
                                            LatLng newPos = new LatLng(Double.parseDouble(firstRow.getString(2)),
                                                    Double.parseDouble(firstRow.getString(3)));
                                            // objects without data on first load have no marker
                                            if (jObj.getString("st").equals("m") && markers.get(i) != null) {
                                                // The animation starts from wherever the marker
                                                // currently is, not from the previously stored
                                                // position.
                                                animateMarkerToGB(markers.get(i), newPos,
                                                        new LatLngInterpolator.Linear());
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }

            @Override
            public void onError(String error) {

            }
        }).execute();
    }

    /**
     * Rebuilds the markers from stored data, fits the camera on the first pass and then schedules
     * the poll, even after a caught JSON or bounds error. A failure on one object is caught inside
     * the loop so the rest still load. If the "imei" list is empty and "is_logged_in" is "false",
     * it returns without scheduling the poll.
     */
    void firstTimeFetchFnObjects() {
        /** find bounds of all markers so we can show all on map */
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        try {
            if (mMap != null) {
                String objs = fnObjectsPrefs.getData("imei");
                if (!objs.equals("")) {
                    JSONArray jsonArray = new JSONArray(objs);
                    int length = jsonArray.length();
                    // Clearing removes any markers already drawn on the map; the markers list
                    // itself is not cleared here.
                    mMap.clear();
                    /** load all available objects one by one from shared prefs */
                    for (int i = 0; i < length; i++) {
                        try {
                            JSONObject jObj = new JSONObject(fnObjectsPrefs.getData(jsonArray.getString(i)));
                            FnSettingsModel settingsModel = new FnSettingsModel(fnSettingsPrefs.getData(jsonArray.getString(i)));
                            JSONArray jdata = jObj.getJSONArray("d");
                            if (jdata.length() != 0) {
                                JSONArray jArrDynamic = jdata.getJSONArray(0);
                                String nameSettings = settingsModel.getName();
                                SettingsPrefs settingsPrefs = new SettingsPrefs(context);
                                // The icon choice is looked up from the user's settings by object
                                // name and, together with the "st" status, selects the marker
                                // image.
                                String marker_name = settingsPrefs.getCHOOSE_ICON(nameSettings);
                                double lat = Double.parseDouble(jArrDynamic.getString(2));
                                double lng = Double.parseDouble(jArrDynamic.getString(3));
                                final LatLng newPosition = new LatLng(lat, lng);
                                // Field 5 must parse as an integer. It sets the icon's rotation and
                                // is also stored in the snippet.
                                String angle = jArrDynamic.getString(5);
                                // The 0.7 vertical anchor puts the marker's reference point below
                                // its centre, so the icon sits slightly above the exact position.
                                Marker marker = mMap.addMarker(new MarkerOptions()
                                        .position(newPosition)
                                        .anchor(0.5f, 0.7f)
                                        .icon(BitmapDescriptorFactory.fromBitmap(Helper.createBitmapFromLayoutWithText
                                                (nameSettings, jObj.getString("st"),
                                                        Helper.getMarker(jObj.getString("st"), marker_name),
                                                        Integer.parseInt(angle))))
                                        .snippet(jArrDynamic.getString(4) + "\n" +
                                                jArrDynamic.getInt(6) + "\n" + jArrDynamic.getString(5) + "\n" +
                                                jArrDynamic.getString(1) + "\n" + nameSettings + "\n" +
                                                jsonArray.getString(i)));
                                // Added in loop order so that markers.get(i) belongs to jsonArray
                                // entry i.
                                markers.add(marker);
                                builder.include(newPosition);

                                /** search for fuel key */
                                try {
                                    JSONObject sensors = settingsModel.getSensorJsonObject();
                                    JSONArray key_ids = sensors.names();
                                    // isFuel becomes true if any sensor's name is "fuel" in any
                                    // letter case; a JSON error while reading sensors resets it to
                                    // false even if an earlier object set it.
                                    for (int k = 0; k < key_ids.length(); k++) {
                                        JSONObject jsonObject = sensors.getJSONObject(key_ids.getString(k));
                                        if (jsonObject.getString("name").toLowerCase().equals("fuel")) {
                                            isFuel = true;
                                        }
                                    }
                                } catch (JSONException e) {
                                    isFuel = false;
                                }
                            } else {
                                // A null keeps index i aligned for fetchFnObjects, which skips
                                // null markers.
                                markers.add(null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // An object that fails to load gets its placeholder too.
                            if (markers.size() <= i) markers.add(null);
                        }
                    }
                    if (isFirstTime) {
                        Log.i(TAG, "firstTimeFetchFnObjects: ");
                        LatLngBounds bounds = builder.build();
                        int width = getResources().getDisplayMetrics().widthPixels;
                        int height = getResources().getDisplayMetrics().heightPixels;
                        // For example, a 1080-pixel-wide screen gives 108 pixels of padding at
                        // each edge.
                        int padding = (int) (width * 0.10); // offset from edges of the map 10% of screen
                        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
                        mMap.animateCamera(cu);
                    }
                } else {
                    if (mainPrefs.getData("is_logged_in").equals("false")) {
                        handler.removeCallbacks(mapFragRunnable);
                        return;
                    }
                }
                // Also reached when the list is empty but the user is not logged out, so later
                // calls never fit the camera either.
                isFirstTime = false;
            }
        } catch (JSONException | IllegalStateException e) {
            // IllegalStateException: no object had a position, so there are no bounds to fit.
            e.printStackTrace();
        }
        /** start handler to update the markers locations */
        handler.postDelayed(mapFragRunnable, 10 * 1000);
    }

    /**
     * Slides marker from its current position to finalPosition over 10 seconds, matching the poll
     * interval, by posting a runnable that sets an interpolated position on each turn of the main
     * message queue.
     */
    private void animateMarkerToGB(final Marker marker, final LatLng finalPosition, final LatLngInterpolator latLngInterpolator) {
        LatLng startPosition = marker.getPosition();
        final long start = SystemClock.uptimeMillis();

        Interpolator interpolator = new AccelerateDecelerateInterpolator();
        final float durationInMs = 10000;
        // duration 10 secs.
        Location prevLoc = new Location("");
        prevLoc.setLatitude(startPosition.latitude);
        prevLoc.setLongitude(startPosition.longitude);

        Location newLoc = new Location("");
        newLoc.setLatitude(finalPosition.latitude);
        newLoc.setLongitude(finalPosition.longitude);

        // The field keeps only the most recently started animation; each marker's runnable still
        // runs on its own until it finishes.
        animRunnable = new Runnable() {
            long elapsed = 0;
            float t;
            float v;

            @Override
            public void run() {
                // Calculate progress using interpolator
                elapsed = SystemClock.uptimeMillis() - start;
                // t is the linear fraction of the 10 seconds elapsed and v its eased value; for
                // example 2500 ms gives t = 0.25 and v about 0.15, while 5000 ms gives 0.5 for
                // both.
                t = elapsed / durationInMs;
                v = interpolator.getInterpolation(t);

                LatLng currentPosition = latLngInterpolator.interpolate(v, startPosition, finalPosition);

                marker.setPosition(currentPosition);

                // Repeat till progress is complete.
                if (t < 1) {
                    // A zero delay reposts for the next pass of the message queue; once t reaches
                    // 1 the runnable stops, leaving the marker at the last position it set.
                    animHandler.postDelayed(this, 0);
                }
            }
        };
        animHandler.post(animRunnable);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Only the poll is stopped; marker animations already posted on animHandler keep running.
        handler.removeCallbacks(mapFragRunnable);
    }
}
