/*
 * Shows tracked devices as markers on a Google map and keeps them current. Device keys and
 * per-device data come from two MainPrefs stores. A local "FN_OBJECT_FETCHED" broadcast with
 * isSuccess set triggers one of two paths: a full rebuild (firstTimeFetchFnObjects), which clears
 * the map, creates a marker per key and fits the camera; or an in-place update
 * (fetchFnObjectsSuccess), which moves and redraws markers by list index. The markers list
 * therefore has to stay index-aligned with the stored key array. Buttons toggle traffic, open a
 * map popup, force a refetch and trigger the location button, while a one-second countdown label
 * runs while the fragment is resumed.
 */
package com.zalderex.track.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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
import com.zalderex.track.activities.MainActivity;
import com.zalderex.track.asyncktask.FetchFnObject;
import com.zalderex.track.callbacks.OnDataLoadedListener;
import com.zalderex.track.helpers.Helper;
import com.zalderex.track.model.FnSettingsModel;
import com.zalderex.track.sharedPrefs.MainPrefs;
import com.zalderex.track.sharedPrefs.SettingsPrefs;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeMapFragment extends Fragment {

    private static final String TAG = "HomeFragment";
    /**
     * One slot per position in the stored key array, with null where a device could not be drawn,
     * so fetchFnObjectsSuccess can find each device's marker by the same index.
     */
    private ArrayList<Marker> markers = new ArrayList<>();
    /**
     * The first successful broadcast with the map ready rebuilds all markers and fits the camera.
     * Later ones only move and restyle the existing markers.
     */
    private boolean isFirstTime = true;
    private Handler animHandler = new Handler();
    private Runnable countDownRunnable;
    private Handler countDownHandler = new Handler();
    /**
     * Mirrors both whether the map's traffic layer is on and which icon the traffic button shows.
     */
    private boolean isTrafficOn = false;
    /**
     * Seconds shown on the countdown label; the runnable counts it down to zero and each in-place
     * update resets it to 10.
     */
    private int countDownValue = 10;
    private GoogleMap mMap;
    private MainPrefs fnObjectsPrefs;
    private MainPrefs fnSettingsPrefs;
    private Context context;
    private View locationButton;
    private FloatingActionButton floatingActionButton_maps;
    private FloatingActionButton trafficFloatingActionButton;
    private TextView countDownTextView;
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without a true isSuccess extra are ignored entirely.
            if (intent.getBooleanExtra("isSuccess", false)) {
                if (isFirstTime) {
                    firstTimeFetchFnObjects();
                    // Before the map is ready nothing was built: the next broadcast builds.
                    isFirstTime = mMap == null;
                } else {
                    fetchFnObjectsSuccess();
                }
            }
        }
    };

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        ((MainActivity) Objects.requireNonNull(getActivity())).toolbar.findViewById(R.id.extraSpaceView).setVisibility(View.VISIBLE);
        menu.findItem(R.id.app_bar_search).setVisible(false);
    }

    public HomeMapFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        // The key list and per-device position data live in "fn_objects", device settings such as
        // the name in "fn_settings"; both stores are read with the same device key.
        fnObjectsPrefs = new MainPrefs(context, "fn_objects");
        fnSettingsPrefs = new MainPrefs(context, "fn_settings");

        setHasOptionsMenu(true);
        // Registered with the local broadcast manager in onCreate and unregistered in onDestroy,
        // so only in-process broadcasts reach the receiver, for the fragment's whole lifetime.
        LocalBroadcastManager.getInstance(context).
                registerReceiver(mMessageReceiver, new IntentFilter("FN_OBJECT_FETCHED"));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        floatingActionButton_maps = view.findViewById(R.id.fab_maps);
        // The map arrives later in onMapReady; until then mMap stays null, which the fetch methods
        // and the traffic and location buttons check before touching it.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map1);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                mMap = googleMap;
                // Without either location permission this returns before the click listener and
                // location button are set up, so markers then have no click handling and
                // locationButton stays null, though the fetch methods can still draw markers.
                if (ActivityCompat.checkSelfPermission(context,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                mMap.setMyLocationEnabled(true);
                mMap.getUiSettings().setMyLocationButtonEnabled(true);
                mMap.getUiSettings().setMapToolbarEnabled(false);
                // A single sheet instance is reused for every marker; the isAdded check below
                // keeps a tap from showing it again while it is already open.
                final VehicleBottomSheetFragment bottomSheetFragment = new VehicleBottomSheetFragment();


                mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(final Marker marker) {
                        // Zooms to the tapped marker at level 14; the bottom sheet opens only once
                        // that camera move settles.
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 14f);
                        mMap.animateCamera(cameraUpdate);
                        // This idle listener removes itself only after it opens the sheet; while
                        // the sheet is already showing it stays attached and runs again on later
                        // camera stops.
                        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                            @Override
                            public void onCameraIdle() {
                                String snippet = marker.getSnippet();
                                // Snippet lines are alt, speed, angle, device time, name, imei,
                                // joined with "\n", which is Android's line separator. So index 1
                                // is speed, 4 is name and 5 is imei.
                                String[] snippets = snippet.split(System.getProperty("line.separator"));
                                if (!bottomSheetFragment.isAdded()) {
                                    // For a snippet "12\n40\n90\nT\nVan\n3561" this yields name
                                    // "Van", imei "3561" and speed "40"; the angle passed on is
                                    // always "0".
                                    String name = snippets[4];
                                    String lat = String.valueOf(marker.getPosition().latitude);
                                    String lng = String.valueOf(marker.getPosition().longitude);
                                    String imei = snippets[5];
                                    String speed = snippets[1];
                                    String angle = "0";
                                    new Helper().showBottomSheetDialogFragment(name, lat, lng, imei, speed, angle, bottomSheetFragment, context);
                                    mMap.setOnCameraIdleListener(null);
                                }

                            }
                        });

                        // Returning true consumes the tap, so the map's default marker handling
                        // (info window and centring) does not run.
                        return true;
                    }
                });


                if (mapFragment != null) {
                    // Look up the map's built-in location button so it can be hidden and clicked programmatically
                    locationButton = ((View) Objects.requireNonNull(mapFragment.getView())
                            .findViewById(Integer.parseInt("1")).getParent())
                            .findViewById(Integer.parseInt("2"));

                    // The built-in button stays hidden; the current-location button reaches it
                    // through Helper.locationSettingsRequest, and onActivityResult clicks it.
                    if (locationButton != null) locationButton.setVisibility(View.GONE);
                }
            }
        });
        floatingActionButton_maps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both callbacks are empty, so the popup's outcome is not used here.
                Helper.makePopupMap(context, floatingActionButton_maps, mMap, new OnDataLoadedListener() {
                    @Override
                    public void onSuccess(String datas) {

                    }

                    @Override
                    public void onError(String message) {

                    }
                });
            }
        });

        countDownTextView = view.findViewById(R.id.textView_countDown);


        trafficFloatingActionButton = view.findViewById(R.id.fab_traffic_button);

        FloatingActionButton refreshButton = view.findViewById(R.id.fab_refresh);
        FloatingActionButton currentLocation = view.findViewById(R.id.fab_current_location);


        currentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing until the map is ready and the built-in location button has been
                // found.
                if (mMap != null && locationButton != null) {
                    Log.i(TAG, "onClick: current llocaction");
                    Helper.locationSettingsRequest(context, locationButton);
                }
            }
        });

        trafficFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing to show traffic on before the map is ready.
                if (mMap == null) return;
                if (!isTrafficOn) {
                    mMap.setTrafficEnabled(true);
                    trafficFloatingActionButton.setImageDrawable(ContextCompat.getDrawable(context,
                            R.drawable.traffic_pressed));

                } else {
                    mMap.setTrafficEnabled(false);
                    trafficFloatingActionButton.setImageDrawable(ContextCompat.getDrawable(context,
                            R.drawable.ic_live_traffic));
                }
                // The layer and the icon are switched first, then the flag, so all three stay in
                // step on each tap.
                isTrafficOn = !isTrafficOn;
            }
        });


        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs on the thread-pool executor rather than the default serial one; a success
                // whose data is not "stop" rebuilds every marker, and errors are ignored.
                new FetchFnObject(new OnDataLoadedListener() {
                    @Override
                    public void onSuccess(String datas) {
                        if (!datas.equals("stop")) {
                            firstTimeFetchFnObjects();
                        }
                    }

                    @Override
                    public void onError(String message) {

                    }

                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        // Reposts itself every second for as long as it is scheduled; once countDownValue reaches
        // zero the label keeps its last text, "1 s", until fetchFnObjectsSuccess resets the value
        // to 10.
        countDownRunnable = new Runnable() {
            @Override
            public void run() {
                if (countDownValue > 0) {
                    countDownTextView.setText(String.format(Locale.ENGLISH, "%d s", countDownValue));
                    countDownValue--;
                }
                countDownHandler.postDelayed(this, 1000);
            }
        };
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted here and removed in onPause, so the countdown ticks only while the fragment is
        // resumed, continuing from the current countDownValue.
        countDownHandler.post(countDownRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        countDownHandler.removeCallbacks(countDownRunnable);
    }


    /**
     * Rebuilds every marker from the stored data and fits the camera around them; does nothing
     * until the map is ready or while the stored key list is empty.
     */
    void firstTimeFetchFnObjects() {
        try {
            if (mMap == null) {
                return;
            }

            String imei_list = fnObjectsPrefs.getData("imei");
            if (imei_list.equals("")) {
                return;
            }
            JSONArray jsonArray = new JSONArray(imei_list);
            Log.i(TAG, "firstTimeFetchFnObjects: " + jsonArray.length());
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // Clearing both the map and the list before the loop lets markers fill in step with
            // the key array from index 0.
            mMap.clear();
            markers.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    String imei_key = jsonArray.optString(i);
                    String feature_prefs = fnSettingsPrefs.getData(imei_key);
                    String fn_objects = fnObjectsPrefs.getData(imei_key);
                    // A key without settings or object data still gets a null slot, so later keys
                    // keep their index.
                    if (feature_prefs.equals("") || fn_objects.equals("")) {
                        markers.add(null);
                        continue;
                    }
                    FnSettingsModel fnSettingsModel = new FnSettingsModel(feature_prefs);
                    JSONObject jsonObject = new JSONObject(fn_objects);
                    String name = fnSettingsModel.getName();
                    String state = jsonObject.optString("st");
                    JSONArray details = jsonObject.optJSONArray("d");
                    if (details.length() == 0) {
                        markers.add(null);
                        continue;
                    }
                    // The first row of "d" gives device time at 1, lat at 2, lng at 3, alt at 4,
                    // angle at 5 and speed at 6. The angle must parse as an int for the icon.
                    JSONArray firstRow = details.getJSONArray(0);
                    if (firstRow.length() == 0) {
                        markers.add(null);
                        continue;
                    }

                    String lat = firstRow.optString(2);
                    String lng = firstRow.optString(3);
                    // optInt yields 0 when the speed is missing or not a number, while lat, lng
                    // and angle must parse, or the catch below skips this device.
                    int speed = firstRow.optInt(6);
                    String alt = firstRow.optString(4);
                    String angle = firstRow.optString(5);
                    String deviceTime = firstRow.optString(1);
                    String chosen_marker_key = new SettingsPrefs(context).getCHOOSE_ICON(name);
                    LatLng location = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
                    String titleText = name;
                    // Only state "m" adds the speed: name "Van" at 40 gives the title "Van (40
                    // km/h)".
                    if (state.equals("m"))
                        titleText = name + " (" + speed + " km/h)";
                    // Anchor (0.5, 0.7) places the map position 70% of the way down the icon; the
                    // snippet packs alt, speed, angle, device time, name and key on separate lines
                    // for the marker click handler.
                    Marker marker = mMap.addMarker(new MarkerOptions().position(location).
                            anchor(0.5f, 0.7f)
                            .icon(BitmapDescriptorFactory
                                    .fromBitmap(Helper.createBitmapFromLayoutWithText(titleText, state,
                                            Helper.getMarker(state, chosen_marker_key), Integer.parseInt(angle)))).snippet(alt + "\n" + speed + "\n" + angle + "\n" + deviceTime + "\n" + name + "\n" + imei_key));
                    markers.add(marker);
                    // Only devices that got a marker widen the camera bounds.
                    builder.include(location);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            try {
                // build() throws when no location was included, for instance when every device was
                // skipped, and the catch then leaves the camera where it is; 200 is the padding in
                // pixels around the bounds.
                LatLngBounds bounds = builder.build();
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 200);
                mMap.animateCamera(cu);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Moves and restyles existing markers in place, pairing key array index i with markers index
     * i; the countdown reset runs first, even when the map is not ready.
     */
    void fetchFnObjectsSuccess() {
        countDownValue = 10;
        if (mMap == null) {
            return;
        }
        String imei_list = fnObjectsPrefs.getData("imei");
        if (imei_list.equals("")) {
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray(imei_list);
            // Fewer keys than markers means the positions no longer line up, so nothing is updated
            // until a full rebuild, such as from the refresh button.
            if (jsonArray.length() < markers.size()) {
                return;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    String imei_key = jsonArray.optString(i);
                    JSONObject jsonObject = new JSONObject(fnObjectsPrefs.getData(jsonArray.getString(i)));
                    FnSettingsModel fnSettingsModel = new FnSettingsModel(
                            fnSettingsPrefs.getData(jsonArray.getString(i)));


                    JSONArray details = jsonObject.optJSONArray("d");
                    if (details.length() == 0)
                        continue;
                    JSONArray firstRow = details.optJSONArray(0);
                    if (firstRow.length() == 0)
                        continue;
                    String lat = firstRow.optString(2);
                    String lng = firstRow.optString(3);
                    int speed = firstRow.optInt(6);
                    String alt = firstRow.optString(4);
                    String angle = firstRow.optString(5);
                    String deviceTime = firstRow.optString(1);
                    String name = fnSettingsModel.getName();
                    String state = jsonObject.optString("st");
                    String chosen_marker_key = new SettingsPrefs(context).getCHOOSE_ICON(name);
                    LatLng location = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
                    // A null slot, left where the rebuild could not draw this device, stays
                    // without a marker until the next rebuild.
                    Marker marker = markers.get(i);
                    if (marker == null) {
                        continue;
                    }

                    String titleText = name;
                    if (state.equals("m"))
                        titleText = name + "(" + speed + " KMPH)";
                    marker.setPosition(location);
                    marker.setIcon(BitmapDescriptorFactory
                            .fromBitmap(Helper.createBitmapFromLayoutWithText(titleText, state,
                                    Helper.getMarker(state, chosen_marker_key), Integer.parseInt(angle)))
                    );
                    // The snippet is rewritten so the click handler reads the latest speed, name
                    // and position data.
                    marker.setSnippet(alt + "\n" + speed + "\n" + angle + "\n" + deviceTime + "\n" + name + "\n" + imei_key);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent intent) {
        // For request code 20001, OK clicks the hidden location button and cancel asks again
        // through Helper.locationSettingsRequest; other results and codes are ignored.
        if (requestCode == 20001) {
            switch (resultCode) {
                case (Activity.RESULT_OK):
                    locationButton.callOnClick();
                    break;
                case (Activity.RESULT_CANCELED):
                    Helper.locationSettingsRequest(context, locationButton);
                    break;
            }

        }
    }
}
