/*
 * Binds one vehicle row per IMEI in imeiArray, reading that IMEI's live data from
 * fnObjectsFullObject and its settings from fnSettingsFullObject. A bind fills in the expiry,
 * name, status, odometer, connection and GPS icons, and the ignition and sensor displays. When the
 * live data has at least one "d" record, the bind also wires the row's tabs to the live map,
 * mileage, history and fuel screens and to a shared bottom sheet. Colours come from SettingsPrefs
 * as strings parsed by Color.parseColor. Any exception is printed, and the row keeps whatever was
 * set before the failure.
 */
package com.zalderex.track.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalderex.track.R;
import com.zalderex.track.activities.FuelSummaryActivity;
import com.zalderex.track.activities.HistoryActivity;
import com.zalderex.track.activities.KmSummaryActivity;
import com.zalderex.track.activities.LiveMapActivity;
import com.zalderex.track.fragments.VehicleBottomSheetFragment;
import com.zalderex.track.helpers.Helper;
import com.zalderex.track.model.FnSettingsModel;
import com.zalderex.track.sharedPrefs.SettingsPrefs;
import com.zalderex.track.viewHolders.DevicesViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

public class DevicesAdapter extends RecyclerView.Adapter<DevicesViewHolder> {

    private static final String TAG = "DevicesAdapter";
    private Context context;
    private JSONArray imeiArray;
    /**
     * Live data keyed by IMEI. Each value is read for its "ststr", "o", "st", "cn" and "d" keys.
     */
    private JSONObject fnObjectsFullObject;
    /**
     * Settings keyed by IMEI. Each value is a JSON array, and FnSettingsModel is built from its
     * string form.
     */
    private JSONObject fnSettingsFullObject;
    private SettingsPrefs settingsPrefs;
    /**
     * One fragment instance is shared by all rows. The isAdded check in the row click keeps a
     * second tap from showing it again while it is still attached.
     */
    private VehicleBottomSheetFragment bottomSheetFragment;

    public DevicesAdapter(Context context, JSONArray imeiArray, JSONObject fnObjectsFullObject, JSONObject fnSettingsFullObject) {
        this.context = context;
        settingsPrefs = new SettingsPrefs(context);
        this.imeiArray = imeiArray;
        this.fnObjectsFullObject = fnObjectsFullObject;
        this.fnSettingsFullObject = fnSettingsFullObject;
        bottomSheetFragment = new VehicleBottomSheetFragment();
    }

    @Override
    public DevicesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vehicle_list_item, parent, false);
        return new DevicesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DevicesViewHolder holder, int position) {
        try {
            // An IMEI with no live data skips the whole bind, so a recycled view keeps the
            // previous vehicle's contents.
            if (fnObjectsFullObject.has(imeiArray.getString(position))) {
                JSONObject fnObjectsObject = fnObjectsFullObject.getJSONObject(imeiArray.getString(position));

                // If the settings have no array for this IMEI, optJSONArray gives null and
                // toString throws. The catch below then ends the bind.
                final FnSettingsModel fnSettingsModel = new FnSettingsModel(fnSettingsFullObject.optJSONArray(imeiArray.getString(position)).toString());

                String objectExpireDate = fnSettingsModel.getObjectExpireDate();
                // Worked example for the rule below: a difference of 6 days gives the stopped
                // colour, and 7 gives the moving colour.
                long daysDiff = Helper.compareDates(objectExpireDate);
                // Any day difference below 7, negative values (already expired) included, gets the
                // stopped-vehicle color. Anything else gets the moving-vehicle color.
                if (daysDiff < 7){
                    holder.getExpiryTextView().setTextColor(Color.parseColor(settingsPrefs.getSTOPPED_VEHICLE()));
                }else{
                    holder.getExpiryTextView().setTextColor(Color.parseColor(settingsPrefs.getMOVING_VEHICLE()));
                }
                String finalExpiryDate = Helper.formatExpiryDate(objectExpireDate);
                holder.getExpiryTextView().setText("Expires On : " + finalExpiryDate);

                // The uppercased name is both displayed and passed to getCHOOSE_ICON, so the icon
                // lookup uses the uppercased form.
                final String name = fnSettingsModel.getName().toUpperCase();
                final String imei = imeiArray.getString(position);
                holder.getTextView_name().setText(name);
                holder.getTextView_imei().setText(imeiArray.getString(position));

                // Parts 0 and 1 are joined around the "since" string. Fewer than two parts throws
                // into the catch, and the status text stays unset.
                String[] statusParts = Helper.formatString(fnObjectsObject.getString("ststr"));
                holder.getTextView_status().setText(statusParts[0] + context.getString(R.string.since) + " " + statusParts[1]);
                // "o" is shown exactly as received with a " KM" suffix; no unit conversion happens
                // here.
                holder.getTextView_odometer().setText(fnObjectsObject.getString("o") + " KM");

                // "st" selects the icon together with the icon chosen for this name. It also sets
                // the status color: "s" and "false" are stopped, "m" is moving (and the speed text
                // blinks), "i" is idle and "off" is offline. Any other value leaves the color
                // unchanged. A recycled row's blinking stops first.
                final String status = fnObjectsObject.getString("st");
                holder.getTextView_speed().clearAnimation();
                holder.getVehicleIconImageView().setImageResource(Helper.getMarker(status, settingsPrefs.getCHOOSE_ICON(name)));
                switch (status){
                    case "s":
                    case "false":
                        holder.getTextView_status().setTextColor(Color.parseColor(settingsPrefs.getSTOPPED_VEHICLE()));
                        break;
                    case "m":
                        holder.getTextView_speed().startAnimation(AnimationUtils.loadAnimation(context, R.anim.blinking_animation));
                        holder.getTextView_status().setTextColor(Color.parseColor(settingsPrefs.getMOVING_VEHICLE()));
                        break;
                    case "i":
                        holder.getTextView_status().setTextColor(Color.parseColor(settingsPrefs.getIDLE_VEHICLE()));
                        break;
                    case "off":
                        holder.getTextView_status().setTextColor(Color.parseColor(settingsPrefs.getOFFLINE_VEHICLE()));
                        break;
                }

                // "cn" is a level. "0" means neither link, "1" means connection only and "2" means
                // connection and GPS. Any other value leaves both icons and texts as the recycled
                // view last had them.
                switch (fnObjectsObject.getString("cn")){
                    case "0":
                        holder.getGpsImageView().setColorFilter(ContextCompat.getColor(context, R.color.grey_for_icons_color), PorterDuff.Mode.SRC_ATOP);
                        holder.getConnectionImageView().setColorFilter(ContextCompat.getColor(context, R.color.grey_for_icons_color), PorterDuff.Mode.SRC_ATOP);
                        holder.getTextView_connection().setText("Connection : No");
                        holder.getTextView_gps().setText("Gps : No");
                        break;
                    case "1":
                        holder.getGpsImageView().setColorFilter(ContextCompat.getColor(context, R.color.grey_for_icons_color), PorterDuff.Mode.SRC_ATOP);
                        holder.getConnectionImageView().setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
                        holder.getTextView_connection().setText("Connection : Yes");
                        holder.getTextView_gps().setText("GPS : No");
                        break;
                    case "2":
                        holder.getGpsImageView().setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
                        holder.getConnectionImageView().setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
                        holder.getTextView_connection().setText("Connection : Yes");
                        holder.getTextView_gps().setText("GPS : Yes");
                        break;
                }

                // Only the first "d" record is used. Its indexes 2, 3, 5 and 6 are taken as
                // latitude, longitude, angle and speed.
                if (fnObjectsObject.getJSONArray("d").length() >= 1) {
                    final JSONArray jsonArray_d = fnObjectsObject.getJSONArray("d").getJSONArray(0);

                    // These final strings are captured by the listeners below, so each tab opens
                    // its screen with the values from this bind rather than the values current at
                    // tap time.
                    final String lat = jsonArray_d.optString(2);
                    final String lng = jsonArray_d.optString(3);
                    final String speed = jsonArray_d.optString(6);
                    final String angle = jsonArray_d.optString(5);

                    //LIVE TRACKING TAB
                    holder.getLiveTrackingLinearLayout().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, LiveMapActivity.class);
                            intent.putExtra("name", name);
                            intent.putExtra("imei", imei);
                            intent.putExtra("lat", lat);
                            intent.putExtra("lng", lng);
                            intent.putExtra("speed", speed);
                            intent.putExtra("angle", angle);
                            context.startActivity(intent);
                        }
                    });

                    //BOTTOM SHEET FRAGMENT
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!bottomSheetFragment.isAdded()) {
                                new Helper().showBottomSheetDialogFragment(name, lat, lng, imei, speed, angle, bottomSheetFragment, context);
                            }
                        }
                    });

                    //MILAGE TAB
                    holder.getMilage_linearLayout().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, KmSummaryActivity.class);
                            intent.putExtra("name", name);
                            intent.putExtra("from", "km_summary");
                            intent.putExtra("imei", imei);
                            context.startActivity(intent);
                        }
                    });

                    //ENGINE HOURS TAB
                    holder.getEngine_hours_linearLayout().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, HistoryActivity.class);
                            intent.putExtra("name", name);
                            intent.putExtra("imei", imei);
                            intent.putExtra("lat", lat);
                            intent.putExtra("lng", lng);
                            intent.putExtra("angle", angle);
                            context.startActivity(intent);
                        }
                    });

                    //FUEL LINEAR LAYOUT
                    holder.getFuelLinearLayout().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, FuelSummaryActivity.class);
                            intent.putExtra("name", name);
                            intent.putExtra("imei", imei);
                            intent.putExtra("lat", lat);
                            intent.putExtra("lng", lng);
                            intent.putExtra("angle", angle);
                            context.startActivity(intent);
                        }
                    });

                    // Shows the same index-6 value that the listeners received as speed.
                    holder.getTextView_speed().setText(jsonArray_d.optString(6));

                    // When the settings have no sensor object, or an empty one, the name list stays
                    // empty and both sensor loops are skipped.
                    JSONObject jsonObject_sensors_names = fnSettingsModel.getSensorJsonObject();
                    JSONArray jsonArray_sensor_names = new JSONArray();
                    if (jsonObject_sensors_names != null && jsonObject_sensors_names.length() > 0) {
                        jsonArray_sensor_names = jsonObject_sensors_names.names();
                    }

                    // Because this branch requires at least one "d" record, the sensor helpers
                    // receive the same first record as jsonArray_d.
                    JSONArray jsonArray_d_all = fnObjectsObject.getJSONArray("d");
                    JSONArray jsonArray_d_s = new JSONArray();
                    if (jsonArray_d_all.length() != 0) {
                        jsonArray_d_s = jsonArray_d_all.getJSONArray(0);
                    }

                    //CHECK IF FUEL IS ENABLED OR NOT IF YES THAN SHOW LAYOUT IF NO THAN HIDE THE LAYOUT
                    for (int i = 0; i < jsonArray_sensor_names.length(); i++) {
                        JSONObject jsonObject_sensor = jsonObject_sensors_names.getJSONObject(jsonArray_sensor_names.getString(i));

                        if (jsonObject_sensor.getString("name").equals("Fuel Level")){
                            holder.getFuelLinearLayout().setVisibility(View.VISIBLE); //show layout
                            break;
                        }else{
                            holder.getFuelLinearLayout().setVisibility(View.GONE);    //hide layout
                        }
                    }

                    // Shown again below only for a vehicle with an ignition sensor.
                    holder.getIgnitionLinearLayout().setVisibility(View.GONE);
                    // A sensor whose name is IGNITION or ENGINE, in any case, fills the ignition
                    // row. If several match, each overwrites the previous one, so the last one
                    // shown wins. Every other sensor goes to Helper.checkAndSetSensor with its
                    // index, and that helper writes into the sensors layout.
                    for (int i =0; i < jsonArray_sensor_names.length(); i++){
                        JSONObject jsonObject_sensor = jsonObject_sensors_names.getJSONObject(jsonArray_sensor_names.getString(i));

                        final String sensorName = jsonObject_sensor.getString("name");
                        final String result_type = jsonObject_sensor.getString("result_type");
                        String val_str = "";

                        if (sensorName.toUpperCase().equals("IGNITION") || sensorName.toUpperCase().equals("ENGINE")){
                            // A result_type other than percentage, value or logic leaves val_str
                            // empty, and the check below then treats it as off.
                            switch (result_type) {
                                case "percentage":
                                    val_str = Helper.getSensorValueForResultTypePercentage(jsonObject_sensor, jsonArray_d_s);
                                    break;
                                case "value":
                                    val_str = Helper.getSensorValueForResultTypeValue(jsonObject_sensor, jsonArray_d_s);
                                    break;
                                case "logic":
                                    val_str = Helper.getSensorValueForResultTypeLogic(jsonObject_sensor, jsonArray_d_s);
                                    break;
                            }

                            // Only the word "on", in any case, gives the primary colour. For
                            // example, "ON" lights the icon, while "1" or an empty value greys it.
                            if (val_str.toLowerCase().equals("on")){
                                holder.getIgnitionImageView().setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
                            }else{
                                holder.getIgnitionImageView().setColorFilter(ContextCompat.getColor(context, R.color.grey_for_icons_color), PorterDuff.Mode.SRC_ATOP);
                            }
                            holder.getIgnitionLinearLayout().setVisibility(View.VISIBLE);
                            holder.getTextView_ignition().setText(sensorName + " : " + val_str);
                        }else{
                            Helper.checkAndSetSensor(i, jsonObject_sensors_names, jsonArray_d_s, holder.getSensorsLinearLayout());
                        }
                    }
                    // Returning here skips the not-connected reset below. That reset runs only
                    // when the vehicle has live data but an empty "d" array.
                    return;
                }

                // With no position data, the row shows "Not Connected" and speed "0", and the item
                // view is made non-clickable. The tabs lose a recycled row's listeners.
                holder.getLiveTrackingLinearLayout().setOnClickListener(null);
                holder.itemView.setOnClickListener(null);
                holder.getMilage_linearLayout().setOnClickListener(null);
                holder.getEngine_hours_linearLayout().setOnClickListener(null);
                holder.getFuelLinearLayout().setOnClickListener(null);
                holder.getTextView_status().setText("Not Connected");
                // setOnClickListener makes a view clickable even when given null, so this call has
                // to come after the listener reset above.
                holder.itemView.setClickable(false);
                holder.getTextView_speed().setText("0");
            }
        }catch (Exception e){
            // Catches JSON errors and parse failures, such as a colour string from the prefs that
            // Color.parseColor rejects. Whatever was set before the failure stays, and the rest of
            // the row is not updated.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The count includes IMEIs that have no live data; those rows are still laid out but are
        // not filled in.
        return imeiArray.length();
    }
}
