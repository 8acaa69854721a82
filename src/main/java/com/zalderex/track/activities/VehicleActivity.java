/*
 * Shows a vehicle's details as a two-column grid of label, value and icon items built from intent
 * extras. Nine fixed items come first in a set order, with the expiry date reformatted. Then comes
 * one item per entry of the services JSON array, then one per entry of the custom_fields JSON
 * object, each name mapped to an icon with a shared fallback. The list is built in full in
 * onCreate and handed to CustomVehicleInfoAdapter once.
 */
package com.zalderex.track.activities;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalderex.track.R;
import com.zalderex.track.adapters.CustomVehicleInfoAdapter;
import com.zalderex.track.helpers.Helper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleActivity extends AppCompatActivity {

    private static final String TAG = "VehicleActivity";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle);
        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setTitle(getIntent().getStringExtra("name"));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // The order of items in this list is the order on screen.
        List<VehicleInfoModel> vehicleInfoModels = new ArrayList<>();

        String expiryDate = getIntent().getStringExtra("expiry");
        // Converts the expiry extra from year-month-day digits into day, full month name, year.
        // The English locale keeps month names fixed regardless of the device language. If parsing
        // fails, expiryDate keeps the raw extra text.
        DateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        SimpleDateFormat toFormat = new SimpleDateFormat("dd, MMMM, yyyy", Locale.ENGLISH);
        try {
            Date date = fromFormat.parse(expiryDate);
            expiryDate = toFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // Each fixed item pairs a literal label with the matching extra; connection and gps values
        // pass through Helper.toTitleCase first.
        vehicleInfoModels
                .add(new VehicleInfoModel("IMEI",
                        getIntent().getStringExtra("imei"),
                        (R.drawable.vehicle_info_imei)));

        vehicleInfoModels
                .add(new VehicleInfoModel("Plate Number",
                        getIntent().getStringExtra("plate_number"),
                        (R.drawable.vehicle_info_plate_number)));

        vehicleInfoModels
                .add(new VehicleInfoModel("Sim Number",
                        getIntent().getStringExtra("sim_number"),
                        (R.drawable.vehicle_info_sim_no)));


        vehicleInfoModels
                .add(new VehicleInfoModel("Odometer",
                        getIntent().getStringExtra("odometer"),
                        (R.drawable.vehicle_info_odometer)));

        vehicleInfoModels
                .add(new VehicleInfoModel("ExpiryDate",
                        expiryDate,
                        (R.drawable.vehicle_info_expiry_date)));

        vehicleInfoModels
                .add(new VehicleInfoModel("Device",
                        getIntent().getStringExtra("device"),
                        (R.drawable.vehicle_info_device)));

        vehicleInfoModels
                .add(new VehicleInfoModel("Internet",
                        Helper.toTitleCase(getIntent().getStringExtra("connection")),
                        (R.drawable.vehicle_info_internet)));

        vehicleInfoModels
                .add(new VehicleInfoModel("GPS",
                        Helper.toTitleCase(getIntent().getStringExtra("gps")),
                        (R.drawable.vehicle_info_gps)));

        vehicleInfoModels
                .add(new VehicleInfoModel("Engine Hours",
                        getIntent().getStringExtra("eh"),
                        (R.drawable.vehicle_info_engine_hours)));

        // services is read as a JSON array of objects carrying name and status. If the whole text
        // fails to parse, all service items are skipped but the fixed items already added remain.
        String services = getIntent().getStringExtra("services");

        try {
            JSONArray jsonArray = new JSONArray(services);
            for (int i = 0; i < jsonArray.length(); i++) {
                // optString returns an empty string for a missing key, so an entry without a name
                // gets an empty label and the default icon.
                JSONObject obj = jsonArray.optJSONObject(i);
                String name = obj.optString("name");
                String status = obj.optString("status");
                int image;
                // The icon is chosen by exact, case-sensitive name match; any other name,
                // including a differently capitalised one, gets common_service.
                switch (name) {
                    case "Tyre Change":
                        image = R.drawable.tyre_change;
                        break;
                    case "Fitness":
                        image = R.drawable.car_fitness;
                        break;
                    case "Oil Filter":
                        image = R.drawable.oil_filter_change;
                        break;
                    case "Insurance":
                        image = R.drawable.insurance;
                        break;
                    case "AC Filter":
                        image = R.drawable.ac_filter_change;
                        break;
                    case "Engine Oil":
                        image = R.drawable.engine_oil_change;
                        break;
                    case "Route Permit":
                        image = R.drawable.route_permit;
                        break;
                    case "Tax Token":
                        image = R.drawable.tax_token;
                        break;
                    default:
                        image = R.drawable.common_service;
                }
                vehicleInfoModels.add(new VehicleInfoModel(name, status, image));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String customFields = getIntent().getStringExtra("custom_fields");

        // The literal text [] is skipped before parsing, since custom fields are read as a JSON
        // object and JSONObject does not accept array text.
        if (!customFields.equals("[]")) {

            try {
                JSONObject jsonObject = new JSONObject(customFields);
                // names() yields the object's keys. Each key's value is itself an object holding
                // name and value, so the key text is never displayed.
                JSONArray jsonArray = jsonObject.names();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonObject.optJSONObject(jsonArray.optString(i));
                    String name = obj.optString("name");
                    String value = obj.optString("value");

                    int image;

                    // Only Voice and Remote Shutdown have their own icons; every other custom
                    // field uses common_service.
                    switch (name) {
                        case "Voice":
                            image = R.drawable.voice_monitoring;
                            break;
                        case "Remote Shutdown":
                            image = R.drawable.engine_cut_off;
                            break;
                        default:
                            image = R.drawable.common_service;

                    }

                    vehicleInfoModels.add(
                            new VehicleInfoModel(name, Helper.toTitleCase(value), image));
                }
            } catch (JSONException e) {
                // A parse failure here skips the custom fields, while the fixed and service items
                // already in the list are kept.
                e.printStackTrace();
            }

        }


        RecyclerView recyclerView = findViewById(R.id.vehicleInfo_RecyclerView);
        // Lays the items out two per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        recyclerView.setAdapter(new CustomVehicleInfoAdapter(this, vehicleInfoModels));

    }
}
