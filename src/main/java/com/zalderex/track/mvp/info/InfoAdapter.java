/*
 * RecyclerView adapter that shows each InfoObjectModel as a row inflated from info_view_item, with
 * its title, its value and an icon chosen by title. The list passed to the constructor is kept as
 * given and its size is the item count.
 */
package com.zalderex.track.mvp.info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalderex.track.R;

import java.util.List;

@SuppressWarnings("ALL")
class InfoAdapter extends RecyclerView.Adapter<InfoViewHolder>{



    private final Context context;
    private final List<InfoObjectModel> infoObjectModels;

    public InfoAdapter(Context context, List<InfoObjectModel> infoObjectModels) {
        this.context = context;
        this.infoObjectModels = infoObjectModels;
    }

    @NonNull
    @Override
    public InfoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.info_view_item, parent, false);
        return new InfoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull InfoViewHolder holder, int position) {
        InfoObjectModel infoObjectModel = infoObjectModels.get(position);
        holder.nameTextView.setText(infoObjectModel.getTitle());
        holder.statusTextView.setText(infoObjectModel.getValue());
        int imageInt;
        // Titles must match the report labels exactly, case included, after FetchAndParseInfo
        // strips colons; for example Engine idle: becomes Engine idle and gets the engine_work
        // icon. Several labels share an icon, and any title not listed, including the empty title
        // of a missing row, falls to common_service.
        switch (infoObjectModel.getTitle()){
            case "Route start":
            case "Route end":
            case "Route length":
            {
                imageInt = R.drawable.route_length;
                break;
            }
            case "Overspeed count":
            case "Average speed":
            {
                imageInt = R.drawable.average_speed;
                break;
            }
            case "Top speed":
            {
                imageInt = R.drawable.top_speed;
                break;
            }
            case "Engine work":
            case "Engine idle":
            case "Engine hours":
            {
                imageInt = R.drawable.engine_work;
                break;
            }
            case "Avg. fuel cons. (100 km)":
            case "Fuel consumption":
            {
                imageInt = R.drawable.fuel_consumed;
                break;
            }
            case "Driver":
            {
                imageInt = R.drawable.driver;
                break;
            }
            case "Stop duration":
            {
                imageInt = R.drawable.stop_duration;
                break;
            }
            case "Move duration":
            {
                imageInt = R.drawable.moving;
                break;
            }
            case "Fuel cost":
            {
                imageInt = R.drawable.ic_fuel;
                break;
            }
            case "Stop count":
            {
                imageInt = R.drawable.stops_count;
                break;
            }
            case "Odometer":
            {
                imageInt = R.drawable.ic_odometer;
                break;
            }
            default:
            {
                imageInt = R.drawable.common_service;
                break;
            }
        }

        // Set on every bind because a recycled holder still shows the icon of its previous row.
        holder.iconImageView.setImageResource(imageInt);
    }

    @Override
    public int getItemCount() {
        // The adapter is replaced rather than updated when new data arrives, so this size never
        // changes.
        return infoObjectModels.size();
    }
}
