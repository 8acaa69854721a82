/*
 * Holds the three views of one info row, looked up once when the row is inflated so binding can
 * set text and icon without further lookups.
 */
package com.zalderex.track.mvp.info;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalderex.track.R;

@SuppressWarnings("ALL")
class InfoViewHolder extends RecyclerView.ViewHolder {
    TextView nameTextView, statusTextView;
    ImageView iconImageView;
    public InfoViewHolder(View itemView) {
        super(itemView);
        nameTextView = itemView.findViewById(R.id.nameEditText);
        statusTextView = itemView.findViewById(R.id.statusTextView);
        iconImageView = itemView.findViewById(R.id.iconImageView);
    }
}
