/*
 * Shows a list of History items, each as its event text plus an icon picked from its image code.
 * The adapter keeps the caller's list by reference, so edits to that list appear after the caller
 * notifies the adapter.
 */
package com.zalderex.track.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zalderex.track.R;
import com.zalderex.track.model.History;
import com.zalderex.track.viewHolders.HistoryViewHolder;

import java.util.ArrayList;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryViewHolder>{


    private ArrayList<History> historyList;

    public HistoryAdapter(ArrayList<History> historyList){
        this.historyList = historyList;
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_item, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        History history = historyList.get(position);

        holder.getTextView_event().setText(history.getEvent());

        // Codes "1" to "5" pick the event, stop, drive, start and end icons. Any other code sets
        // no image, so a recycled row keeps the previous item's icon. A null code throws, because
        // a switch on a String calls its hashCode.
        switch (history.getImg()){
            case "1":
                holder.getImageView_event().setImageResource(R.drawable.route_event);
                break;
            case "2":
                holder.getImageView_event().setImageResource(R.drawable.route_stop);
                break;
            case "3":
                holder.getImageView_event().setImageResource(R.drawable.ic_routedrive);
                break;
            case "4":
                holder.getImageView_event().setImageResource(R.drawable.ic_routestart);
                break;
            case "5":
                holder.getImageView_event().setImageResource(R.drawable.ic_routeend);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }
}
