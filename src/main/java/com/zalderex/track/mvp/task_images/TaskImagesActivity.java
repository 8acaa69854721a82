/*
 * Shows a two-column grid of task images. Each onResume asks the presenter to fetch the list and
 * shows a spinner. The result comes back through showData, which either installs a new adapter or
 * shows the empty-state text. The spinner is hidden there in both cases.
 */
package com.zalderex.track.mvp.task_images;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalderex.track.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.json.JSONArray;

public class TaskImagesActivity extends AppCompatActivity implements TaskImagesMvpView {

    TaskImagesMvpPresenter taskImagesMvpPresenter;
    RecyclerView recyclerView;
    private ProgressBar progressBar;

    private TaskImagesActivity activity;


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        taskImagesMvpPresenter = new TaskImagesPresenter(this, new TaskImagesInteractor());

        setContentView(R.layout.activity_task_images);


        progressBar = findViewById(R.id.progress_bar);
        recyclerView = findViewById(R.id.task_images_recyclerView);
        // Two columns per row in the grid.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        setTitle("Image Gallery");


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on first creation, so the list is refetched each time the
        // screen returns to the foreground.
        taskImagesMvpPresenter.loadTaskImages();
        progressBar.setVisibility(View.VISIBLE);

    }

    @Override
    public void showData(JSONArray jsonArray) {

        // An empty array clears any earlier adapter, so stale images from a previous load do not
        // stay visible under the empty-state text.
        if(jsonArray.length() == 0){
            recyclerView.setAdapter(null);
            findViewById(R.id.textView).setVisibility(View.VISIBLE);
        }
        else {
            // A fresh adapter is built on every load, not updated in place.
            recyclerView.setAdapter(new TaskImagesRecyclerViewAdapter(activity, jsonArray));
            findViewById(R.id.textView).setVisibility(View.GONE);
        }

        progressBar.setVisibility(View.GONE);
    }
}
