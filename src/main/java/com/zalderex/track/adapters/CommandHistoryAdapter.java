/*
 * Binds a JSON array of command-history entries to a RecyclerView, one row per array entry. Each
 * entry is an object whose "cell" array holds the row's fields by fixed index, and
 * onBindViewHolder copies three of them into the row's text views.
 */
package com.zalderex.track.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalderex.track.R;
import com.zalderex.track.viewHolders.ShowCommandHistoryViewHolder;

import org.json.JSONArray;

public class CommandHistoryAdapter extends RecyclerView.Adapter<ShowCommandHistoryViewHolder> {
    private JSONArray jsonArray;

    private Context context;

    public CommandHistoryAdapter(Context context, JSONArray jsonArray){
        this.context = context;
        this.jsonArray = jsonArray;
    }

    @NonNull
    @Override
    public ShowCommandHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ShowCommandHistoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.show_command_history, parent, false));

    }

    @Override
    public void onBindViewHolder(@NonNull ShowCommandHistoryViewHolder holder, int position) {
        // Positions map directly to array indexes. Within "cell", index 0 is the date and time, 1
        // the device name and 3 the command; index 2 is not read.
        JSONArray jsonArray_cell = jsonArray.optJSONObject(position).optJSONArray("cell");

        String devicename = jsonArray_cell.optString(1);
        String command = jsonArray_cell.optString(3);
        String date_time = jsonArray_cell.optString(0);

        holder.devicename.setText(devicename);
        holder.command.setText(command);
        holder.date_time.setText(date_time);
    }

    @Override
    public int getItemCount() {
        // The row count follows the array's length whenever RecyclerView asks, so entries added to
        // this same array appear once the caller notifies the adapter.
        return jsonArray.length();
    }
}
