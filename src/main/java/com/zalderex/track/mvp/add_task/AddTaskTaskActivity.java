/*
 * Add-task form screen that collects a device, name, description, priority, status, start and end
 * date-times and start and end places, then hands them to the presenter to save. Dates and times
 * come from picker dialogs and are written into text views. Each place is picked in two steps: a
 * Places autocomplete overlay, then a map picker centred on the chosen place. locationRequestCode
 * remembers across those two activity results whether the start or end place is being picked, and
 * the picked coordinates stay in fields until Save reads them.
 */
package com.zalderex.track.mvp.add_task;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.zalderex.track.R;
import com.zalderex.track.adapters.CustomSpinnerAdapter;
import com.sucho.placepicker.AddressData;
import com.sucho.placepicker.PlacePicker;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddTaskTaskActivity extends AppCompatActivity implements AddTaskActivityMvpView {
    private static final String TAG = "AddTaskTaskActivity";
    /**
     * Same object as this; used as the Context inside anonymous listeners.
     */
    private AddTaskTaskActivity activity;
    private Spinner objectSpinner;
    private Spinner prioritySpinner;
    private Spinner statusSpinner;
    private TextView startDateTextView;
    private TextView endDateTextView;
    private TextView startLocationTextView;
    private TextView endLocationTextView;
    private Button cancelButton;
    private Button saveButton;
    private EditText nameEditText;
    private EditText descriptionEditText;
    private TextView startTimeTextView;
    private TextView endTimeTextView;
    /**
     * 1001 and 1002 tag the map picker result for the start or end place, and 1003 tags the
     * autocomplete overlay.
     */
    private static final int END_LOCATION_REQUEST_CODE = 1002;
    private static final int START_LOCATION_REQUEST_CODE = 1001;
    private static final int AUTO_COMPLETE_REQUEST_CODE = 1003;
    /**
     * Set by the start or end place click before the overlay opens, then reused as the map
     * picker's request code, so its value decides which fields onActivityResult fills.
     */
    private int locationRequestCode;
    /**
     * Set only in onActivityResult and null until a place is picked for that end; Save sends the
     * coordinates from these fields but the address from the text view, and a null coordinate
     * makes the interactor report an error.
     */
    private String start_address;
    private String start_latitude;
    private String start_longitude;
    private String end_address;
    private String end_latitude;
    private String end_longitude;
    private AddTaskMvpPresenter addTaskMvpPresenter;

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with ViewPump so its inflation interceptors apply to this
        // activity's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_add_task);
        objectSpinner = findViewById(R.id.objectSpinner);
        prioritySpinner = findViewById(R.id.prioritySpinner);
        statusSpinner = findViewById(R.id.statusSpinner);
        startDateTextView = findViewById(R.id.startDateTextView);
        endDateTextView = findViewById(R.id.endDateTextView);
        startLocationTextView = findViewById(R.id.startAddressTextView);
        endLocationTextView = findViewById(R.id.endAddressTextView);
        cancelButton = findViewById(R.id.cancel_button);
        saveButton = findViewById(R.id.save_button);
        nameEditText = findViewById(R.id.taskNameEditText);
        descriptionEditText = findViewById(R.id.descriptionEditText);
        startTimeTextView = findViewById(R.id.startTimeTextView);
        endTimeTextView = findViewById(R.id.endTimeTextView);

        // Built with a fresh interactor; loadObjectList fills the device spinner before any
        // listener is attached.
        addTaskMvpPresenter = new AddTaskPresneter(this, new AddTaskInteractor());

        addTaskMvpPresenter.loadObjectList();

        startDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDateTextView(startDateTextView);
            }
        });
        startTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTimeTextView(startTimeTextView);
            }
        });
        endDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDateTextView(endDateTextView);
            }
        });
        endTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTimeTextView(endTimeTextView);
            }
        });
        // Both place views share one autocomplete flow; only the request code stored first tells
        // the later results apart.
        startLocationTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationRequestCode = START_LOCATION_REQUEST_CODE;
                showAutoCompleteView();
            }
        });
        endLocationTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationRequestCode = END_LOCATION_REQUEST_CODE;
                showAutoCompleteView();
            }
        });
        setUpPrioritySpinner();
        setUpStatusSpinner();
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String start_location = startLocationTextView.getText().toString();
                String end_location = endLocationTextView.getText().toString();
                // Date and time are joined with a space, e.g. the date then "09:05:00"; the joined
                // string is never empty, so the interactor's empty check cannot reject it even if
                // neither picker was used.
                String start_date = startDateTextView.getText().toString() + " " + startTimeTextView.getText().toString();
                String end_date = endDateTextView.getText().toString() + " " + endTimeTextView.getText().toString();
                // No device may be selected when the object list is empty; a null IMEI is reported as an error
                JSONObject selectedObject = (JSONObject) objectSpinner.getSelectedItem();
                String imei = selectedObject != null ? selectedObject.optString("IMEI") : null;
                String priority = prioritySpinner.getSelectedItem().toString();
                // Status and priority are sent as their labels; only status is mapped to a code,
                // in the interactor.
                String status = statusSpinner.getSelectedItem().toString();
                String name = nameEditText.getText().toString();
                String description = descriptionEditText.getText().toString();
                addTaskMvpPresenter.saveTask(name, imei, description, priority, status, start_date, start_location, start_latitude, start_longitude, end_date, end_location, end_latitude, end_longitude);
            }
        });
    }

    private void setTimeTextView(TextView textView) {
        // Pads each part to two digits: hour 9, minute 5, second 0 become "09:05:00".
        final DecimalFormat mFormat = new DecimalFormat("00");
        // The true flag asks for a 24-hour clock, so hourOfDay runs from 0 to 23.
        TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                Log.d(TAG, "onTimeSet() called with: view = [" + view + "], hourOfDay = [" + hourOfDay + "], minute = [" + minute + "], second = [" + second + "]");
                String time = mFormat.format(hourOfDay) + ":" + mFormat.format(minute) + ":" + mFormat.format(second);
                textView.setText(time);
            }
        }, true).show(getSupportFragmentManager(), "TimePickerDialog");
    }

    private void showAutoCompleteView() {
        // Only ID, name and coordinates are requested; the coordinates are what the map picker
        // needs next.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG);
        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields).build(activity);
        // This result arrives under the same code for start and end; locationRequestCode carries
        // that choice.
        startActivityForResult(intent, AUTO_COMPLETE_REQUEST_CODE);
    }

    private void setDateTextView(TextView textView) {
        // Month index 0 with day 7 gives "01" and "07", so the text reads year-MM-dd.
        final DecimalFormat mFormat = new DecimalFormat("00");
        DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                Log.d(TAG, "onDateSet() called with: view = [" + view + "], year = [" + year + "], monthOfYear = [" + monthOfYear + "], dayOfMonth = [" + dayOfMonth + "]");
                // monthOfYear is zero-based
                String date = year + "-" + mFormat.format(monthOfYear + 1) + "-" + mFormat.format(dayOfMonth);
                textView.setText(date);
            }
        }).show(getSupportFragmentManager(), "DatePickerDialog");
    }

    private void setUpStatusSpinner() {
        // These labels must match the interactor's status switch exactly, or the label reaches
        // SaveNewTask unconverted.
        String[] statusList = new String[]{"New", "In Progress", "Completed", "Failed"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, statusList);
        statusSpinner.setAdapter(adapter);
    }

    private void setUpPrioritySpinner() {
        // Sent as the selected label text; nothing converts priority to a code.
        String[] priorityList = new String[]{"Low", "High", "Normal"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, priorityList);
        prioritySpinner.setAdapter(adapter);
    }

    @Override
    public void showObjectSpinner(JSONArray objectList) {
        // CustomSpinnerAdapter takes a List, so the array is copied; each item stays a JSONObject,
        // which the save listener casts back to read "IMEI".
        List<JSONObject> objectsList = new ArrayList<>();
        for (int i = 0; i < objectList.length(); i++) {
            objectsList.add(objectList.optJSONObject(i));
        }
        objectSpinner.setAdapter(new CustomSpinnerAdapter(activity, R.layout.simple_spinner, objectsList));
    }

    @Override
    public void showError() {
        // The form stays open so the user can fill the rejected field.
        Toast.makeText(activity, "Check All feilds", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showSuccess() {
        Toast.makeText(activity, "Task Created", Toast.LENGTH_SHORT).show();
        // Closes the form once the task is reported as created.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");

        // The picker returns no data when it is closed without choosing a location
        if (requestCode == START_LOCATION_REQUEST_CODE && data != null) {
            // The map picker returns an AddressData parcel under "ADDRESS_INTENT"; the first
            // address line and both coordinates, as strings, are kept for Save.
            AddressData addressData = Objects.requireNonNull(data).getParcelableExtra("ADDRESS_INTENT");

            start_address = Objects.requireNonNull(Objects.requireNonNull(addressData).getAddressList()).get(0).getAddressLine(0);
            start_latitude = String.valueOf(addressData.getLatitude());
            start_longitude = String.valueOf(Objects.requireNonNull(addressData).getLongitude());
            startLocationTextView.setText(start_address);
        } else if (requestCode == END_LOCATION_REQUEST_CODE && data != null) {
            // Mirrors the start branch for the end place fields.
            AddressData addressData = Objects.requireNonNull(data).getParcelableExtra("ADDRESS_INTENT");

            end_address = Objects.requireNonNull(Objects.requireNonNull(addressData).getAddressList()).get(0).getAddressLine(0);
            end_latitude = String.valueOf(addressData.getLatitude());
            end_longitude = String.valueOf(Objects.requireNonNull(addressData).getLongitude());
            endLocationTextView.setText(end_address);
        } else if (requestCode == AUTO_COMPLETE_REQUEST_CODE) {
            // On success the chosen place's coordinates open the map picker, whose result comes
            // back under locationRequestCode; a cancelled overlay matches neither branch and does
            // nothing.
            if (resultCode == RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(Objects.requireNonNull(data));
                Log.i(TAG, "Place: " + place.getName() + ", " + place.getId());
                startLocationPickerMap(Objects.requireNonNull(place.getLatLng()));
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(Objects.requireNonNull(data));
                // Errors are only logged; the place field keeps its previous text and coordinates.
                Log.i(TAG, String.valueOf(status.getStatusMessage()));
            }
        }
    }

    private void startLocationPickerMap(LatLng latLng) {

        Intent intent = new PlacePicker.IntentBuilder()
                .setLatLong(latLng.latitude, latLng.longitude)  // Initial Latitude and Longitude the Map will load into
                .showLatLong(true)  // Show Coordinates in the Activity
                .setAddressRequired(true)           // Set If return only Coordinates if cannot fetch Address for the coordinates
                .build(this);
        // Uses the code stored when the place view was clicked, so the result lands in the start
        // or end branch of onActivityResult.
        startActivityForResult(intent, locationRequestCode);
    }
}
