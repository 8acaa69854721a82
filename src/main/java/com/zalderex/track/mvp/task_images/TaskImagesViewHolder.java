/*
 * Caches the views of one image grid cell so the adapter can fill them on each bind without
 * looking them up again.
 */
package com.zalderex.track.mvp.task_images;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalderex.track.R;

class TaskImagesViewHolder extends RecyclerView.ViewHolder {

    public TextView deviceNameTextView;
    public TextView timeTextView;
    public ImageView imageTaskImageView;
    public ImageView showOnMapButton;
    public TextView showAddressTextView;

    /**
     * All five views must exist in task_images_recyclerview_item; a missing id leaves the field
     * null, and the adapter would then fail when it binds.
     */
    public TaskImagesViewHolder(View view) {
        super(view);

        deviceNameTextView = view.findViewById(R.id.deviceNameTextView);
        timeTextView =  view.findViewById(R.id.timeTextView);
        imageTaskImageView =  view.findViewById(R.id.imageTaskImageView);
        showOnMapButton =  view.findViewById(R.id.showOnMapButton);
        showAddressTextView = view.findViewById(R.id.showAddressTextView);
    }
}
