/*
 * Holds one row of the user list and looks up its views once at construction, so binding needs no
 * further findViewById calls. linearLayout is the row's click target, which the adapter sets on
 * each bind.
 */
package com.zalderex.track.mvp.chat;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalderex.track.R;

class UserListRecyclerViewHolder extends RecyclerView.ViewHolder {
    LinearLayout linearLayout;
    TextView deviceNameTextView;
    TextView lastMsgTimeTextView;

    public UserListRecyclerViewHolder(View itemView) {
        super(itemView);

        linearLayout = itemView.findViewById(R.id.linearLayout);
        deviceNameTextView = itemView.findViewById(R.id.deviceNameTextView);
        lastMsgTimeTextView = itemView.findViewById(R.id.lastMsgTimeTextView);
    }

}
