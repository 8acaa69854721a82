/*
 * Shows the user's tasks in a list and lets them open the add screen. onCreate wires the views and
 * builds a TaskPresenter with a TaskInteractor. Every onResume asks the presenter to fetch, so
 * returning from the add or details screen refreshes the list. The fetched array comes back
 * through showTasks, which swaps in a fresh adapter and hides the spinner, and a confirmed delete
 * comes back through reloadTask.
 */
package com.zalderex.track.mvp.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zalderex.track.R;
import com.zalderex.track.mvp.add_task.AddTaskTaskActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.json.JSONArray;

public class TaskActivity extends AppCompatActivity implements TaskMvpView{

    private static final String TAG = TaskActivity.class.getSimpleName();
    private RecyclerView recyclerView;
    private FloatingActionButton addTaskFloatingActionButton;
    private ProgressBar progressBar;
    private Activity activity;
    private TaskMvpPresenter taskMvpPresenter;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the context lets ViewPump intercept view inflation for every layout in this
        // screen.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);

        activity = TaskActivity.this;

        recyclerView = findViewById(R.id.recycler_view);
        addTaskFloatingActionButton = findViewById(R.id.addServiceFloatingButton);
        progressBar = findViewById(R.id.progress_bar);

        // The presenter must exist before onResume uses it, and the lifecycle runs onCreate first.
        taskMvpPresenter = new TaskPresenter(this, new TaskInteractor());

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        setTitle("Task");



        addTaskFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(activity, AddTaskTaskActivity.class));
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        taskMvpPresenter.loadTasks();
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showTasks(JSONArray taskArray) {

        // An empty array shows the empty-state text, with no rows.
        if (taskArray.length() == 0) {
            recyclerView.setAdapter(null);
            findViewById(R.id.textView).setVisibility(View.VISIBLE);
        } else {

            // A new adapter is built on each load and holds the presenter, so the row delete
            // buttons can reach it.
            TaskAdapter taskAdapter = new TaskAdapter(activity, taskArray, taskMvpPresenter);
            recyclerView.setAdapter(taskAdapter);
            findViewById(R.id.textView).setVisibility(View.GONE);
        }

        progressBar.setVisibility(View.GONE);

    }

    @Override
    public void reloadTask() {
        // Unlike onResume, this does not show the progress bar, so the list is refetched without
        // the spinner.
        taskMvpPresenter.loadTasks();
    }
}
