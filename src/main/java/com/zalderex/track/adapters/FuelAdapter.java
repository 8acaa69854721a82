/*
 * Shows fuel events from a list of FuelModel, one row per model. Each row shows the time, address,
 * before, after and change values, plus a title and icon chosen from the change title. Tapping the
 * address opens the model's location link with ACTION_VIEW in a new task. The adapter's own
 * onClick does nothing, so the address listener set in each bind is the only click handling.
 */
package com.zalderex.track.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalderex.track.R;
import com.zalderex.track.model.FuelModel;

import java.util.List;

public class FuelAdapter extends RecyclerView.Adapter<FuelAdapter.ViewHolder>implements View.OnClickListener {
    private List<FuelModel> listitems;
    private Context context;

    /**
     * Looks up every row view once, when a list_fuel layout is inflated, so that each bind only
     * sets values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView time, address, title,before, after,change;
        ImageView imageView;
        public ViewHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.timeTextView);
            address =itemView.findViewById(R.id.address);
            title =itemView.findViewById(R.id.changeTitle);
            before = itemView.findViewById(R.id.before);
            after  = itemView.findViewById(R.id.after);
            change  = itemView.findViewById(R.id.change);
            imageView = itemView.findViewById(R.id.img);
        }
    }
    public FuelAdapter(List<FuelModel>listitems, Context context){
        this.listitems =listitems;
        this.context = context;
    }
    @NonNull
    @Override
    public FuelAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_fuel, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FuelAdapter.ViewHolder holder, int position) {
        // The catch below is empty. A failing bind therefore leaves the remaining views of the row
        // unset and logs nothing.
        try {
            final FuelModel fuelModel = listitems.get(position);
            holder.time.setText("Time: " + fuelModel.getTime());

            holder.address.setText("Address: " + fuelModel.getAddress());
            holder.change.setText(fuelModel.getChange());
            holder.before.setText(fuelModel.getBefore());
            holder.after.setText(fuelModel.getAfter());
            // The listener captures this bind's model, so a recycled row opens the link of the
            // item it currently shows.
            holder.address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fuelModel.getLocationLink()));
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context passed
                    // in is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                }
            });
            // Only "fuelfillings" and "fuelthefts" get a title and icon. Any other change title
            // clears both. A null change title throws, and the catch above ignores it.
            if(fuelModel.getChangeTitle().equals("fuelfillings")){
                holder.title.setText("Filled");
                holder.imageView.setImageResource(R.drawable.fuel_consumed);
            }else if(fuelModel.getChangeTitle().equals("fuelthefts")) {
                holder.title.setText("Stolen");
                holder.imageView.setImageResource(R.drawable.thief);
            } else {
                holder.title.setText("");
                holder.imageView.setImageDrawable(null);
            }


        }

        catch (Exception e){
        }
    }

    @Override
    public int getItemCount() {
        // The count is read from the list on each call, so changes to the caller's list appear
        // once the adapter is notified.
        return listitems.size();
    }

    @Override
    public void onClick(View v) {

    }
}
