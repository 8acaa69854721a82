/*
 * Hosts the maintenance list screen. It builds a presenter over itself and a
 * MaintenanceInteractor, asks for the list on every resume, and shows the result as rows, an
 * empty-state message or an error toast. Row delete buttons go through the same presenter, whose
 * success callback returns here as reloadServices. The floating button opens the add-service
 * screen, and because loading happens in onResume, the list refreshes when that screen closes.
 */
package com.zalderex.track.mvp.maintenance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zalderex.track.R;
import com.zalderex.track.mvp.add_maintenance_service.AddMServiceActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.json.JSONArray;

public class MaintenanceActivity extends AppCompatActivity implements MaintenanceMvpView {

    RecyclerView recyclerView;
    FloatingActionButton floatingActionButton;
    ProgressBar progressBar;

    MaintenanceMvpPresenter maintenanceMvpPresenter;
    private Activity activity;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its inflation interceptors apply to this
        // activity's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept for the adapter, which needs an Activity to build the delete confirmation dialogs.
        activity = this;

        setContentView(R.layout.activity_maintenance);
        recyclerView = findViewById(R.id.recycler_view);
        floatingActionButton = findViewById(R.id.addServiceFloatingButton);
        progressBar = findViewById(R.id.progress_bar);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        maintenanceMvpPresenter = new MaintenancePresenter(this, new MaintenanceInteractor());

        setTitle("Maintenance");


        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MaintenanceActivity.this, AddMServiceActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // showServices or showError hides the spinner again.
        progressBar.setVisibility(View.VISIBLE);
        maintenanceMvpPresenter.loadServices();
    }

    @Override
    public void showServices(JSONArray jsonArray) {
        // An empty result shows only the empty-state text, with no rows.
        if (jsonArray.length() == 0){
            recyclerView.setAdapter(null);
            findViewById(R.id.textView).setVisibility(View.VISIBLE);
        }else {
            // Each result gets a new adapter holding the new array, and the presenter is passed
            // along so row deletes reach it.
            recyclerView.setAdapter(new MaintenanceServiceAdapter(activity, jsonArray, maintenanceMvpPresenter));
            findViewById(R.id.textView).setVisibility(View.GONE);
        }
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showError() {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void reloadServices() {
        // Unlike onResume, a reload after a delete leaves the spinner hidden, so the old rows stay
        // visible until showServices replaces the adapter.
        maintenanceMvpPresenter.loadServices();
    }
}
