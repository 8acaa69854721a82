/*
 * Holds the device name, command and date-time text views of one command-history row as public
 * fields, each found once by id when the row is created.
 */
package com.zalderex.track.viewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalderex.track.R;

public class ShowCommandHistoryViewHolder extends RecyclerView.ViewHolder {
    public TextView devicename, command, date_time;

    public ShowCommandHistoryViewHolder(@NonNull View itemView) {
        super(itemView);

        devicename = itemView.findViewById(R.id.device_name);
        command = itemView.findViewById(R.id.command);
        date_time = itemView.findViewById(R.id.date_time);
    }
}
