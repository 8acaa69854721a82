/*
 * Shows a vertical list of history entries passed in through the fragment arguments. onCreateView
 * reads the "historyList" string list and splits each string into a leading one-character type and
 * the remaining text. Each pair is wrapped in a History, and the resulting list goes to a
 * HistoryAdapter on the RecyclerView.
 */
package com.zalderex.track.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalderex.track.R;
import com.zalderex.track.adapters.HistoryAdapter;
import com.zalderex.track.model.History;

import java.util.ArrayList;

public class HistoryTimeFragment extends Fragment {
    ArrayList<String> arrayList_history;
    HistoryAdapter historyAdapter;
    ArrayList<History> historyList;
    Context context;
    RecyclerView.LayoutManager mLayoutManager;
    RecyclerView recyclerView;

    public HistoryTimeFragment() {}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context is captured here, before onCreateView builds the layout manager with it.
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_history_time, container, false);
        recyclerView = view.findViewById(R.id.history_rv);
        mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        historyList = new ArrayList<>();

        // Requires arguments carrying a "historyList" entry; without them this call or the size
        // check in the loop below throws.
        arrayList_history = getArguments().getStringArrayList("historyList");
        // Each entry holds a one-character type prefix followed by the text
        for (int i = 0; i < arrayList_history.size(); i++) {
            // For example "Aparked" becomes type "A" with text "parked"; an empty entry would make
            // substring(0, 1) throw.
            History history = new History(arrayList_history.get(i).substring(0, 1),
                    arrayList_history.get(i).substring(1));
            historyList.add(history);
        }
        historyAdapter = new HistoryAdapter(historyList);
        recyclerView.setAdapter(historyAdapter);


        return view;
    }
}
