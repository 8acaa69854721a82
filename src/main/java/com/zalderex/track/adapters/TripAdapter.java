/*
 * Lists trips from a JSON array supplied by the caller, one row per element, and opens a history
 * screen when a row is tapped. Each element is a JSON object whose string fields "length",
 * "start", "end", "start_location", "end_location" and "duration" fill the row. The device name
 * and imei given to the constructor are the same for every row and are forwarded with each tap,
 * together with that trip's start and end.
 */
package com.zalderex.track.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalderex.track.R;
import com.zalderex.track.activities.HistoryActivity;
import com.zalderex.track.viewHolders.TripViewHolder;

import org.json.JSONArray;
import org.json.JSONException;

public class TripAdapter extends RecyclerView.Adapter<TripViewHolder>{
    /**
     * The caller's array is kept as given; its length is the row count, so changes made to it need
     * an adapter notify call before they show.
     */
    private JSONArray fullJsonArray;
    /**
     * Starts the history screen with no new-task flag, which Android accepts from an activity
     * context.
     */
    private Context context;
    private String name;
    private String imei;

    public TripAdapter(JSONArray fullJsonArray, Context context, String name, String imei) {
        this.fullJsonArray = fullJsonArray;
        this.context = context;
        this.name = name;
        this.imei = imei;
    }

    @NonNull
    @Override
    public TripViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trip_info_item1, parent, false);
        return new TripViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TripViewHolder holder, final int position) {

        // One try covers every field. A missing key leaves the later fields unbound for that row,
        // and the row without a click listener.
        holder.getTripLinearLayout().setOnClickListener(null);
        try {
            // "length" fills the distance view; each field reads the element at this position
            // again.
            holder.getDistanceTextView().setText(fullJsonArray.getJSONObject(position).getString("length"));
            holder.getEndTextView().setText(fullJsonArray.getJSONObject(position).getString("end"));
            holder.getStartTextView().setText(fullJsonArray.getJSONObject(position).getString("start"));
            holder.getStartAddressTextView().setText(fullJsonArray.getJSONObject(position).getString("start_location"));
            holder.getEndAddressTextView().setText(fullJsonArray.getJSONObject(position).getString("end_location"));
            holder.getDurationTextView().setText(fullJsonArray.getJSONObject(position).getString("duration"));
            holder.getTripLinearLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(context, HistoryActivity.class);
                        intent.putExtra("name", name);
                        intent.putExtra("imei", imei);
                        intent.putExtra("from", "trip");
                        // Start and end are read again when the row is tapped, from whatever
                        // element is at the bound position then, and are sent with "from" set to
                        // "trip".
                        intent.putExtra("dtf", fullJsonArray.getJSONObject(position).getString("start"));
                        intent.putExtra("dtt", fullJsonArray.getJSONObject(position).getString("end"));
                        context.startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // The row count follows the array, so an empty array shows no rows.
        return fullJsonArray.length();
    }
}
