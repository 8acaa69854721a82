/*
 * Holds the event image and date text of one history row, found once by id in the constructor and
 * handed out through getters.
 */
package com.zalderex.track.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalderex.track.R;

public class HistoryViewHolder extends RecyclerView.ViewHolder {
    private ImageView imageView_event;
    private TextView textView_event;

    public HistoryViewHolder(View itemView) {
        super(itemView);
        imageView_event = itemView.findViewById(R.id.history_img);
        // The event text is bound to the view with id history_date.
        textView_event = itemView.findViewById(R.id.history_date);
    }

    public ImageView getImageView_event() {
        return imageView_event;
    }

    public TextView getTextView_event() {
        return textView_event;
    }
}
