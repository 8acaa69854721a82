/*
 * Lists name, status and icon rows, one per VehicleInfoModel in the given list. The status is
 * rendered as HTML. A row whose name is "Sim Number" gets an underlined status, and tapping its
 * name or status opens the dialer with the status as the number. Rows are recycled, so every bind
 * sets the underline, click listeners and text colour in both branches, and nothing carries over
 * from the item a view showed before.
 */
package com.zalderex.track.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalderex.track.R;
import com.zalderex.track.activities.VehicleInfoModel;
import com.zalderex.track.viewHolders.CustomVehicleInfoViewHolder;

import java.util.List;

public class CustomVehicleInfoAdapter extends RecyclerView.Adapter<CustomVehicleInfoViewHolder> {

    private final Context context;
    private final List<VehicleInfoModel> vehicleInfoModelArray;

    public CustomVehicleInfoAdapter(Context context, List<VehicleInfoModel> vehicleInfoModelArray) {
        this.context = context;
        this.vehicleInfoModelArray = vehicleInfoModelArray;
    }

    @NonNull
    @Override
    public CustomVehicleInfoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CustomVehicleInfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_vehicle_info_layout_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CustomVehicleInfoViewHolder holder, int position) {
        // Declared final so the anonymous click listeners below can capture this row's model.
        final VehicleInfoModel vehicleInfoModel = vehicleInfoModelArray.get(position);
        holder.nameTextView.setText(vehicleInfoModel.getName());
        holder.statusTextView.setText(Html.fromHtml(vehicleInfoModel.getStatus()));
        // The name match is exact and case-sensitive. The else branch removes the underline and
        // both listeners that a recycled "Sim Number" row may still hold.
        if (vehicleInfoModel.getName().equals("Sim Number")){
            holder.statusTextView.setPaintFlags(holder.statusTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            holder.nameTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL only fills in the dialer and places no call. The raw status
                    // string, not its HTML-rendered text, becomes the number after "tel:".
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + vehicleInfoModel.getStatus()));
                    context.startActivity(intent);
                }
            });
            holder.statusTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + vehicleInfoModel.getStatus()));
                    context.startActivity(intent);
                }
            });
        } else {
            holder.statusTextView.setPaintFlags(holder.statusTextView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
            holder.nameTextView.setOnClickListener(null);
            holder.statusTextView.setOnClickListener(null);
        }

        // Any status containing "Expired", matched case-sensitively, is drawn in red; any other in
        // the name's colour.
        if (vehicleInfoModel.getStatus().contains("Expired")){
            holder.statusTextView.setTextColor(Color.RED);
        } else {
            // Copies the name view's colour state list, which undoes a red colour left over from a
            // recycled "Expired" row.
            holder.statusTextView.setTextColor(holder.nameTextView.getTextColors());
        }

        holder.iconImageView.setImageResource(vehicleInfoModel.getImage());
    }

    @Override
    public int getItemCount() {
        return vehicleInfoModelArray.size();
    }
}
