/*
 * Holds one list item's text and image views, looked up once when the item is inflated so each
 * bind only sets content.
 */
package com.zalderex.track.mvp.maintenance;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalderex.track.R;

class MaintenanceServiceViewHolder extends RecyclerView.ViewHolder {
    TextView objectNameTextView;
    TextView nameTextView;

    TextView odometerTextView;
    TextView odometerLeftTextView;

    TextView engineHoursTextView;
    TextView engineHoursLeftTextView;

    TextView daysTextView;
    TextView daysLeftTextView;

    /**
     * The status icon is chosen from the icon cell. The delete button gets a new click listener
     * from the adapter on every bind.
     */
    ImageView tickerImageView;
    ImageView deleteImageView;

    /**
     * Each id is expected in the item layout the adapter inflates; findViewById returns null for
     * an id that layout lacks.
     */
    public MaintenanceServiceViewHolder(@NonNull View itemView) {
        super(itemView);
        objectNameTextView = itemView.findViewById(R.id.object_name_textView);
        odometerTextView = itemView.findViewById(R.id.odometer_textView);
        engineHoursTextView = itemView.findViewById(R.id.engine_hours_textView);
        daysTextView = itemView.findViewById(R.id.days_textView);
        nameTextView = itemView.findViewById(R.id.name_textView);
        odometerLeftTextView = itemView.findViewById(R.id.odometer_left_textView);
        engineHoursLeftTextView = itemView.findViewById(R.id.engine_hours_left_textView);
        daysLeftTextView = itemView.findViewById(R.id.days_left_textView);
        tickerImageView = itemView.findViewById(R.id.ticker_imageView);
        deleteImageView = itemView.findViewById(R.id.delete_imageView);
    }
}
