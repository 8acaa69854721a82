/*
 * Holds the views of one inflated task row so TaskAdapter can fill them on each bind without
 * searching the layout again.
 */
package com.zalderex.track.mvp.task;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zalderex.track.R;

class TaskAdapterViewHolder extends RecyclerView.ViewHolder {

    /**
     * Fields are package-private so TaskAdapter sets them directly.
     */
    TextView task_nameTextView;
    TextView task_timeTextView;
    TextView task_objectTextView;

    TextView task_start_addressTextView;
    TextView task_end_addressTextView;
    TextView task_statusTextView;
    TextView task_priorityTextView;

    ImageView show_taskImageView;
    /**
     * A plain view whose background TaskAdapter tints with the status color.
     */
    View taskStatusBarView;
    /**
     * Tapping the card opens the task's details.
     */
    CardView cardView;
    ImageView delete_task_ImageView;

    public TaskAdapterViewHolder(@NonNull View itemView) {
        // Each id must exist in task_recyclerview_item, the layout TaskAdapter inflates; a missing
        // one leaves its field null, and binding that field then fails.
        super(itemView);
        task_nameTextView = itemView.findViewById(R.id.task_name_text_view);
        task_timeTextView = itemView.findViewById(R.id.task_time_text_view);
        task_objectTextView = itemView.findViewById(R.id.task_object_text_view);

        task_start_addressTextView = itemView.findViewById(R.id.task_start_address_text_view);
        task_end_addressTextView = itemView.findViewById(R.id.task_end_address_text_view);
        task_statusTextView = itemView.findViewById(R.id.task_status_text_view);
        task_priorityTextView = itemView.findViewById(R.id.task_priority_text_view);

        show_taskImageView = itemView.findViewById(R.id.show_task_image_view);
        taskStatusBarView = itemView.findViewById(R.id.task_status_bar);
        cardView = itemView.findViewById(R.id.card_view);
        delete_task_ImageView = itemView.findViewById(R.id.delete_task_image_view);
    }
}
