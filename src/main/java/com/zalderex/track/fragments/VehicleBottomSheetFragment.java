/*
 * Shows a bottom sheet of actions for one vehicle and opens the matching screen when one is
 * tapped. The vehicle's name, coordinates, imei, speed and angle arrive through sendData and are
 * kept in fields. onCreateView puts the name in the title. onClick uses the imei to read that
 * vehicle's stored settings, and for vehicle info also its stored object data, before filling the
 * intent extras. Every tap ends by removing the sheet through the host activity's fragment
 * manager, even a tap that opens nothing.
 */
package com.zalderex.track.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zalderex.track.R;
import com.zalderex.track.activities.KmSummaryActivity;
import com.zalderex.track.activities.LiveMapActivity;
import com.zalderex.track.activities.LockActivity;
import com.zalderex.track.activities.LogicSummaryActivity;
import com.zalderex.track.activities.ReportsActivity;
import com.zalderex.track.activities.TripInfoActivity;
import com.zalderex.track.activities.VehicleActivity;
import com.zalderex.track.callbacks.SendDataBetweenFragments;
import com.zalderex.track.model.FnSettingsModel;
import com.zalderex.track.mvp.info.Info;
import com.zalderex.track.sharedPrefs.MainPrefs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleBottomSheetFragment extends BottomSheetDialogFragment implements SendDataBetweenFragments,
        View.OnClickListener {

    private static final String TAG = "VehicleBottomSheetFragm";
    private Context context;

    private String name;
    private Fragment fragment;

    /**
     * Set only by sendData. If it is never called these stay null, and the title and every extra
     * then carry null.
     */
    private String lat, lng, imei, speed, angle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getContext();

        // Kept so onClick can remove this sheet by reference once an action is chosen.
        fragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_vehicle_bottom_sheet, container, false);


        LinearLayout ll_graph = root.findViewById(R.id.ll_graph),
                ll_lock = root.findViewById(R.id.ll_lock),
                ll_history = root.findViewById(R.id.ll_history),
                ll_dashboard = root.findViewById(R.id.ll_dashboard),
                ll_live_tracking = root.findViewById(R.id.ll_live_tracking),
                ll_reports = root.findViewById(R.id.ll_reports),
                ll_vehicle_info = root.findViewById(R.id.ll_vehicle_info),
                ll_trip_info = root.findViewById(R.id.ll_trip_info);


        ll_graph.setOnClickListener(this);
        ll_lock.setOnClickListener(this);
        ll_history.setOnClickListener(this);
        ll_dashboard.setOnClickListener(this);
        ll_live_tracking.setOnClickListener(this);
        ll_reports.setOnClickListener(this);
        ll_vehicle_info.setOnClickListener(this);
        ll_trip_info.setOnClickListener(this);
        TextView popup_name_text_view = root.findViewById(R.id.popup_name_text_view);
        // Uses the name stored by sendData, so sendData has to run before the view is created for
        // the title to show it.
        popup_name_text_view.setText(name);

        return root;
    }

    /**
     * Only stores the values and refreshes nothing on screen, so data sent after the view exists
     * does not change the title.
     */
    @Override
    public void sendData(String name, String lat, String lng, String imei, String speed, String angle) {
        this.name = name;
        this.lat = lat;
        this.lng = lng;
        this.imei = imei;
        this.speed = speed;
        this.angle = angle;
    }


    @Override
    public void onClick(View view) {
        Intent i;

        // Settings are read on every tap because the graph, lock and vehicle-info cases all depend
        // on them.
        MainPrefs fn_settingsMainPrefs = new MainPrefs(context, "fn_settings");

        FnSettingsModel fnSettingsModel = new FnSettingsModel(fn_settingsMainPrefs.getData(imei));

        JSONObject sensorsJSONObject = fnSettingsModel.getSensorJsonObject();

        // Starts empty so the sensor loop below runs zero times when the settings have no sensor
        // object, or an empty one.
        JSONArray sensorsJSONArray = new JSONArray();

        // Android's JSONObject.names() gives null for an empty object, hence the length check
        // before the empty array is replaced.
        if (sensorsJSONObject != null && sensorsJSONObject.length() > 0) {
            sensorsJSONArray = sensorsJSONObject.names();
        }

        switch (view.getId()) {
            case R.id.ll_dashboard:
                i = new Intent(context, Info.class);
                i.putExtra("name", name);
                i.putExtra("imei", imei);
                context.startActivity(i);
                break;

            case R.id.ll_graph:

                // Collects the display names of sensors whose result_type is "logic". For example,
                // sensors with result types "logic" and "value" give a one-name list. A missing
                // key throws, and the empty catch then drops the tap without opening anything.
                try {
                    ArrayList<String> logicSensorsList = new ArrayList<>();

                    for (int j = 0; j < sensorsJSONArray.length(); j++) {

                        JSONObject sensorJSONObject = sensorsJSONObject.getJSONObject(sensorsJSONArray.getString(j));

                        String sensorName = sensorJSONObject.getString("name");

                        if (sensorJSONObject.getString("result_type").equals("logic"))
                            logicSensorsList.add(sensorName);
                    }

                    i = new Intent(context, LogicSummaryActivity.class);
                    i.putExtra("list", logicSensorsList);
                    i.putExtra("name", name);
                    i.putExtra("from", "logic");
                    i.putExtra("imei", imei);
                    context.startActivity(i);
                } catch (Exception ignored) {

                }

                break;

            case R.id.ll_history:
                i = new Intent(context, KmSummaryActivity.class);
                i.putExtra("name", name);
                i.putExtra("from", "engine_hours");
                i.putExtra("imei", imei);
                startActivity(i);
                break;

            case R.id.ll_live_tracking:
                i = new Intent(context, LiveMapActivity.class);
                i.putExtra("name", name);
                i.putExtra("imei", imei);
                i.putExtra("lat", lat);
                i.putExtra("lng", lng);
                i.putExtra("speed", speed);
                i.putExtra("angle", angle);
                context.startActivity(i);

                break;

            case R.id.ll_lock:
                i = new Intent(context, LockActivity.class);

                // The lock screen gets the SIM number and the model value, the latter under the
                // key "cmd".
                i.putExtra("sim_number", fnSettingsModel.getSimNumber());
                i.putExtra("cmd", fnSettingsModel.getModel());
                i.putExtra("imei", imei);
                i.putExtra("name", name);
                startActivity(i);
                break;
            case R.id.ll_reports:
                i = new Intent(context, ReportsActivity.class);
                i.putExtra("name", name);
                i.putExtra("imei", imei);
                startActivity(i);
                break;
            case R.id.ll_trip_info:
                i = new Intent(context, TripInfoActivity.class);
                i.putExtra("name", name);
                i.putExtra("imei", imei);
                startActivity(i);
                break;
            case R.id.ll_vehicle_info:
                i = new Intent(context, VehicleActivity.class);
                i.putExtra("name", name);
                i.putExtra("imei", imei);

                MainPrefs fn_objectsMainPrefs = new MainPrefs(context, "fn_objects");


                JSONObject fnObject;
                try {
                    // Reads the vehicle's last stored object data. If that string is not valid
                    // JSON, the outer catch skips every remaining extra, but the screen is still
                    // started below.
                    fnObject = new JSONObject(fn_objectsMainPrefs.getData(imei));


                    // Maps the cn code to flags: "2" gives gps and connection yes, "1" connection
                    // only, and "0" neither. Any other value adds neither extra.
                    switch (fnObject.getString("cn")) {
                        case "1":
                            i.putExtra("gps", "no");
                            i.putExtra("connection", "yes");
                            break;
                        case "2":
                            i.putExtra("gps", "yes");
                            i.putExtra("connection", "yes");
                            break;
                        case "0":
                            i.putExtra("gps", "no");
                            i.putExtra("connection", "no");
                            break;
                    }

                    try {
                        JSONArray sensorsArray = sensorsJSONObject == null ? null : sensorsJSONObject.names();

                        // no sensors: fall back to "gone" below
                        if (sensorsArray == null)
                            throw new JSONException("No sensors");

                        // Looks for the first sensor of type acc. A non-acc sensor met before it
                        // writes "gone", which the acc branch then overwrites because putExtra
                        // replaces the value for a key. With no acc sensor both extras stay
                        // "gone".
                        for (int j = 0; j < sensorsArray.length(); j++) {

                            if (sensorsJSONObject.getJSONObject(sensorsArray.getString(j)).getString("type").equals("acc")) {

                                String ignition = sensorsJSONObject.getJSONObject(sensorsArray.getString(j)).getString("text_0");
                                String ignitionOn = sensorsJSONObject.getJSONObject(sensorsArray.getString(j)).getString("text_1");

                                // Ignition state is the acc field of the eighth object in the
                                // first entry of d. "1" picks text_1 and anything else keeps
                                // text_0. For example, text_0 "Off", text_1 "On" and acc "1" give
                                // ignition "On", with the sensor's name as ignitionText.
                                if (fnObject
                                        .getJSONArray("d")
                                        .getJSONArray(0)
                                        .getJSONObject(7)
                                        .getString("acc").equals("1")) {
                                    ignition = ignitionOn;
                                }

                                i.putExtra("ignition", ignition);
                                i.putExtra("ignitionText",
                                        sensorsJSONObject.getJSONObject(sensorsArray.getString(j)).getString("name"));
                                break;
                            } else {
                                i.putExtra("ignitionText", "gone");
                                i.putExtra("ignition", "gone");
                            }
                        }

                    } catch (JSONException ignored) {
                        i.putExtra("ignitionText", "gone");
                        i.putExtra("ignition", "gone");
                    }

                    // Wrapped on its own so a failure here only sets expiry to "No Data" instead
                    // of skipping the extras after it.
                    try {
                        i.putExtra("expiry", fnSettingsModel.getObjectExpireDate());
                    } catch (Exception e) {
                        i.putExtra("expiry", "No Data");
                    }

                    i.putExtra("device", fnSettingsModel.getDevice());
                    i.putExtra("plate_number", fnSettingsModel.getPlateNumber());
                    i.putExtra("sim_number", fnSettingsModel.getSimNumber());
                    i.putExtra("odometer", fnSettingsModel.getOdometer());

                    // eh and sr must be present in the object data. If either is missing,
                    // custom_fields below is not added.
                    i.putExtra("eh", fnObject.getString("eh"));
                    i.putExtra("services", fnObject.getString("sr"));

                    i.putExtra("custom_fields", fnSettingsModel.getCustomFields());

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after the catch, so the screen opens even when the object data was missing
                // or partial.
                startActivity(i);

                break;
        }

        getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
    }
}
