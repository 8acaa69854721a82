/*
 * Lists notifications kept in the "notification_pref" store and refreshes them from the server.
 * onStart first draws whatever is stored, then starts a FetchNotification with the login cookies.
 * Its JSON success callback redraws from the store, and its string error callback stops the
 * spinner and shows a toast. Swipe-to-refresh and a refresh button start the same fetch.
 */
package com.zalderex.track.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zalderex.track.R;
import com.zalderex.track.activities.MainActivity;
import com.zalderex.track.adapters.NotificationAdapter;
import com.zalderex.track.asyncktask.FetchNotification;
import com.zalderex.track.callbacks.OnAsyncTaskFinishedListener;
import com.zalderex.track.sharedPrefs.LoginSettings;
import com.zalderex.track.sharedPrefs.MainPrefs;

import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class NotificationsFragment extends Fragment {
    private Context context;
    Map<String, String> cookies;
    TextView noDataTextView;
    RecyclerView notificationRecyclerView;
    FloatingActionButton refreshButton;
    SwipeRefreshLayout refreshLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();

        LoginSettings loginSettings = new LoginSettings(context);
        // Cookies are read once here, so every fetch from this instance sends the ones stored at
        // creation.
        cookies = loginSettings.getCookie_var();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);
        noDataTextView = view.findViewById(R.id.no_data_text_view);
        notificationRecyclerView = view.findViewById(R.id.notification_recycler_view);

        notificationRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        notificationRecyclerView.setItemAnimator(new DefaultItemAnimator());

        noDataTextView = view.findViewById(R.id.no_data_text_view);
        refreshLayout = view.findViewById(R.id.notification_swipe_refresh);
        refreshButton = view.findViewById(R.id.notification_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchNotification();
                // A button-started fetch does not show the swipe spinner by itself, so it is
                // switched on by hand; updateUI or onError(String) switches it off.
                refreshLayout.setRefreshing(true);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe gesture has already shown the spinner, so only the fetch is started.
                fetchNotification();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Drawing stored data before the fetch shows the last known list right away.
        updateUI();
        fetchNotification();
    }

    void fetchNotification() {
        // Runs on the thread-pool executor, so a second refresh can start while an earlier fetch
        // is still running.
        new FetchNotification(cookies, new OnAsyncTaskFinishedListener() {
            @Override
            public void onSuccess(JSONObject result) {
                // Only this callback redraws. An error stops the spinner and says so.
                updateUI();
            }

            @Override
            public void onSuccess(String data, Map<String, String> cookies) {
            }

            @Override
            public void onSuccess() {
            }


            @Override
            public void onError(int code) {

            }

            @Override
            public void onError(String msg) {
                refreshLayout.setRefreshing(false);
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        ((MainActivity) Objects.requireNonNull(getActivity())).toolbar.findViewById(R.id.extraSpaceView).setVisibility(View.VISIBLE);
        menu.findItem(R.id.app_bar_search).setVisible(false);
    }

    /**
     * Redraws from stored data; it is called from onStart and after each successful fetch, so the
     * views from onCreateView must already exist.
     */
    void updateUI() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        MainPrefs mainPrefs = new MainPrefs(context, "notification_pref");
        String eventIdData = mainPrefs.getData("event_id");
        // An empty or "[]" event list hides the list together with its swipe layout and shows the
        // no-data text instead.
        if (eventIdData.equals("") || eventIdData.equals("[]")) {
            noDataTextView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            return;
        }
        // Keep the scroll position while the adapter is replaced
        Parcelable state = notificationRecyclerView.getLayoutManager().onSaveInstanceState();
        noDataTextView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        notificationRecyclerView.setAdapter(new NotificationAdapter());
        notificationRecyclerView.getLayoutManager().onRestoreInstanceState(state);
    }
}
