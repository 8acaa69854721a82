/*
 * Caches the views of one trip row: start and end times, start and end addresses, distance,
 * duration and the row's container layout. Each view is looked up once in the constructor and
 * returned unchanged by its getter.
 */
package com.zalderex.track.viewHolders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalderex.track.R;

public class TripViewHolder extends RecyclerView.ViewHolder {
    private TextView startTextView;
    private TextView endTextView;
    private TextView distanceTextView;
    private LinearLayout tripLinearLayout;
    private TextView startAddressTextView;
    private TextView endAddressTextView;
    private TextView durationTextView;

    /**
     * itemView must come from a layout holding all seven ids; any missing id leaves that field
     * null, and its getter returns null.
     */
    public TripViewHolder(View itemView) {
        super(itemView);
        startTextView = itemView.findViewById(R.id.trip_start_text_view);
        endTextView = itemView.findViewById(R.id.trip_end_text_view);
        distanceTextView = itemView.findViewById(R.id.trip_distance_text_view);
        // The container is the only non-text view held here; it is returned whole so callers act
        // on the entire trip entry.
        tripLinearLayout = itemView.findViewById(R.id.trip_linear_layout);
        startAddressTextView = itemView.findViewById(R.id.start_addressTextView);
        endAddressTextView = itemView.findViewById(R.id.end_addressTextView);
        durationTextView = itemView.findViewById(R.id.duration_textView);
    }

    public TextView getStartTextView() {
        return startTextView;
    }

    public TextView getEndTextView() {
        return endTextView;
    }

    public TextView getDistanceTextView() {
        return distanceTextView;
    }

    public LinearLayout getTripLinearLayout() {
        return tripLinearLayout;
    }

    public TextView getStartAddressTextView() {
        return startAddressTextView;
    }

    public TextView getEndAddressTextView() {
        return endAddressTextView;
    }

    public TextView getDurationTextView() {
        return durationTextView;
    }
}
