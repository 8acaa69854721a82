/*
 * Lets the user define a maintenance service for one tracked object and pass it to the presenter
 * for saving. onCreate binds the views and wires the toggle buttons, the date picker, the
 * checkbox-driven visibility and the save button, then asks the presenter for the object list,
 * which arrives through showObjectSpinner and fills the spinner. Picking an object shows its
 * current odometer and engine hours from shared prefs. Save reads every field as text and passes
 * it with the selected IMEI to the presenter; showError and showSuccess report back to the user.
 */
package com.zalderex.track.mvp.add_maintenance_service;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.zalderex.track.Application;
import com.zalderex.track.R;
import com.zalderex.track.adapters.CustomSpinnerAdapter;
import com.zalderex.track.sharedPrefs.MainPrefs;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the view callbacks so the list of objects and the save result can be pushed to this
 * screen.
 */
public class AddMServiceActivity extends AppCompatActivity implements AddMServiceMvpView {
    private static final String TAG = "AddMServiceActivity";

    /**
     * Created in onCreate with a new interactor; both the list load and the save go through it.
     */
    private AddMServiceMvpPresenter addMServiceMvpPresenter;

    private Button dataListButton, popUpButton, cancel_button, save_button;

    /**
     * Both start false; each tap flips one, and save sends it as the text true or false.
     */
    private boolean dataListEnabled, popUpEnabled;

    private CheckBox odoMeterCheckBox, engineHoursCheckBox, daysCheckBox, updateLastServiceCheckBox, odometerTriggerCheckBox, engineHoursTriggerLeftCheckBox, daysTriggerLeftCheckBox;

    private EditText nameEditText, odometerIntervalKmEditText, odometerLastServiceKmEditText, engineHoursIntervalHEditText,
            engineHoursLastServiceHEditText, daysIntervalEditText, odometerTriggerLeftEditText, engineHoursTriggerLeftEditText,
            daysTriggerLeftEditText;

    private TextView daysLastServiceTextView, currentOdometerKmTextView, currentEngineHoursTextView;

    private Spinner objectSpinner;

    /**
     * Null until showObjectSpinner fills it.
     */
    private JSONArray spinnerDataJsonArray;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity,
        // which is why it happens here, before any layout is inflated.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_mservice);
        objectSpinner = findViewById(R.id.objectSpinner);
        dataListButton = findViewById(R.id.dataListButton);
        popUpButton = findViewById(R.id.popUpButton);
        cancel_button = findViewById(R.id.cancel_button);
        save_button = findViewById(R.id.save_button);
        odoMeterCheckBox = findViewById(R.id.odoMeterCheckBox);
        engineHoursCheckBox = findViewById(R.id.engineHoursCheckBox);
        daysCheckBox = findViewById(R.id.daysCheckBox);
        updateLastServiceCheckBox = findViewById(R.id.updateLastServiceCheckBox);
        odometerTriggerCheckBox = findViewById(R.id.odometerTriggerCheckBox);
        engineHoursTriggerLeftCheckBox = findViewById(R.id.engineHoursTriggerLeftCheckBox);
        daysTriggerLeftCheckBox = findViewById(R.id.daysTriggerLeftCheckBox);
        nameEditText = findViewById(R.id.nameEditText);
        odometerIntervalKmEditText = findViewById(R.id.odometerIntervalKmEditText);
        odometerLastServiceKmEditText = findViewById(R.id.odometerLastServiceKmEditText);
        engineHoursIntervalHEditText = findViewById(R.id.engineHoursIntervalHEditText);
        engineHoursLastServiceHEditText = findViewById(R.id.engineHoursLastServiceHEditText);
        daysIntervalEditText = findViewById(R.id.daysIntervalEditText);
        daysLastServiceTextView = findViewById(R.id.daysLastServiceTextView);
        odometerTriggerLeftEditText = findViewById(R.id.odometerTriggerLeftEditText);
        engineHoursTriggerLeftEditText = findViewById(R.id.engineHoursTriggerLeftEditText);
        daysTriggerLeftEditText = findViewById(R.id.daysTriggerLeftEditText);
        currentOdometerKmTextView = findViewById(R.id.currentOdometerKmTextView);
        currentEngineHoursTextView = findViewById(R.id.currentEngineHoursTextView);


        // Each of these two buttons is an on/off toggle whose state lives in its flag; the text
        // colour and background show it, black on grey for off and white on blue for on.
        dataListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataListEnabled) {
                    dataListButton.setTextColor(ContextCompat.getColor(AddMServiceActivity.this, R.color.black));
                    dataListButton.setBackground(ContextCompat.getDrawable(AddMServiceActivity.this, R.drawable.rounded_grey_button));
                    dataListEnabled = false;
                } else {
                    dataListButton.setTextColor(ContextCompat.getColor(AddMServiceActivity.this, R.color.white));
                    dataListButton.setBackground(ContextCompat.getDrawable(AddMServiceActivity.this, R.drawable.rounded_blue_button));
                    dataListEnabled = true;
                }
            }
        });

        popUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popUpEnabled) {
                    popUpButton.setTextColor(ContextCompat.getColor(AddMServiceActivity.this, R.color.black));
                    popUpButton.setBackground(ContextCompat.getDrawable(AddMServiceActivity.this, R.drawable.rounded_grey_button));
                    popUpEnabled = false;
                } else {
                    popUpButton.setTextColor(ContextCompat.getColor(AddMServiceActivity.this, R.color.white));
                    popUpButton.setBackground(ContextCompat.getDrawable(AddMServiceActivity.this, R.drawable.rounded_blue_button));
                    popUpEnabled = true;
                }
            }
        });

        daysLastServiceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two-digit padding keeps the date text fixed-width: month index 2 becomes 03
                // after the +1, and day 7 becomes 07.
                DecimalFormat mFormat = new DecimalFormat("00");
                DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based
                        String selected_date = year + "-" +                                                //	Year
                                mFormat.format(monthOfYear + 1) + "-" +              //	Month
                                mFormat.format(dayOfMonth);                            //	Day of month
                        // The picked date is kept only as this text, which save later reads as
                        // days_last.
                        daysLastServiceTextView.setText(selected_date);
                    }

                });
                // The fragment manager owns the dialog, and the tag names it there.
                dpd.show(getSupportFragmentManager(), "DatePickerDialog");
            }
        });

        // Must exist before loadObjectList runs at the end of onCreate.
        addMServiceMvpPresenter = new AddMServicePresenter(AddMServiceActivity.this, new AddMServiceInteractor());

        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without saving anything that was typed.
                finish();
            }
        });

        // The position maps back to spinnerDataJsonArray. This only works because the adapter is
        // built from that same array in the same order.
        objectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Log.d(TAG, "onItemSelected() called with: adapterView = [" + adapterView + "], view = [" + view + "], position = [" + position + "], id = [" + id + "]");
                // The IMEI of the chosen entry is the key for the per-object prefs lookup below;
                // the prefs are opened anew on every selection.
                String imei = spinnerDataJsonArray.optJSONObject(position).optString("IMEI");
                MainPrefs fn_objectPrefs = new MainPrefs(Application.getApp(), "fn_objects");

                try {
                    // The current odometer ("o") and engine hours ("eh") come from the
                    // "fn_objects" prefs, keyed by IMEI. If that entry fails to parse, both text
                    // views are cleared.
                    JSONObject jsonObject = new JSONObject(fn_objectPrefs.getData(imei));
                    // optString returns empty text for an absent key, so an object without a
                    // stored odometer or engine-hours value shows blank.
                    String odometer = jsonObject.optString("o");
                    String engineHours = jsonObject.optString("eh");
                    currentEngineHoursTextView.setText(engineHours);
                    currentOdometerKmTextView.setText(odometer);
                } catch (JSONException e) {
                    e.printStackTrace();
                    currentEngineHoursTextView.setText("");
                    currentOdometerKmTextView.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Log.d(TAG, "onNothingSelected() called with: adapterView = [" + adapterView + "]");
            }
        });

        // Ticking one of these checkboxes shows its inputs and unticking removes them from the
        // layout; each of these three groups pairs an interval field with a last-service field.
        setOnCheckedChange(odoMeterCheckBox, odometerIntervalKmEditText, odometerLastServiceKmEditText);
        setOnCheckedChange(engineHoursCheckBox, engineHoursIntervalHEditText, engineHoursLastServiceHEditText);
        setOnCheckedChange(daysCheckBox, daysIntervalEditText, daysLastServiceTextView);

        // Each trigger checkbox toggles a single input.
        setOnCheckedChange(odometerTriggerCheckBox, odometerTriggerLeftEditText);
        setOnCheckedChange(engineHoursTriggerLeftCheckBox, engineHoursTriggerLeftEditText);
        setOnCheckedChange(daysTriggerLeftCheckBox, daysTriggerLeftEditText);
        objectSpinner.setSelection(0);
        save_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No service can be saved before there is an object to save it for.
                if (objectSpinner.getSelectedItem() == null) return;
                // Every input is read as raw text, including those hidden by an unticked checkbox,
                // so a hidden field still sends whatever it holds.
                String name = nameEditText.getText().toString();
                // The cast relies on the adapter returning the JSONObject entries it was built
                // with, so the IMEI key can be read directly.
                String imei = ((JSONObject) objectSpinner.getSelectedItem()).optString("IMEI");
                // Booleans go out as the text true or false.
                String data_list = String.valueOf(dataListEnabled);
                String popup = String.valueOf(popUpEnabled);
                String odo = String.valueOf(odoMeterCheckBox.isChecked());
                String odo_interval = odometerIntervalKmEditText.getText().toString();
                String odo_last = odometerLastServiceKmEditText.getText().toString();
                String engh = String.valueOf(engineHoursCheckBox.isChecked());
                String engh_interval = engineHoursIntervalHEditText.getText().toString();
                String engh_last = engineHoursLastServiceHEditText.getText().toString();
                String days = String.valueOf(daysCheckBox.isChecked());
                String days_interval = daysIntervalEditText.getText().toString();
                String days_last = daysLastServiceTextView.getText().toString();
                String odo_left = String.valueOf(odometerTriggerCheckBox.isChecked());
                String odo_left_num = odometerTriggerLeftEditText.getText().toString();
                String engh_left = String.valueOf(engineHoursTriggerLeftCheckBox.isChecked());
                String engh_left_num = engineHoursTriggerLeftEditText.getText().toString();
                String days_left = String.valueOf(daysTriggerLeftCheckBox.isChecked());
                String days_left_num = daysTriggerLeftEditText.getText().toString();
                String update_last = String.valueOf(updateLastServiceCheckBox.isChecked());
                // Twenty values are passed with the IMEI last; all are strings, so the compiler
                // cannot catch a swap, and the order here must match the parameter order of
                // saveData.
                addMServiceMvpPresenter.saveData(name, data_list, popup, odo, odo_interval, odo_last,
                        engh, engh_interval, engh_last, days, days_interval, days_last, odo_left,
                        odo_left_num, engh_left, engh_left_num, days_left, days_left_num,
                        update_last, imei);
            }
        });
        // Starts the object list load; the spinner stays empty until the list reaches
        // showObjectSpinner.
        addMServiceMvpPresenter.loadObjectList();
        setTitle("Add Service");
    }

    /**
     * Ties two views to one checkbox: checked makes both VISIBLE, and unchecked makes both GONE so
     * they take up no space. Only later changes are handled, so the starting visibility comes from
     * the layout.
     */
    private void setOnCheckedChange(CheckBox checkBox, final View view, final View otherView) {
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    view.setVisibility(View.VISIBLE);
                    otherView.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                    otherView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Single-view form of the same toggle, used for the trigger fields.
     */
    private void setOnCheckedChange(CheckBox checkBox, final View view) {
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void showObjectSpinner(JSONArray jsonArray) {
        // Assigned before the adapter is set, so it is in place when a selection event reads it.
        this.spinnerDataJsonArray = jsonArray;
        final List<JSONObject> jsonObjects = new ArrayList<>();
        // Copies each entry into a list for the adapter in index order; an entry that is not an
        // object becomes null in the list.
        for (int i = 0; i < jsonArray.length(); i++) {
            jsonObjects.add(jsonArray.optJSONObject(i));

        }
        CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(AddMServiceActivity.this, R.layout.simple_spinner, jsonObjects);
        objectSpinner.setAdapter(customSpinnerAdapter);
    }

    @Override
    public void showError() {
        // The screen stays open so the user can correct the fields and save again.
        Toast.makeText(AddMServiceActivity.this, "Check Details", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showSuccess() {
        // Closing the screen here means a successful save returns the user to the previous screen.
        Toast.makeText(AddMServiceActivity.this, "Service Added", Toast.LENGTH_SHORT).show();
        finish();
    }
}
