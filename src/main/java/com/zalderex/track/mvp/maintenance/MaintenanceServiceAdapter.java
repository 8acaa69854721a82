/*
 * Binds each element of the fetched rows array to one list item, reading its fields from the
 * positional "cell" array. Each item gets a delete button that asks for confirmation before
 * calling the presenter. The array is held as given, so row count and content change only when the
 * activity installs a new adapter after a reload.
 */
package com.zalderex.track.mvp.maintenance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalderex.track.R;

import org.json.JSONArray;
import org.json.JSONObject;

class MaintenanceServiceAdapter extends RecyclerView.Adapter<MaintenanceServiceViewHolder> {

    private static final String TAG = "MaintenanceServiceAdapt";
    private final Activity activity;
    private final JSONArray jsonArray;
    private final MaintenanceMvpPresenter maintenanceMvpPresenter;

    public MaintenanceServiceAdapter(Activity activity, JSONArray jsonArray,
                                     MaintenanceMvpPresenter maintenanceMvpPresenter) {
        this.activity = activity;
        this.jsonArray = jsonArray;
        this.maintenanceMvpPresenter = maintenanceMvpPresenter;
    }

    @NonNull
    @Override
    public MaintenanceServiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself. The parent is
        // still passed so the layout's own size parameters are applied.
        return new MaintenanceServiceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.maintenance_service_recycler_view_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MaintenanceServiceViewHolder holder, int position) {

        JSONObject jsonObject = jsonArray.optJSONObject(position);

        // Captured by the click listener below. Every bind sets a new listener, so a recycled view
        // always deletes the service it currently shows.
        String service_id = jsonObject.optString("id");

        JSONArray cell = jsonObject.optJSONArray("cell");
        // Rows without a "cell" array are bound empty, so a recycled row shows nothing of another
        // service.
        if (cell == null) cell = new JSONArray();

        /*
        * 0 -> object name
        * 1 -> service name
        * 2 -> odometer
        * 3 -> left
        * 4 -> engine_hours
        * 5 -> left
        * 6 -> days
        * 7 -> left
        * 8 -> status icon
        * */

        String objectName = cell.optString(0);
        String name = cell.optString(1);
        String odometer = cell.optString(2);
        String odometerLeft = cell.optString(3);
        String engineHours = cell.optString(4);
        String engineHoursLeft = cell.optString(5);
        String days = cell.optString(6);
        String daysLeft = cell.optString(7);

        String iconUrl = cell.optString(8);

        holder.objectNameTextView.setText(objectName);
        holder.nameTextView.setText(name);
        holder.odometerTextView.setText(odometer);
        holder.engineHoursTextView.setText(engineHours);
        holder.daysTextView.setText(days);
        // The three remaining-amount cells are rendered as HTML, so markup in them is formatted
        // rather than shown as tags. The other cells are set as plain text.
        setFormattedText(holder.daysLeftTextView, daysLeft);
        setFormattedText(holder.odometerLeftTextView, odometerLeft);
        setFormattedText(holder.engineHoursLeftTextView, engineHoursLeft);

        // Only the icon cell is checked, by substring. A value containing "green" in any letter
        // case, such as one ending in "Green.png", gives the green icon; any other value gives the
        // red one.
        if (iconUrl.toLowerCase().contains("green")) {
            holder.tickerImageView.setImageResource(R.drawable.maintenance_positive_green_icon);
        } else {
            holder.tickerImageView.setImageResource(R.drawable.maintenance_negative_red_icon);
        }

        holder.deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                builder.setMessage("Are you sure you want to delete ?");

                builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // The button labelled "Yes" starts the delete, and "No" only dismisses. The dialog
                // closes itself after either button.
                builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing is removed locally here. The row disappears only after the
                        // server confirms the delete and the presenter reloads the list.
                        maintenanceMvpPresenter.deleteService(service_id);
                    }
                });

                builder.show();

            }
        });

    }

    private void setFormattedText(TextView textView, String td) {
        textView.setText(Html.fromHtml(td));
    }

    @Override
    public int getItemCount() {
        // One item per array element, in the order the server sent them.
        return jsonArray.length();
    }

}
