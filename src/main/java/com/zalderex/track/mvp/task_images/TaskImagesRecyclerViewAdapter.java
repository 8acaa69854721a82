/*
 * Binds each element of the fetched JSONArray to a grid cell. Each element holds a "cell" array
 * that gives the device name, time, image file and coordinates. Those fill the holder's views and
 * three tap actions: open the image, show the point on a map, and look up its address with
 * FetchAddress. The holder's address text is reset on every bind, and a late lookup result is
 * written only if the holder still shows the row that asked.
 */
package com.zalderex.track.mvp.task_images;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalderex.track.R;
import com.zalderex.track.asyncktask.FetchAddress;
import com.zalderex.track.callbacks.OnDataLoadedListener;
import com.zalderex.track.helpers.AppConfig;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

class TaskImagesRecyclerViewAdapter extends RecyclerView.Adapter<TaskImagesViewHolder> {


    /**
     * Supplied by the activity and read by position; the adapter never changes it.
     */
    private JSONArray jsonArray;
    /**
     * Used to start the image and map intents.
     */
    private TaskImagesActivity activity;

    public TaskImagesRecyclerViewAdapter(TaskImagesActivity activity, JSONArray jsonArray) {
        this.activity = activity;
        this.jsonArray = jsonArray;
    }

    @NonNull
    @Override
    public TaskImagesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TaskImagesViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.task_images_recyclerview_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final TaskImagesViewHolder holder, int position) {
        // Each position maps directly to the array index, so the element count drives
        // getItemCount.
        JSONObject jsonObject = jsonArray.optJSONObject(position);
        // cell columns: 0 time, 1 device name, 3 image file, 4 latitude, 5 longitude
        JSONArray cellJsonArray = jsonObject.optJSONArray("cell");

        final String deviceName = cellJsonArray.optString(1);
        String time = cellJsonArray.optString(0);

        // The file value is appended to BASE_IMAGE_URL with no separator added; a file "a.jpg"
        // yields BASE_IMAGE_URL followed directly by "a.jpg".
        final String imageUrl = AppConfig.BASE_IMAGE_URL + cellJsonArray.optString(3);
        final String lat = cellJsonArray.optString(4);
        final String lng = cellJsonArray.optString(5);

        holder.deviceNameTextView.setText(deviceName);
        holder.timeTextView.setText(time);

        // Picasso loads in the background and cancels any earlier request aimed at the same
        // ImageView, so a recycled cell does not end up with an old image.
        Picasso.get().load(imageUrl).into(holder.imageTaskImageView);

        holder.imageTaskImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the thumbnail hands the full image URL to whichever app handles
                // ACTION_VIEW for it.
                Uri webpage = Uri.parse(imageUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                activity.startActivity(intent);
            }
        });

        holder.showOnMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String label = deviceName + " -- Image ";
                // For device "Cam" at 1.5, 2.5 this builds q=loc:1.5,2.5 (Cam -- Image ) so the
                // map pin carries that label.
                String uriBegin = "http://maps.google.com/maps?q=loc:" + lat + "," + lng + " (" + label + ")";

                Uri uri = Uri.parse(uriBegin);
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            }
        });


        // Set on every bind, because a recycled holder may have had its text, underline and blue
        // replaced by an earlier address lookup.
        holder.showAddressTextView.setText("Show address");
        holder.showAddressTextView.setPaintFlags(holder.showAddressTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        holder.showAddressTextView.setTextColor(Color.BLUE);

        holder.showAddressTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every tap starts a new lookup; nothing stops a second request while one is still
                // running. The position the callback compares against is the one captured when
                // this row was bound.
                new FetchAddress(lat, lng, new OnDataLoadedListener() {
                    @Override
                    public void onSuccess(String data) {
                        // Not once the holder shows another row.
                        if (holder.getAdapterPosition() != position) return;
                        holder.showAddressTextView.setText(data);
                        // Dropping the underline and turning the text black shows the link has
                        // been replaced by a plain address.
                        holder.showAddressTextView.setPaintFlags(holder.showAddressTextView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                        holder.showAddressTextView.setTextColor(Color.BLACK);
                    }

                    @Override
                    public void onError(String data) {

                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

    }

    @Override
    public int getItemCount() {
        // One cell per element in the array.
        return jsonArray.length();
    }
}
