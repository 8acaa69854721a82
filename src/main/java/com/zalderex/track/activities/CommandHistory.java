/*
 * Loads the command history on a background pool thread and shows it in a vertical list, with a
 * progress bar until the data arrives. The activity keeps no state of its own: the array goes
 * straight from the fetch callback into a new CommandHistoryAdapter, and the activity is passed in
 * as that adapter's context.
 */
package com.zalderex.track.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalderex.track.R;
import com.zalderex.track.adapters.CommandHistoryAdapter;
import com.zalderex.track.asyncktask.FetchCommandHistoy;
import com.zalderex.track.callbacks.OnFetch;

import org.json.JSONArray;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Lists the commands sent to the vehicles, newest first.
 */
public class CommandHistory extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump's interceptors handle every view this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_command_history);
        setTitle("Command History");
        final ProgressBar progressBar = findViewById(R.id.progress_bar);
        final RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list stays empty behind the progress bar until this callback runs, and only then is
        // the adapter set and the bar hidden.
        new FetchCommandHistoy(new OnFetch() {
            @Override
            public void data(JSONArray array) {
                recyclerView.setAdapter(new CommandHistoryAdapter(CommandHistory.this, array));
                progressBar.setVisibility(View.GONE);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
