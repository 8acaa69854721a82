/*
 * Holds the name, status and icon views of one list row, found once by id when the row is created,
 * so binding code sets them directly through the public fields.
 */
package com.zalderex.track.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalderex.track.R;

public class CustomVehicleInfoViewHolder extends RecyclerView.ViewHolder {
    public TextView nameTextView;
    public TextView statusTextView;
    public ImageView iconImageView;
    public CustomVehicleInfoViewHolder(@NonNull View itemView) {
        super(itemView);
        // The name view is looked up under the id nameEditText.
        nameTextView = itemView.findViewById(R.id.nameEditText);
        statusTextView = itemView.findViewById(R.id.statusTextView);
        iconImageView = itemView.findViewById(R.id.iconImageView);
    }
}
