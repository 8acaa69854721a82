/*
 * Shows one task. The header fields come straight from the launching intent's extras. The date,
 * description and route fields arrive later from a fetch keyed by the TASK_ID extra. onCreate
 * builds a TaskDetailsPresenter with this activity as its view, so the presenter and interactor
 * chain ends by calling showDetails here. That call fills in the remaining fields and arms the
 * directions button.
 */
package com.zalderex.track.mvp.task_details;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalderex.track.R;
import com.zalderex.track.helpers.Helper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.json.JSONObject;

public class TaskDetailsActivity extends AppCompatActivity implements TaskDetailsMvpView {

    /**
     * Created in onCreate; it reports results back through showDetails on this activity.
     */
    private TaskDetailsMvpPresenter taskDetailsMvpPresenter;

    private TextView taskNameTextView;
    private TextView objectNameTextView;
    private TextView taskStatusTextView;
    private TextView taskPriorityTextView;
    private TextView taskStartAddressTextView;
    private TextView taskEndAddressTextView;
    private TextView taskStartFromDateTextView;
    private TextView taskEndFromDateTextView;
    private TextView descriptionTextView;
    private Button goToDirectionButton;

    private TaskDetailsActivity activity;


    /**
     * Wraps the base context with ViewPump so its view inflation interceptors apply to every view
     * this activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
            super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        // Must run before the findViewById calls below, which would otherwise return null.
        setContentView(R.layout.activity_task_details);

        taskNameTextView = findViewById(R.id.task_name_text_view);
        objectNameTextView = findViewById(R.id.task_object_text_view);
        taskStatusTextView = findViewById(R.id.task_status_text_view);
        taskPriorityTextView = findViewById(R.id.task_priority_text_view);
        taskStartAddressTextView = findViewById(R.id.task_start_address_text_view);
        taskEndAddressTextView = findViewById(R.id.task_end_address_text_view);
        taskStartFromDateTextView = findViewById(R.id.task_start_from_date);
        taskEndFromDateTextView = findViewById(R.id.task_end_from_date);

        goToDirectionButton = findViewById(R.id.goToDirectionButton);
        descriptionTextView = findViewById(R.id.descriptionTextView);

        // Passing this activity as the view means the fetch result lands in showDetails below.
        taskDetailsMvpPresenter = new TaskDetailsPresenter(this, new TaskDetailsInteractor());

        String taskId = getIntent().getStringExtra("TASK_ID");
        // The detail fetch starts before the header is filled in; the header needs no network and
        // is set right after from the extras.
        taskDetailsMvpPresenter.loadTaskDetails(taskId);

        String taskName =  getIntent().getStringExtra("TASK_NAME");
        String taskStatus = getIntent().getStringExtra("TASK_STATUS");
        String taskPriority =  getIntent().getStringExtra("TASK_PRIORITY");
        String startAddress = getIntent().getStringExtra("START_ADDRESS");
        String endAddress = getIntent().getStringExtra("END_ADDRESS");
        String objectName = getIntent().getStringExtra("OBJECT_NAME");

        taskNameTextView.setText(String.format("#%s", taskName));
        objectNameTextView.setText(String.format("Object : %s", objectName));
        // TASK_STATUS and TASK_PRIORITY must be present in the intent, because toUpperCase is
        // called on them directly.
        taskStatusTextView.setText(String.format("#%s", taskStatus.toUpperCase()));
        taskPriorityTextView.setText(String.format("PRIORITY: %s", taskPriority.toUpperCase()));
        taskStartAddressTextView.setText(startAddress);
        taskEndAddressTextView.setText(endAddress);

        // The status string also picks the status text colour; Color.parseColor throws
        // IllegalArgumentException if the returned string is not a colour it can parse.
        String taskColor = Helper.getTaskColor(taskStatus);
        taskStatusTextView.setTextColor(Color.parseColor(taskColor));


        setTitle(taskName);


    }

    /**
     * optString returns an empty string for a missing key, so absent fields show as blank text
     * instead of failing. Until this runs the directions button has no listener, so tapping it
     * does nothing. Each call replaces the listener with one that holds the newest coordinates.
     */
    @Override
    public void showDetails(JSONObject jsonObject) {
        String start_from_dt = jsonObject.optString("start_from_dt");
        String end_from_dt = jsonObject.optString("end_from_dt");

        final String start_lat = jsonObject.optString("start_lat");
        final String start_lng = jsonObject.optString("start_lng");

        final String end_lat = jsonObject.optString("end_lat");
        final String end_lng = jsonObject.optString("end_lng");

        String desc = jsonObject.optString("desc");

        taskStartFromDateTextView.setText(start_from_dt);
        taskEndFromDateTextView.setText(end_from_dt);
        descriptionTextView.setText(desc);

        goToDirectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The coordinates are joined as text into saddr and daddr. For example, a start of
                // 10,20 and an end of 30,40 give saddr=10,20&daddr=30,40.
                String uriBegin = "http://maps.google.com/maps?f=d&hl=en&saddr=" + start_lat + "," + start_lng + "&daddr=" + end_lat + "," + end_lng;
                Uri uri = Uri.parse(uriBegin);
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
                // A chooser is shown on every tap, so the user picks which app opens the route.
                startActivity(Intent.createChooser(intent, "Select an application"));
            }
        });
    }
}
