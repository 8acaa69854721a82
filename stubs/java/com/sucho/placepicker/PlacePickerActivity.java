// Stand-in for the sucho place-picker library (not served by any registry here): the start point as
// editable latitude and longitude; confirm returns it with its address in "ADDRESS_INTENT" (line 0 is
// Android's Geocoder answer when it has one, else the coordinates); back returns no Intent.
package com.sucho.placepicker;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlacePickerActivity extends Activity {
    static final String EXTRA_LAT = "picker_lat", EXTRA_LNG = "picker_lng", EXTRA_SHOW_LAT_LNG = "picker_show_lat_lng";
    private EditText latitude, longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Pick a place");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        latitude = field(layout, "Latitude", getIntent().getDoubleExtra(EXTRA_LAT, 0));
        longitude = field(layout, "Longitude", getIntent().getDoubleExtra(EXTRA_LNG, 0));
        Button confirm = new Button(this);
        confirm.setText("Confirm");
        confirm.setOnClickListener(v -> confirm());
        layout.addView(confirm);
        setContentView(layout);
    }

    private EditText field(LinearLayout layout, String hint, double value) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        field.setText(String.valueOf(value));
        field.setVisibility(getIntent().getBooleanExtra(EXTRA_SHOW_LAT_LNG, true) ? View.VISIBLE : View.GONE);
        layout.addView(field);
        return field;
    }

    private void confirm() {
        double lat, lng;
        try {
            lat = Double.parseDouble(latitude.getText().toString());
            lng = Double.parseDouble(longitude.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Enter a latitude and a longitude", Toast.LENGTH_SHORT).show();
            return;
        }
        List<Address> addresses = new ArrayList<>();
        try {
            List<Address> found = new Geocoder(this, Locale.getDefault()).getFromLocation(lat, lng, 1);
            if (found != null && !found.isEmpty() && found.get(0).getAddressLine(0) != null) addresses.add(found.get(0));
        } catch (IOException | IllegalArgumentException ignored) {
            // no geocoder answer: the coordinates stand in for the address
        }
        if (addresses.isEmpty()) {
            Address address = new Address(Locale.getDefault());
            address.setLatitude(lat);
            address.setLongitude(lng);
            address.setAddressLine(0, lat + ", " + lng);
            addresses.add(address);
        }
        setResult(RESULT_OK, new android.content.Intent().putExtra("ADDRESS_INTENT", new AddressData(lat, lng, addresses)));
        finish();
    }
}
