/*
 * Holds the name, event and time text views of one notification row, looked up once in the
 * constructor so binding code reuses them through getters.
 */
package com.zalderex.track.viewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalderex.track.R;

public class NotificationViewHolder extends RecyclerView.ViewHolder {
    private final TextView noti_name_textView;
    private final TextView noti_event_textView;
    private final TextView noti_time_textView;

    /**
     * itemView must contain all three ids; a missing one leaves its field null, and the matching
     * getter returns null.
     */
    public NotificationViewHolder(View itemView) {
        super(itemView);
        noti_name_textView = itemView.findViewById(R.id.noti_name_textView);
        noti_event_textView = itemView.findViewById(R.id.noti_event_textView);
        noti_time_textView = itemView.findViewById(R.id.noti_time_textView);
    }

    public TextView getNoti_time_textView() {
        return noti_time_textView;
    }

    public TextView getNoti_event_textView() {
        return noti_event_textView;
    }

    public TextView getNoti_name_textView() {
        return noti_name_textView;
    }
}
