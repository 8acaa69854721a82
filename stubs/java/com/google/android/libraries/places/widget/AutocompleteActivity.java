// Stand-in for the Places SDK (Google's place search service, not reachable here): a search screen
// with one field. "name, latitude, longitude" or "latitude, longitude" gives that place; anything
// else ends with RESULT_ERROR; back ends with RESULT_CANCELED.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = RESULT_FIRST_USER + 1;
    static final String EXTRA_ID = "place_id", EXTRA_NAME = "place_name", EXTRA_LAT = "place_lat", EXTRA_LNG = "place_lng";
    static final String EXTRA_STATUS_CODE = "status_code", EXTRA_STATUS_MESSAGE = "status_message";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Search place");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText query = new EditText(this);
        query.setHint("name, latitude, longitude");
        layout.addView(query);
        Button search = new Button(this);
        search.setText("Search");
        search.setOnClickListener(v -> answer(query.getText().toString()));
        layout.addView(search);
        setContentView(layout);
        setResult(RESULT_CANCELED);
    }

    private void answer(String query) {
        String[] parts = query.split(",");
        Intent data = new Intent();
        try {
            if (parts.length < 2 || parts.length > 3) throw new NumberFormatException(query);
            double lat = Double.parseDouble(parts[parts.length - 2].trim());
            double lng = Double.parseDouble(parts[parts.length - 1].trim());
            if (Math.abs(lat) > 90 || Math.abs(lng) > 180) throw new NumberFormatException(query);
            // The id is made from the name, not supplied by the Places service: "Town Hall, 51.5,
            // -0.1" gives the name "Town Hall" and the id "town_hall", and "51.5, -0.1" gives the
            // name "51.5, -0.1" and the id "51.5,_-0.1".
            String name = parts.length == 3 ? parts[0].trim() : lat + ", " + lng;
            data.putExtra(EXTRA_ID, name.toLowerCase().replace(' ', '_')).putExtra(EXTRA_NAME, name)
                    .putExtra(EXTRA_LAT, lat).putExtra(EXTRA_LNG, lng);
            setResult(RESULT_OK, data);
        } catch (NumberFormatException e) {
            data.putExtra(EXTRA_STATUS_CODE, 8).putExtra(EXTRA_STATUS_MESSAGE, "No place found for \"" + query + "\"");
            setResult(RESULT_ERROR, data);
        }
        finish();
    }
}
