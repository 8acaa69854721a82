/*
 * Shows a list of JSON objects in a Spinner, each labelled by its "DEVICE_NAME" field. The closed
 * spinner and its drop-down rows both go through createItemView, so both look the same. Both use
 * the layout resource passed to the constructor, which must contain deviceNameTextView.
 */
package com.zalderex.track.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalderex.track.R;

import java.util.List;

import org.json.JSONObject;

public class CustomSpinnerAdapter extends ArrayAdapter<JSONObject> {

    private final Context context;
    private final int resource;
    private final List<JSONObject> objects;
    /**
     * Created once from the constructor's context and reused for every row this adapter builds.
     */
    private final LayoutInflater mInflater;

    public CustomSpinnerAdapter(Context context, int resource, List<JSONObject> objects) {
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;
        this.objects = objects;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    /**
     * Inflates a new view on every call and does not reuse convertView. An object without
     * "DEVICE_NAME" shows an empty label, because optString returns "" for a missing key.
     */
    private View createItemView(int position, View convertView, ViewGroup parent){
        View view = mInflater.inflate(resource, parent, false);

        TextView deviceNameTextView = view.findViewById(R.id.deviceNameTextView);

        JSONObject jsonObject = objects.get(position);
        deviceNameTextView.setText(jsonObject.optString("DEVICE_NAME"));

        return view;
    }
}
