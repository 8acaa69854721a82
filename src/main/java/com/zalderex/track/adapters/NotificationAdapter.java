/*
 * Shows stored notification events as a RecyclerView list, reading everything from the
 * "notification_pref" preferences. The constructor loads the "event_id" entry as a JSON array of
 * ids, and that array sets the row count. Each bind uses the row's id as a preference key whose
 * value is a JSON array of that event's fields. Tapping a row starts the map screen for that event
 * id.
 */
package com.zalderex.track.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalderex.track.Application;
import com.zalderex.track.R;
import com.zalderex.track.activities.MapActivity;
import com.zalderex.track.sharedPrefs.MainPrefs;
import com.zalderex.track.viewHolders.NotificationViewHolder;

import org.json.JSONArray;
import org.json.JSONException;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationViewHolder> {

    private MainPrefs mainPrefs;
    /**
     * Holds only the fields of the row bound last; it is rebuilt on every bind and not cached per
     * row.
     */
    private JSONArray eventJsonArray;
    private JSONArray eventIdJsonArray;

    public NotificationAdapter() {
        mainPrefs = new MainPrefs(Application.getApp(), "notification_pref");
        try {
            eventIdJsonArray = new JSONArray(mainPrefs.getData("event_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_items, parent, false);
        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationViewHolder holder, final int position) {

        try {
            // The id is itself the preference key, so the id list and the per-event entries have
            // to be written together for a row to show.
            eventJsonArray = new JSONArray(mainPrefs.getData(eventIdJsonArray.getString(position)));
        } catch (JSONException e) {
            e.printStackTrace();
            // Not the previous row's event.
            eventJsonArray = new JSONArray();
        }

        try {
            // The stored array has a fixed order: index 0 is the time, index 1 the name (shown
            // upper-case) and index 2 the event text. A shorter array stops at the first missing
            // index and leaves the later views as they were.
            holder.getNoti_name_textView().setText(eventJsonArray.getString(1).toUpperCase());
            holder.getNoti_time_textView().setText(eventJsonArray.getString(0));
            holder.getNoti_event_textView().setText(eventJsonArray.getString(2));
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Application.getApp(), MapActivity.class);
                // The intent is started from the application context rather than an activity, and
                // Android requires the new-task flag in that case.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    // The position was captured at bind time, so the click sends the id of the row
                    // as it was bound.
                    intent.putExtra("event_id", eventIdJsonArray.getString(position));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                intent.putExtra("from", "fragment");
                Application.getApp().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return eventIdJsonArray.length();
    }

}
