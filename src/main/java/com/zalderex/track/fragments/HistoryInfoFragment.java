/*
 * One tab of the route history: it shows four values taken as plain strings from the fragment's
 * arguments, with no formatting or parsing.
 */
package com.zalderex.track.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalderex.track.R;

/**
 * The "info" tab of the route history: length, driving time, top and average speed, as the server
 * gave them.
 */
public class HistoryInfoFragment extends Fragment {

    /**
     * The framework needs this no-argument constructor to recreate the fragment. Its data has to
     * come in through setArguments.
     */
    public HistoryInfoFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_info, container, false);
        // This throws if no arguments were set. A missing key gives null, and setText then shows
        // an empty field.
        Bundle arguments = requireArguments();
        ((TextView) view.findViewById(R.id.route_length)).setText(arguments.getString("length"));
        ((TextView) view.findViewById(R.id.drives_duration)).setText(arguments.getString("duration"));
        ((TextView) view.findViewById(R.id.top_speed)).setText(arguments.getString("top_speed"));
        ((TextView) view.findViewById(R.id.avg_speed)).setText(arguments.getString("avg_speed"));
        return view;
    }
}
