/*
 * Drives the signed-in hub screen under Robolectric: its map, vehicle, event and settings tabs,
 * its menu, the expiry warning dialog and the event notification service. Each test opens the hub
 * with hub() and reaches a tab's fragment with tab(). It then waits with await() for data that
 * arrives asynchronously from the test server. Where a periodic refresh or poll must fire,
 * passSeconds() moves the clock forward. The asserted counts follow the server's data: four
 * vehicles (Truck 11, Van 12, Bus 13, Car 14) and three events.
 */
package com.zalderex.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.zalderex.track.activities.AppWebView;
import com.zalderex.track.activities.GoogleMapViewActivity;
import com.zalderex.track.activities.LiveSupportActivity;
import com.zalderex.track.activities.MainActivity;
import com.zalderex.track.activities.MapActivity;
import com.zalderex.track.activities.SupportActivity;
import com.zalderex.track.helpers.AppConfig;
import com.zalderex.track.mvp.chat.ChatActivity;
import com.zalderex.track.mvp.maintenance.MaintenanceActivity;
import com.zalderex.track.mvp.task.TaskActivity;
import com.zalderex.track.mvp.task_images.TaskImagesActivity;
import com.zalderex.track.services.EventNotificationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class HubJobsTest extends AppTest {

    @Test
    public void eachTabShowsItsData() {
        MainActivity hub = hub();
        // The map tab's GoogleMap lives in a child fragment of the tab fragment, so it is found
        // through the tab's child fragment manager, not the activity's.
        GoogleMap map = map(tab(hub, R.id.nav_map).getChildFragmentManager().findFragmentById(R.id.map1));
        // One marker per vehicle, so four vehicles give four markers.
        await("a marker a vehicle", () -> map.getMarkers().size() == 4);

        RecyclerView vehicles = tab(hub, R.id.nav_vehicles).getView().findViewById(R.id.devices_recycler_view);
        // The adapter stays null until the first load binds it, so the null check guards the
        // count.
        await("the vehicle list", () -> vehicles.getAdapter() != null && vehicles.getAdapter().getItemCount() == 4);

        RecyclerView events = tab(hub, R.id.nav_events).getView().findViewById(R.id.notification_recycler_view);
        await("the events", () -> events.getAdapter() != null && events.getAdapter().getItemCount() == 3);

        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) tab(hub, R.id.nav_settings);
        // The logout entry's title is built from the signed-in email followed by " - Logout".
        assertEquals(EMAIL + " - Logout", settings.findPreference("log_out").getTitle().toString());

        // back on the map tab, the next refresh draws every vehicle again
        GoogleMap again = map(tab(hub, R.id.nav_map).getChildFragmentManager().findFragmentById(R.id.map1));
        // Ten seconds pass so the map's next refresh falls inside the wait that follows.
        passSeconds(10);
        await("the markers again", () -> again.getMarkers().size() == 4);
    }

    @Test
    public void menuOpensTheScreensNothingElseOpens() {
        MainActivity hub = hub();
        // items and screens are parallel arrays: the menu item at index i must start the activity
        // at index i, so both orders must stay aligned when an entry is added.
        int[] items = {R.id.menu_tasks, R.id.menu_maintenance, R.id.menu_chat, R.id.menu_images, R.id.menu_full_map, R.id.menu_support, R.id.menu_live_support};
        Class<?>[] screens = {TaskActivity.class, MaintenanceActivity.class, ChatActivity.class, TaskImagesActivity.class,
                GoogleMapViewActivity.class, SupportActivity.class, LiveSupportActivity.class};
        for (int i = 0; i < items.length; i++) {
            // clickMenuItem reports whether the activity handled the item, so an unhandled item
            // fails here rather than at the intent check.
            assertTrue(shadowOf(hub).clickMenuItem(items[i]));
            assertEquals(screens[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void expiringAndExpiredVehiclesAreNamedWithAPayAction() {
        MainActivity hub = hub();
        // The supplier yields null until the latest dialog is an AlertDialog, and the dialog it
        // yields becomes await's result.
        AlertDialog dialog = await("the expiry warning", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("Truck 11") && message.contains("Van 12"));
        // The other two vehicles must not be named, so the warning lists only the expiring and
        // expired ones.
        assertFalse(message, message.contains("Bus 13") || message.contains("Car 14"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // No time passes, but work queued by the click runs before the started activity is read.
        passSeconds(0);
        Intent pay = shadowOf(hub).getNextStartedActivity();
        assertEquals(AppWebView.class.getName(), pay.getComponent().getClassName());
        // The pay page opens in the in-app web view, with the configured pay URL in the "URL"
        // extra.
        assertEquals(AppConfig.PAY_NOW, pay.getStringExtra("URL"));
    }

    @Test
    public void newEventBecomesANotificationThatShowsItOnTheMap() throws Exception {
        MainActivity hub = hub();
        // Opening the hub starts the event notification service. Its recorded intent is replayed
        // into a built service, so onStartCommand actually runs.
        Intent service = shadowOf(hub).getNextStartedService();
        assertEquals(EventNotificationService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(EventNotificationService.class, service).create().startCommand(0, 1);
        NotificationManager notifications = hub.getSystemService(NotificationManager.class);
        // The latest event already on the server becomes the first notification.
        await("the latest event", () -> shadowOf(notifications).getAllNotifications().size() == 1);

        server.addEvent(BUS, "Harsh braking");
        // Sixty seconds pass so the service's next poll sees the event added just before.
        passSeconds(60);
        await("the new event", () -> shadowOf(notifications).getAllNotifications().size() == 2);
        passSeconds(60);
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        // After one more poll there are still two, so an event already notified does not produce a
        // second notification.
        assertEquals(2, all.size());

        Notification newest = null;
        // The notification whose text starts with the new event's name is kept; with several
        // matches the loop keeps the last.
        for (Notification n : all) if (shadowOf(n).getContentText().toString().startsWith("Harsh braking")) newest = n;
        // Its content intent is replayed into MapActivity, as a tap on the notification would do.
        Intent tap = shadowOf(newest.contentIntent).getSavedIntent();
        MapActivity screen = start(MapActivity.class, tap);
        GoogleMap map = map(screen.getSupportFragmentManager().findFragmentById(R.id.notification_map));
        Marker marker = await("the event's marker", () -> map.getMarkers().isEmpty() ? null : map.getMarkers().get(0));
        // The single marker is titled with the event's vehicle, and its snippet carries the event
        // text.
        assertEquals("Bus 13", marker.getTitle());
        assertTrue(marker.getSnippet().contains("Harsh braking"));
    }
}
