/*
 * Shows one tracked vehicle live on a Google map, starting from the name, IMEI, position, speed
 * and heading passed in the launching intent. While the activity is resumed, sendData runs every 5
 * seconds: it starts FetchFnObject, and each successful answer other than "stop" triggers
 * updateUI, which reads the vehicle's JSON back from the "fn_objects" MainPrefs store keyed by
 * IMEI. updateUI then redraws the sensor and status panels, recolours the marker and, when the
 * vehicle is moving, glides the marker and camera to the new point while extending a trail
 * polyline. lat and lng start from the intent and are replaced by each updateUI, so the
 * directions, street view and address buttons use the latest pair. The map arrives later through
 * getMapAsync, so googleMap and marker stay null until onMapReady runs, and updateUI skips the
 * trail and marker work until then; onPause cancels both the refresh loop and any running marker
 * animation.
 */
package com.zalderex.track.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zalderex.track.Application;
import com.zalderex.track.R;
import com.zalderex.track.asyncktask.FetchAddress;
import com.zalderex.track.asyncktask.FetchFnObject;
import com.zalderex.track.asyncktask.FetchWeatherDetails;
import com.zalderex.track.asyncktask.KmAsync;
import com.zalderex.track.callbacks.OnDataLoadedListener;
import com.zalderex.track.callbacks.OnWeatherFetched;
import com.zalderex.track.helpers.Helper;
import com.zalderex.track.helpers.LatLngInterpolator;
import com.zalderex.track.model.FnSettingsModel;
import com.zalderex.track.sharedPrefs.MainPrefs;
import com.zalderex.track.sharedPrefs.SettingsPrefs;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveMapActivity extends AppCompatActivity {

    private static final String TAG = "LiveMapActivity";
    /**
     * Main-thread handler that drives the 5-second refresh loop; it is separate from animHandler
     * so the loop and the marker animation can be stopped independently.
     */
    private final Handler handler = new Handler();
    MainPrefs fnObjectMainPrefs;
    LinearLayout mapViewLinearLayout;
    SupportMapFragment mapFragment;
    private GoogleMap googleMap;
    /**
     * Set once from the intent in onCreate; name is upper-cased there and is also the key passed
     * to getCHOOSE_ICON when building marker icons.
     */
    private String name, imei;
    /**
     * Heading in whole degrees, parsed from the "angle" extra and later from index 5 of the newest
     * data row; it is passed to the marker bitmap builder.
     */
    private int angle;
    private String speed;
    /**
     * Latitude and longitude are kept as the strings received and parsed with Double.parseDouble
     * wherever a LatLng is needed, so they must hold numeric text.
     */
    String lat;
    String lng;
    /**
     * Set from the data row in updateUI, then overwritten by animateMarkerToGB with the bearing
     * from the marker's old position to the new one.
     */
    private float bearing;
    /**
     * Trail of the vehicle's path; created once on the first updateUI that finds the marker, then
     * grown by updatePolyLine on every animation frame.
     */
    Polyline polyline;
    private SettingsPrefs settingsPrefs;
    private FloatingActionButton floatingActionButton_maps;
    MainPrefs fnSettingsMainPrefs;
    private LinearLayout dashboardLinearLayout;
    private Marker marker;
    private ImageView imageView_gps;
    private ImageView imageView_ign;
    LinearLayout linearLayout_ign;
    private TextView textView_odometer;
    private TextView textView_duration;
    private TextView mileage;
    String color;
    private Animation animShow;
    private Animation animHide;
    /**
     * Connection state from the "cn" field: "1" shows GPS as off and "2" as on; other values leave
     * the GPS row unchanged.
     */
    String gps_cn;

    FloatingActionButton imageView_directions;
    private TextView textView_gps;
    private TextView textView_ign;

    /**
     * Last ignition reading worked out from an ignition or engine sensor; it keeps its previous
     * value (empty at start) when no such sensor is configured, so the ignition row is then left
     * as it was.
     */
    String ignition = "";
    boolean isTrafficOn = false;
    /**
     * Whether the bottom dashboard is shown; flipped by each map tap.
     */
    boolean isDashVisible = true;
    private FloatingActionButton traffic_Button;
    /**
     * prevLatLng is set only the first time, so the one-off polyline setup in updateUI runs once;
     * currLatLng is the target of the latest move.
     */
    private LatLng currLatLng, prevLatLng;
    /**
     * The marker animation that currently owns the marker; each animateMarkerToGB call replaces
     * it, which is how a running animation learns it has been superseded.
     */
    private Runnable animRunnable;
    LinearLayout sensorsLinearLayout;
    private FnSettingsModel fnSettingsModel;
    /**
     * False until updateUI has added its first engine-hours row; after that each call removes the
     * old row before adding a new one.
     */
    Boolean hours = false;
    private ImageView weatherImageView;
    private Animation startAnimation;
    private LinearLayout weatherLinearLayout;
    private TextView weatherTextview;
    private TextView speed_textView;
    private ImageView imageView_view_address;
    private TextView textView_view_address;
    /**
     * Flipped on every tap of the address row: false means the row offers "view address", true
     * means an address was requested or is shown.
     */
    private boolean isAddressShowing = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so views inflated by this activity go through
        // ViewPump's interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the anonymous listeners below, which need the activity as context rather than
        // their own this.
        context = this;
        setContentView(R.layout.activity_live_map);
        // Colouring the system bars needs API 21, where FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the
        // window paint them black.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
            window.setNavigationBarColor(getResources().getColor(R.color.black));
        }
        // Keeps the display awake while the live map is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // All six extras are required here: name is upper-cased straight away, and angle must be
        // an integer string for parseInt.
        name = getIntent().getStringExtra("name");
        name = name.toUpperCase();
        imei = getIntent().getStringExtra("imei");
        lat = getIntent().getStringExtra("lat");
        lng = getIntent().getStringExtra("lng");
        speed = getIntent().getStringExtra("speed");
        // For example "270" gives 270, while "270.5" would throw NumberFormatException.
        angle = Integer.parseInt(getIntent().getStringExtra("angle"));
        animShow = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
        animHide = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
        dashboardLinearLayout = findViewById(R.id.dashboard_linearLayout);
        traffic_Button = findViewById(R.id.fab_traffic_button);
        LinearLayout ll_address = findViewById(R.id.ll_address);
        linearLayout_ign = findViewById(R.id.ll_ign);
        sensorsLinearLayout = findViewById(R.id.sensors_linearLayout);
        imageView_view_address = findViewById(R.id.ic_img_view_address);
        textView_view_address = findViewById(R.id.txt_view_address);
        imageView_directions = findViewById(R.id.fab_direction);
        textView_gps = findViewById(R.id.gps_text);
        textView_ign = findViewById(R.id.ign_text);
        imageView_directions.bringToFront();
        weatherImageView = findViewById(R.id.weather_icon_imageView);
        weatherTextview = findViewById(R.id.weather_textView);
        weatherLinearLayout = findViewById(R.id.weather_ll);
        mileage = findViewById(R.id.mileage);
        // "fn_settings" holds per-IMEI settings such as sensors plus the "imei" list used by the
        // switch dialog; "fn_objects" holds the per-IMEI live object read in updateUI.
        fnSettingsMainPrefs = new MainPrefs(context, "fn_settings");
        fnObjectMainPrefs = new MainPrefs(context, "fn_objects");
        imageView_directions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the latest lat,lng to the Google Maps app as the destination (daddr);
                // setPackage limits the intent to that app.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + lat + "," + lng));
                intent.setPackage("com.google.android.apps.maps");
                startActivity(intent);
            }
        });

        ll_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap requests the address in the background and shows a loading text;
                // the next tap restores the "view address" prompt. The flag is flipped right away,
                // not when the answer arrives.
                if (!isAddressShowing) {
                    imageView_view_address.setVisibility(View.GONE);
                    textView_view_address.setText(R.string.loading);
                    new FetchAddress(lat, lng, new OnDataLoadedListener() {
                        @Override
                        public void onSuccess(String result) {
                            textView_view_address.setText(result);
                            // FetchAddress has removed the quotes, so an empty answer is no
                            // address.
                            if (result.isEmpty()) {
                                textView_view_address.setText(R.string.address_not_available);
                            } else {
                                // Non-empty answers go through Helper.addressfilter before
                                // display.
                                textView_view_address.setText(Helper.addressfilter(result));
                            }
                        }

                        @Override
                        public void onError(String error) {

                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    imageView_view_address.setVisibility(View.VISIBLE);
                    textView_view_address.setText(R.string.view_address);
                }
                isAddressShowing = !isAddressShowing;
            }
        });
        imageView_gps = findViewById(R.id.img_popup_gps);
        imageView_ign = findViewById(R.id.img_popup_ign);
        textView_odometer = findViewById(R.id.txt_popup_odometer);
        textView_duration = findViewById(R.id.txt_duration);
        settingsPrefs = new SettingsPrefs(context);
        floatingActionButton_maps = findViewById(R.id.fab_maps);
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map2);
        mapViewLinearLayout = findViewById(R.id.mapViewLinearLayout);

        FloatingActionButton streetButton = findViewById(R.id.fab_street);
        streetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Asks a street view handler to open at the vehicle's latest point; any
                    // failure to start it is printed and ignored.
                    Uri gmmIntentUri = Uri.parse("google.streetview:cbll=" + lat + "," + lng);
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    startActivity(mapIntent);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });

        startAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.blinking_animation);
        speed_textView = findViewById(R.id.speed_textView);
        speed_textView.bringToFront();

        TextView nameView = findViewById(R.id.name_textView);
        nameView.setText(name);

        // Sensor definitions for this IMEI are read once here, and updateUI reuses this model on
        // every refresh.
        fnSettingsModel = new FnSettingsModel(fnSettingsMainPrefs.getData(imei));

        ImageButton imageButton = findViewById(R.id.fab);
        imageButton.bringToFront();
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, MainActivity.class));
                // Cancels the 5-second loop and any pending marker frames before finishing, so
                // neither keeps posting after MainActivity is started.
                handler.removeCallbacks(sendData);
                if (animRunnable != null) {
                    animHandler.removeCallbacks(animRunnable);
                    animHandler.removeMessages(0);
                }
                finish();
            }
        });
        floatingActionButton_maps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Helper.makePopupMap(context, floatingActionButton_maps, googleMap, new OnDataLoadedListener() {
                    @Override
                    public void onSuccess(String result) {
                        // Folds the four map types into two families for the trail colour in
                        // updatePolyLine: normal or terrain gives "normal" (black trail),
                        // satellite or hybrid gives "hybrid" (red trail); any other answer leaves
                        // mapType unchanged.
                        if (result.equalsIgnoreCase("normal") || result.equalsIgnoreCase("terrain")) {
                            mapType = "normal";
                        } else if (result.equalsIgnoreCase("satellite") || result.equalsIgnoreCase("hybrid")) {
                            mapType = "hybrid";
                        }
                    }

                    @Override
                    public void onError(String error) {

                    }
                });
            }
        });

        FloatingActionButton fabSwitch = findViewById(R.id.fab_switch);
        fabSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.choose_device);
                // Device names come from SettingsPrefs and IMEIs from the "imei" entry in
                // fn_settings, paired by index. The loop runs over the names, so the IMEI array
                // must be at least as long, or getString throws and the catch below drops the
                // dialog.
                String IMEIs = new MainPrefs(context, "fn_settings").getData("imei");
                try {
                    final JSONArray jsonArray = new JSONArray(settingsPrefs.getDATA());
                    final JSONArray jsonArrayIMEI = new JSONArray(IMEIs);
                    // These locals shadow the activity's name and imei fields inside the dialog.
                    final String[] name = new String[jsonArray.length()];
                    final String[] imei = new String[jsonArrayIMEI.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        name[i] = jsonArray.getString(i);
                        imei[i] = jsonArrayIMEI.getString(i);
                    }

                    builder.setItems(name, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Reads the chosen device's cached object and seeds the new activity
                            // from the first row of "d": index 2 latitude, 3 longitude, 6 speed
                            // and 5 angle, the same layout updateUI reads.
                            String data = new MainPrefs(Application.getApp(), "fn_objects").getData(imei[which]);
                            try {
                                JSONObject jsonObjectFnObject = new JSONObject(data);
                                Intent intent = new Intent(context, LiveMapActivity.class);
                                intent.putExtra("name", name[which]);
                                intent.putExtra("imei", imei[which]);
                                intent.putExtra("lat", jsonObjectFnObject.getJSONArray("d").getJSONArray(0).getString(2));
                                intent.putExtra("lng", jsonObjectFnObject.getJSONArray("d").getJSONArray(0).getString(3));
                                intent.putExtra("speed", jsonObjectFnObject.getJSONArray("d").getJSONArray(0).getString(6));
                                intent.putExtra("angle", jsonObjectFnObject.getJSONArray("d").getJSONArray(0).getString(5));
                                // A new LiveMapActivity is started for the chosen device and this
                                // one finishes, so all per-device state starts afresh.
                                startActivity(intent);
                                finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    builder.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                googleMap = map;
                MarkerOptions markerOption = new MarkerOptions();
                // Anchors the bitmap at half its width and 70% of its height, so that spot sits on
                // the coordinate.
                markerOption.anchor(0.5f, 0.7f);
                // The first marker and camera use the intent's coordinates at zoom 16; later
                // refreshes move them.
                markerOption.position(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)));
                markerOption.icon(BitmapDescriptorFactory.fromBitmap(Helper.createBitmapFromLayoutWithText(name, "", Helper.getMarker("m", settingsPrefs.getCHOOSE_ICON(name)), angle)));
                marker = googleMap.addMarker(markerOption);
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                        .target(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng))).zoom(16f).build()));


                // Without either location permission the callback ends here, so the my-location
                // layer, the button lookup and both click listeners below are never set up for
                // this map.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                googleMap.getUiSettings().setCompassEnabled(false);
                googleMap.getUiSettings().setMapToolbarEnabled(false);
                // Looks up, inside the map fragment's view, the view with id 2 under the parent of
                // the view with id 1, and hides it; the reference is kept for
                // myLocationButtonClicked and onActivityResult.
                locationButton = ((View) mapFragment.getView().findViewById(Integer.parseInt("1")).
                        getParent()).findViewById(Integer.parseInt("2"));
                if (locationButton != null) {
                    locationButton.setVisibility(View.GONE);
                }

                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {

                        CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 14.0f);
                        googleMap.animateCamera(zoom);
                        // Returning false lets the map's default marker handling run as well,
                        // after this zoom to 14.
                        return false;
                    }
                });

                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        // Each tap flips the dashboard with the matching slide animation and then
                        // redraws through updateUI, so a tap also costs a data read and a KmAsync
                        // request.
                        if (isDashVisible) {
                            dashboardLinearLayout.setVisibility(View.GONE);
                            dashboardLinearLayout.startAnimation(animHide);
                        } else {
                            dashboardLinearLayout.setVisibility(View.VISIBLE);
                            dashboardLinearLayout.startAnimation(animShow);
                        }
                        isDashVisible = !isDashVisible;
                        updateUI();
                    }
                });

            }
        });
        traffic_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isTrafficOn) {
                    // Relies on googleMap, which is only set once onMapReady has run.
                    googleMap.setTrafficEnabled(true);
                    traffic_Button.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.traffic_pressed));
                } else {
                    googleMap.setTrafficEnabled(false);
                    traffic_Button.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_live_traffic));
                }
                isTrafficOn = !isTrafficOn;
            }
        });
        // get latest live data for the vehicles
        fetchFnObjects();
        // Weather is fetched once for the intent's position; it is not refreshed as the vehicle
        // moves.
        setUpWeather();
    }

    private void setUpWeather() {
        new FetchWeatherDetails(lat, lng, new OnWeatherFetched() {
            @Override
            public void setTemp(String temp) {
                weatherLinearLayout.setVisibility(View.VISIBLE);
                // For example, temp "31" is shown as "31°C"; the weather row stays hidden until a
                // temperature arrives.
                weatherTextview.setText(String.format("%s\u00b0C", temp));
            }

            @Override
            public void setIcon(Bitmap bitmap) {
                weatherImageView.setImageBitmap(bitmap);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1001: {
                // Only the first result is checked; when it is granted and the map is ready, the
                // my-location layer is switched on.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (googleMap != null && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                        googleMap.setMyLocationEnabled(true);
                        return;
                    }

                } else {
                    // A refusal only shows a toast; nothing here asks again.
                    Toast.makeText(context, "Requires location permission to be granted", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    // checker to update GUI each 5 seconds

    private final Runnable sendData = new Runnable() {
        @Override
        public void run() {
            // Fetches, then reposts itself 5000 ms later on the same handler; onPause and the home
            // button remove it. onResume posts it at once, and onCreate also calls fetchFnObjects,
            // so a fresh start issues two fetches back to back.
            try {
                fetchFnObjects();
                handler.postDelayed(this, 5000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(sendData);
    }

    /**
     * Starts one background FetchFnObject. The answer string is not parsed here, only compared
     * with "stop", since updateUI reads the data back from the fn_objects store.
     */
    void fetchFnObjects() {
        new FetchFnObject(new OnDataLoadedListener() {
            @Override
            public void onSuccess(String result) {
                //update the gui based on results from fetchfnobject
                if (!result.equals("stop"))
                    updateUI();
            }

            @Override
            public void onError(String error) {

            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private int k = 1;
    /**
     * Camera tilt used by every animation frame; it stays 0 here.
     */
    private int tiltvar = 0;
    /**
     * Main-thread handler that carries only marker animation frames, so onPause can clear them
     * without touching the refresh loop.
     */
    Handler animHandler = new Handler();
    private boolean isCustomMarker = false;

    /**
     * Rebuilds all views that depend on the vehicle's latest data from the cached object for this
     * IMEI. It pulls the fields, redraws sensor rows, updates the GPS and ignition badges and
     * starts a mileage request. It then shows the odometer and status duration, picks a colour and
     * marker by status, and animates the marker when the vehicle is moving.
     */
    private void updateUI() {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObjectFnObject = null;
        String engineHours = "";
        String status = "";
        String statusStr = "";
        String serverTime = "";
        String deviceTime = "";
        try {
            // Object fields used are "eh" engine hours, "d" data rows, "st" status, "ststr" status
            // duration text, "cn" connection and "o" odometer. The newest row holds 0 server time,
            // 1 device time, 2 latitude, 3 longitude, 5 angle and 6 speed.
            jsonObjectFnObject = new JSONObject(fnObjectMainPrefs.getData(imei));
            engineHours = jsonObjectFnObject.optString("eh");
            JSONArray dataArray = jsonObjectFnObject.getJSONArray("d");
            status = jsonObjectFnObject.getString("st");
            statusStr = jsonObjectFnObject.getString("ststr");
            Log.i("kmsummary", jsonObjectFnObject.toString());
            // An empty "d" leaves lat, lng, speed and angle at their previous values and jsonArray
            // empty, so the sensor helpers then read from an empty row.
            if (dataArray.length() != 0) {
                jsonArray = dataArray.getJSONArray(0);
                lat = jsonArray.getString(2);
                lng = jsonArray.getString(3);
                speed = jsonArray.getString(6);
                // bearing and angle both come from index 5; getInt also accepts numeric text,
                // while parseInt needs the string form to be an integer.
                bearing = jsonArray.getInt(5);
                angle = Integer.parseInt(jsonArray.getString(5));
                serverTime = jsonArray.getString(0);
                deviceTime = jsonArray.getString(1);
            }
            gps_cn = jsonObjectFnObject.getString("cn");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject jsonObjectFnSensors = null;
        try {
            jsonObjectFnSensors = fnSettingsModel.getSensorJsonObject();
            // names() gives the sensor keys; with no sensor object the empty array skips the loop.
            JSONArray jsonArrayFnSensors = new JSONArray();
            if (jsonObjectFnSensors != null) {
                jsonArrayFnSensors = jsonObjectFnSensors.names();
            }
            // All sensor rows are rebuilt from scratch on every call, starting with server and
            // device time.
            sensorsLinearLayout.removeAllViews();

            LinearLayout engineHoursLinearLayout = findViewById(R.id.engineHours);
            Helper.addSensorLinearLayoutItem("Server Time", serverTime, R.drawable.server_time, sensorsLinearLayout);
            Helper.addSensorLinearLayoutItem("Device Time", deviceTime, R.drawable.stop_duration, sensorsLinearLayout);
            // The engine-hours layout is expected to hold four views before the row added here, so
            // index 4 is the row from the previous call; removing it first keeps a single
            // engine-hours row.
            if (hours) {
                engineHoursLinearLayout.removeViewAt(4);
            }
            Helper.addSensorLinearLayoutItem("Engine Hours", Helper.getDurationString(engineHours), R.drawable.engine_work, engineHoursLinearLayout);
            hours = true;
            for (int i = 0; i < jsonArrayFnSensors.length(); i++) {
                JSONObject sensorObject = jsonObjectFnSensors.getJSONObject(jsonArrayFnSensors.getString(i));
                String sensorName = sensorObject.getString("name");
                String sensorType = sensorObject.getString("result_type");
                // The value is not used, but a sensor without "units" throws here, which ends the
                // loop through the catch below and leaves the later sensors undrawn.
                sensorObject.getString("units");
                // Sensors named IGNITION or ENGINE, in any case, get no row of their own. Their
                // value, worked out by result type, goes into ignition for the badge below, and an
                // unknown type sets it to empty.
                if (sensorName.toUpperCase().equals("IGNITION") || sensorName.toUpperCase().equals("ENGINE")) {
                    switch (sensorType) {
                        case "percentage":
                            ignition = Helper.getSensorValueForResultTypePercentage(sensorObject, jsonArray);
                            break;

                        case "value":
                            ignition = Helper.getSensorValueForResultTypeValue(sensorObject, jsonArray);
                            break;

                        case "logic":
                            ignition = Helper.getSensorValueForResultTypeLogic(sensorObject, jsonArray);
                            break;

                        default:
                            ignition = "";
                            break;
                    }
                } else {
                    // Every other sensor is handed to Helper.checkAndSetSensor by index, together
                    // with the whole sensor object, the newest row and the sensors layout.
                    Helper.checkAndSetSensor(i, jsonObjectFnSensors, jsonArray, sensorsLinearLayout);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Parses whichever lat and lng are current, from this read or an earlier one.
        currLatLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));

        PolylineOptions rectOptions = new PolylineOptions();
        // On the first call after the map is ready, a width-5 polyline is started at the marker's
        // position. Marker and polyline are thus both set before the moving branch below can run,
        // so it always has a polyline to extend.
        if (prevLatLng == null && marker != null) {
            prevLatLng = currLatLng;
            rectOptions.add(marker.getPosition()).width(5);
            polyline = googleMap.addPolyline(rectOptions);
        }
        if (gps_cn.equals("1")) {
            imageView_gps.setColorFilter(ContextCompat.getColor(context, R.color.grey_for_icons_color), android.graphics.PorterDuff.Mode.SRC_ATOP);
            textView_gps.setText("GPS : OFF");
        } else if (gps_cn.equals("2")) {
            imageView_gps.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_ATOP);
            textView_gps.setText("GPS : ON");
        }

        // Compared case-insensitively; any other value, including empty, leaves the ignition row
        // as it was.
        if (ignition.toLowerCase().equals("on")) {
            linearLayout_ign.setVisibility(View.VISIBLE);
            imageView_ign.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_ATOP);
            textView_ign.setText("IGNITION : ON");
        } else if (ignition.toLowerCase().equals("off")) {
            linearLayout_ign.setVisibility(View.VISIBLE);
            imageView_ign.setColorFilter(ContextCompat.getColor(context, R.color.grey_for_icons_color), android.graphics.PorterDuff.Mode.SRC_ATOP);
            textView_ign.setText("IGNITION : OFF");
        }
        // Starts a mileage request covering today to tomorrow (day offsets 0 and 1) with type
        // "km_summary" on every call, so one goes out per refresh and per map tap.
        new KmAsync(new OnDataLoadedListener() {
            @Override
            public void onSuccess(String result) {
                mileage.setText(result);
            }

            @Override
            public void onError(String error) {
                mileage.setText(R.string.no_data);
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imei, Helper.addDays(Calendar.getInstance().getTime(), 0), Helper.addDays(Calendar.getInstance().getTime(), 1), "km_summary", "");
        try {
            textView_odometer.setText(jsonObjectFnObject.getString("o"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Helper.formatString returns at least two strings, shown as the first, the "since" text,
        // then the second.
        String[] dur = Helper.formatString(statusStr);
        textView_duration.setText(String.format("%s%s %s", dur[0], getString(R.string.since), dur[1]));
        String infoText = name;

        // Order matters: any status containing "s" counts as stopped before the other tests run.
        // Next comes "m" (moving, only once the marker exists), then "off", then "i", and a status
        // matching none keeps the previous colour; for example "m" animates the marker and shows
        // "42 KMPH".
        if (status.contains("s")) {
            color = settingsPrefs.getSTOPPED_VEHICLE();
            speed_textView.setText("");
            speed_textView.setVisibility(View.GONE);
        } else if (status.contains("m") && marker != null) {
            // Only a moving vehicle changes position; in the other states the marker stays put
            // while its icon changes.
            polyline = animateMarkerToGB(marker, currLatLng, new LatLngInterpolator.Linear(), googleMap, polyline);
            color = settingsPrefs.getMOVING_VEHICLE();
            // For example, name "TRUCK 7" and speed "42" give the label "TRUCK 7 (42 km/h)".
            infoText += " (" + speed + " km/h" + ")";
            speed_textView.setVisibility(View.VISIBLE);
            speed_textView.startAnimation(startAnimation);
            speed_textView.setText(speed + " KMPH");
        } else if (status.contains("off")) {
            color = settingsPrefs.getOFFLINE_VEHICLE();
            speed_textView.setText("");
            speed_textView.setVisibility(View.GONE);
        } else if (status.contains("i")) {
            color = settingsPrefs.getIDLE_VEHICLE();
            speed_textView.setText("");
            speed_textView.setVisibility(View.GONE);
        }
        if (marker != null) {
            // The icon is rebuilt on every refresh from the label, the status, the marker image
            // chosen for this status and vehicle, and the current angle.
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(Helper.createBitmapFromLayoutWithText(infoText, status, Helper.getMarker(status, settingsPrefs.getCHOOSE_ICON(name)), angle)));
        }
    }

    /**
     * Moves the marker at once, with no interpolation, and animates the camera to it at zoom 16.
     */
    private void jumpingMarker(Marker marker, LatLng latLng) {
        marker.setPosition(latLng);
        CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 16.0f);
        googleMap.animateCamera(zoom);
    }

    /**
     * Glides the marker from its current spot to finalPosition over 10 seconds on animHandler,
     * moving the camera with it and adding each step to the trail. With refreshes every 5 seconds
     * a new call often arrives mid-glide: the new runnable replaces animRunnable, the old one
     * stops on its next frame, and the new glide starts from the marker's mid-way position. The
     * polyline passed in is returned.
     */
    private Polyline animateMarkerToGB(final Marker marker, final LatLng finalPosition, final LatLngInterpolator latLngInterpolator, final GoogleMap googleMap, final Polyline polyline) {

        final LatLng startPosition = marker.getPosition();
        final long start = SystemClock.uptimeMillis();
        final Interpolator interpolator = new AccelerateDecelerateInterpolator();
        final float durationInMs = 10000;
        Location to = new Location("");
        Location from = new Location("");
        from.setLatitude(startPosition.latitude);
        from.setLongitude(startPosition.longitude);
        to.setLatitude(finalPosition.latitude);
        to.setLongitude(finalPosition.longitude);
        bearing = from.bearingTo(to);

        animRunnable = new Runnable() {
            long elapsed = 0;
            float t;
            float v;

            @Override
            public void run() {
                // A newer move has taken over from this one.
                if (animRunnable != this) return;
                elapsed = SystemClock.uptimeMillis() - start;
                // t is linear progress, e.g. 2500 ms elapsed gives 0.25;
                // AccelerateDecelerateInterpolator maps that to cos(1.25π)/2 + 0.5 ≈ 0.146, so the
                // marker starts slowly and speeds up toward the middle.
                t = elapsed / durationInMs;
                v = interpolator.getInterpolation(t);
                LatLng currentPosition = latLngInterpolator.interpolate(v, startPosition, finalPosition);
                updatePolyLine(currentPosition, polyline);
                // The camera follows the marker at the fixed tilt, keeping whatever zoom the user
                // has set.
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                        new CameraPosition.Builder().target(currentPosition)
                                .tilt(tiltvar)
                                .zoom(googleMap.getCameraPosition().zoom)
                                .build()));
                marker.setPosition(currentPosition);
                // Clears any queued copy of this runnable before reposting, so only one frame is
                // pending at a time.
                animHandler.removeCallbacks(animRunnable);
                animHandler.removeMessages(0);
                // Repeat till progress is complete.
                if (t < 1) {
                    // A zero delay posts the next frame at once; frames continue until elapsed
                    // reaches 10000 ms.
                    animHandler.postDelayed(this, 0);
                }
            }
        };
        animHandler.post(animRunnable);
        return polyline;
    }

    /**
     * Appends one point per animation frame and writes the list back with setPoints, which is what
     * changes the drawn line. Colour follows mapType: black for "normal", red for "hybrid", and
     * unchanged while mapType is still empty.
     */
    private void updatePolyLine(LatLng currentPosition, Polyline polyline) {
        List<LatLng> polyLineList = polyline.getPoints();
        polyLineList.add(currentPosition);
        if (mapType.equals("normal")) {
            polyline.setColor(Color.BLACK);
        } else if (mapType.equals("hybrid")) {
            polyline.setColor(Color.RED);
        }
        polyline.setPoints(polyLineList);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the refresh loop and pending marker frames while the activity is in the
        // background; onResume restarts only the refresh loop.
        handler.removeCallbacks(sendData);
        if (animRunnable != null) {
            animHandler.removeCallbacks(animRunnable);
            animHandler.removeMessages(0);
        }
    }

    /**
     * Set from the map-type popup; it stays empty until the user picks a type.
     */
    String mapType = "";
    private View locationButton;

    /**
     * Does nothing until onMapReady has found and stored locationButton; then it passes that view
     * to Helper.locationSettingsRequest.
     */
    public void myLocationButtonClicked(View view) {
        if (googleMap != null && locationButton != null) {
            Helper.locationSettingsRequest(context, locationButton);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Under request code 20001, success clicks the stored location button, while cancellation
        // calls Helper.locationSettingsRequest again, so the request is repeated after each
        // cancel.
        switch (requestCode) {
            case 20001:
                switch (resultCode) {
                    case RESULT_OK:
                        if (locationButton != null) {
                            locationButton.callOnClick();
                        }
                        break;
                    case RESULT_CANCELED:
                        if (locationButton != null) {
                            Helper.locationSettingsRequest(context, locationButton);
                        }
                        break;
                }
                break;
        }
    }
}
