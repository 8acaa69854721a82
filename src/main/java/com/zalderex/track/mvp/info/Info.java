/*
 * Activity showing the info report for one tracked item, named by the name and imei intent extras.
 * It builds the presenter with a new interactor and asks for data once at start with filter
 * position 1, then again whenever the filter spinner changes. The presenter calls back into
 * showProgress, hideProgress, showData and showError, which switch between the progress bar, the
 * status text and a two-column grid.
 */
package com.zalderex.track.mvp.info;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalderex.track.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.List;

public class Info extends AppCompatActivity implements InfoMvpView {

    private static final String TAG = "Info";
    InfoMvpPresenter infoMvpPresenter;
    private ProgressBar progressBar;
    private TextView textView;
    private RecyclerView recyclerView;
    private Context context;


    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context so ViewPump's inflation interceptors apply to this activity's
        // views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        context = this;
        infoMvpPresenter = new InfoPresenter(this, new InfoInteractor());

        String name = getIntent().getStringExtra("name");
        String imei = getIntent().getStringExtra("imei");

        setTitle(name);

        Spinner spinner = findViewById(R.id.filter_spinner);
        // Preselects position 1 to match the explicit load at the end of onCreate; the position
        // goes unchanged to the presenter as the date filter.
        spinner.setSelection(1, true);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                infoMvpPresenter.loadData(position, name, imei);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        recyclerView = findViewById(R.id.info_RecyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));

        progressBar = findViewById(R.id.progressBar);
        textView = findViewById(R.id.textView);

        // Must come after the views are found, because starting the task calls onPreExecute, and
        // so showProgress, right away.
        infoMvpPresenter.loadData(1, name, imei);
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        textView.setText("Loading...");
        textView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        textView.setText("");
        textView.setVisibility(View.GONE);
    }

    @Override
    public void showData(List<InfoObjectModel> infoObjectModels) {
        Log.d(TAG, "showData() called with: infoObjectModels = [" + infoObjectModels + "]");
        // A new adapter is set for each load, replacing the previous rows.
        recyclerView.setAdapter(new InfoAdapter(context, infoObjectModels));

    }

    @Override
    public void showError(String error) {
        Log.d(TAG, "showError() called with: error = [" + error + "]");
        // The error string is only logged; the user always sees this fixed message with the grid
        // and progress bar hidden.
        textView.setText("No Data Found, Try Changing Filter");
        textView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }
}
