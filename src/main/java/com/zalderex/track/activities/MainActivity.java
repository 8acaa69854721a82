/*
 * Hosts four tabs in one container and swaps them with fragment replace transactions. It stores
 * the vehicle settings once, then polls positions every 10 s while it is in the foreground. After
 * each poll it announces the result as a local broadcast that the tabs listen for. It also starts
 * a parallel expiry check, which calls expiredDevicesFound when vehicles are near expiry, and
 * starts the event notification service. The options menu maps each item to a screen class, and
 * location-settings results are forwarded to the current map fragment.
 */
package com.zalderex.track.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zalderex.track.R;
import com.zalderex.track.asyncktask.CheckExpiryTask;
import com.zalderex.track.asyncktask.FetchFnObject;
import com.zalderex.track.asyncktask.FetchFnSettings;
import com.zalderex.track.callbacks.OnDataLoadedListener;
import com.zalderex.track.callbacks.OnExpiredDevicesCheckedListener;
import com.zalderex.track.fragments.HomeMapFragment;
import com.zalderex.track.fragments.NotificationsFragment;
import com.zalderex.track.fragments.SettingsFragment;
import com.zalderex.track.fragments.VehicleListFragment;
import com.zalderex.track.helpers.AppConfig;
import com.zalderex.track.helpers.Helper;
import com.zalderex.track.mvp.chat.ChatActivity;
import com.zalderex.track.mvp.maintenance.MaintenanceActivity;
import com.zalderex.track.mvp.task.TaskActivity;
import com.zalderex.track.mvp.task_images.TaskImagesActivity;
import com.zalderex.track.services.EventNotificationService;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * The hub after login: hosts the map, vehicle list, events and settings tabs, feeds them the vehicle
 * data (settings once, positions every 10 s while shown, announced by the FN_OBJECT_FETCHED
 * broadcast), warns about expiring vehicles and opens the screens of its menu.
 */
public class MainActivity extends AppCompatActivity implements OnExpiredDevicesCheckedListener {

    /**
     * The delay between the start of one position poll and the start of the next, in milliseconds.
     */
    private static final int REFRESH_MILLIS = 10 * 1000;

    public Toolbar toolbar;
    /**
     * It is created with the activity on the main thread, so fetchObjects runs on the main thread.
     */
    private final Handler handler = new Handler();
    /**
     * This is not final because the map tab's fragment is replaced once replace() has removed it.
     */
    private Fragment homeMapFragment;

    /**
     * Each run queues a position fetch and reschedules itself 10 s later without waiting for that
     * fetch. Because execute() uses AsyncTask's serial executor, a slow fetch makes the later ones
     * wait in order rather than overlap.
     */
    private final Runnable fetchObjects = new Runnable() {
        @Override
        public void run() {
            new FetchFnObject(new OnDataLoadedListener() {
                @Override
                public void onSuccess(String result) {
                    // "" means the positions are stored; "stop" means the re-login failed.
                    sendObjectsFetched(result.isEmpty());
                }

                @Override
                public void onError(String error) {
                    sendObjectsFetched(false);
                }
            }).execute();
            // The loop keeps itself going through this repost, and only removeCallbacks in onPause
            // breaks it.
            handler.postDelayed(this, REFRESH_MILLIS);
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        homeMapFragment = new HomeMapFragment();
        final Fragment vehicleListFragment = new VehicleListFragment();
        final Fragment notificationsFragment = new NotificationsFragment();
        final Fragment settingsFragment = new SettingsFragment();
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        // Every branch returns true, so the tapped item is always shown as selected. Any item id
        // other than the three named ones falls to the map branch.
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            switch (item.getItemId()) {
                case R.id.nav_vehicles:
                    showFragment(vehicleListFragment);
                    return true;
                case R.id.nav_events:
                    showFragment(notificationsFragment);
                    return true;
                case R.id.nav_settings:
                    showFragment(settingsFragment);
                    return true;
                default:
                    // The map tab comes back as a new fragment: the old one's markers belong to
                    // the map that replace() destroyed.
                    if (!homeMapFragment.isAdded()) homeMapFragment = new HomeMapFragment();
                    showFragment(homeMapFragment);
                    return true;
            }
        });
        // The map is the first tab shown.
        showFragment(homeMapFragment);

        // Serial, like the position polls below: the first positions are announced only once the
        // vehicle settings they are shown with are stored.
        new FetchFnSettings(new OnDataLoadedListener() {
            @Override
            public void onSuccess(String result) {
                // the task stores the settings itself; the tabs read them on FN_OBJECT_FETCHED
            }

            @Override
            public void onError(String error) {
            }
        }).execute();
        // This runs on the pool executor, so the expiry check doesn't wait behind the serial
        // settings and position tasks. The activity is passed as the listener that receives
        // expiredDevicesFound.
        new CheckExpiryTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        // This runs on every onCreate, for example after a rotation. The service's onStartCommand
        // removes its pending poll before posting a new one, so repeated starts still leave a
        // single polling loop.
        startService(new Intent(this, EventNotificationService.class));
    }

    private void showFragment(Fragment fragment) {
        // commit() applies the swap later on the main thread, and the replaced fragment's view is
        // destroyed.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
    }

    private void sendObjectsFetched(boolean isSuccess) {
        // Broadcasts through LocalBroadcastManager stay inside this process. Listeners read the
        // "isSuccess" extra, which is true only when the fetch returned an empty result.
        Intent intent = new Intent(AppConfig.FN_OBJECT_FETCHED);
        intent.putExtra("isSuccess", isSuccess);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling starts at once when the activity is shown. Because onCreate runs first, the
        // settings task is already queued ahead of this first position fetch.
        handler.post(fetchObjects);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This removes only the pending repost. A fetch already running still finishes and can
        // still send its broadcast after the pause.
        handler.removeCallbacks(fetchObjects);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Class<?> screen;
        // Each known item sets the screen to open. Unknown ids go to the superclass and open
        // nothing.
        switch (item.getItemId()) {
            case R.id.menu_tasks:
                screen = TaskActivity.class;
                break;
            case R.id.menu_maintenance:
                screen = MaintenanceActivity.class;
                break;
            case R.id.menu_chat:
                screen = ChatActivity.class;
                break;
            case R.id.menu_images:
                screen = TaskImagesActivity.class;
                break;
            case R.id.menu_full_map:
                screen = GoogleMapViewActivity.class;
                break;
            case R.id.menu_support:
                screen = SupportActivity.class;
                break;
            case R.id.menu_live_support:
                screen = LiveSupportActivity.class;
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        startActivity(new Intent(this, screen));
        return true;
    }

    /**
     * Helper.locationSettingsRequest starts the location-settings dialog on this activity; its
     * answer belongs to the map tab.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 20001 is forwarded. The result goes to whatever fragment the field
        // holds now, which may be a newer map fragment than the one that made the request.
        if (requestCode == 20001) {
            homeMapFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void expiredDevicesFound(String deviceNames) {
        // The vehicle names are shown exactly as the expiry check joined them. "Pay now" passes
        // this activity to Helper.payNow, and the null cancel listener just dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle("Subscription expiring")
                .setMessage("These vehicles expire within 7 days or have expired: " + deviceNames)
                .setPositiveButton("Pay now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Helper.payNow(MainActivity.this);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
