/*
 * Robolectric tests cover the per-vehicle screens opened from the main screen: the live map with
 * its animated marker, figures, address and buttons; the engine lock with its password check and
 * GPRS or SMS choice; route history with tabs, stops and playback; the last-hour range; and the
 * trips list. vehicleIntent signs in, waits for the hub to store a vehicle's latest position in
 * fn_objects, builds the extras a screen reads from it, and pauses the hub. Map tests reach the
 * GoogleMap through getMapAsync and step the main thread until it is ready. routeStart asks the
 * server directly for a day's first route point, which the playback tests compare with the marker.
 */
package com.zalderex.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.zalderex.track.activities.CommandHistory;
import com.zalderex.track.activities.HistoryActivity;
import com.zalderex.track.activities.LiveMapActivity;
import com.zalderex.track.activities.LockActivity;
import com.zalderex.track.activities.MainActivity;
import com.zalderex.track.activities.TripInfoActivity;
import com.zalderex.track.sharedPrefs.MainPrefs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.List;

public class TrackingJobsTest extends AppTest {

    /**
     * The intent the list's live tab builds for a vehicle, after the hub has its data. The hub then
     * pauses behind the screen it opens, and with it its own position polls.
     */
    private Intent vehicleIntent(Class<?> screen, String imei) throws Exception {
        // Signing in first gives the hub an account for its requests.
        signIn(EMAIL, PASSWORD);
        org.robolectric.android.controller.ActivityController<MainActivity> shown = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity hub = shown.get();
        tab(hub, R.id.nav_vehicles);
        MainPrefs objects = new MainPrefs(hub, "fn_objects");
        // Null-free polling: the wait ends once fn_objects holds any data for this imei.
        await("the positions", () -> !objects.getData(imei).isEmpty());
        // In the first row of the stored d array, index 2 is latitude, 3 longitude, 5 angle and 6
        // speed, as the extras below read them.
        JSONArray d = new JSONObject(objects.getData(imei)).getJSONArray("d").getJSONArray(0);
        // The name comes from the vehicle's entry in fn_settings and is upper-cased before it is
        // passed on.
        String name = new com.zalderex.track.model.FnSettingsModel(new MainPrefs(hub, "fn_settings").getData(imei)).getName().toUpperCase();
        shown.pause();
        return new Intent(hub, screen).putExtra("name", name).putExtra("imei", imei).putExtra("lat", d.getString(2))
                .putExtra("lng", d.getString(3)).putExtra("speed", d.getString(6)).putExtra("angle", d.getString(5));
    }

    /**
     * A lambda can capture only effectively final locals, so the callback writes the map into a
     * one-element array and step keeps going while it is still null.
     */
    private static GoogleMap liveMap(LiveMapActivity live) {
        GoogleMap[] map = {null};
        ((com.google.android.gms.maps.SupportMapFragment) live.getSupportFragmentManager().findFragmentById(R.id.map2)).getMapAsync(ready -> map[0] = ready);
        return step("the map", () -> map[0]);
    }

    /**
     * The truck's live screen. It animates frame by frame: its data is let in once it is up, and
     * the main thread is then stepped.
     */
    private LiveMapActivity liveTruck() throws Exception {
        Intent intent = vehicleIntent(LiveMapActivity.class, TRUCK);
        // hold and release bracket only the start call, so the screen is fully created before any
        // held response reaches it.
        server.hold();
        LiveMapActivity live = start(LiveMapActivity.class, intent);
        server.release();
        return live;
    }

    @Test
    public void liveMapFollowsTheVehicleWithItsFigures() throws Exception {
        LiveMapActivity live = liveTruck();
        GoogleMap map = liveMap(live);
        // The first marker is taken as the vehicle's; null keeps step going while the map has
        // none.
        Marker marker = step("the vehicle's marker", () -> map.getMarkers().isEmpty() ? null : map.getMarkers().get(0));
        LatLng first = marker.getPosition();

        // The marker must leave its first position as the next polled position comes in.
        step("the next position", () -> !marker.getPosition().equals(first));
        assertEquals("GPS : ON", text(live.getWindow().getDecorView(), R.id.gps_text));
        assertEquals("15230", text(live.getWindow().getDecorView(), R.id.txt_popup_odometer));
        // Weather and mileage are stepped for and only their form is checked: a number with °C,
        // and text ending in km.
        step("the weather", () -> text(live.getWindow().getDecorView(), R.id.weather_textView).matches("[0-9.]+\u00b0C"));
        step("today's mileage", () -> text(live.getWindow().getDecorView(), R.id.mileage).endsWith(" km"));
        // the dashboard, sensors included, leaves the map its share of the screen
        assertTrue(live.findViewById(R.id.map2).getHeight() > 0);

        // Tapping the address row asks for the place name, which for the truck's position must end
        // with Port Nila.
        live.findViewById(R.id.ll_address).performClick();
        step("the address", () -> text(live.getWindow().getDecorView(), R.id.txt_view_address).endsWith("Port Nila"));
    }

    @Test
    public void liveMarkerEndsAtTheNewestPositionWhenAMoveStartsDuringTheLast() throws Exception {
        LiveMapActivity live = liveTruck();
        GoogleMap map = liveMap(live);
        Marker marker = step("the vehicle's marker", () -> map.getMarkers().isEmpty() ? null : map.getMarkers().get(0));
        // a poll every 5 s starts a 10 s move: the second new position arrives during the first move
        MainPrefs objects = new MainPrefs(live, "fn_objects");
        String first = objects.getData(TRUCK);
        // Returns the first stored position that differs from the one read above; null keeps step
        // going.
        String second = step("a new position", () -> first.equals(objects.getData(TRUCK)) ? null : objects.getData(TRUCK));
        step("a newer position", () -> !second.equals(objects.getData(TRUCK)));
        // no newer position from here on (one already on its way may still come): every move has
        // ended 11 s after the newest one came
        server.hold();
        String newestData = objects.getData(TRUCK);
        // Each round sleeps 20 ms of SystemClock uptime and runs one main-thread task, so the 11 s
        // are counted on that clock; whenever the stored position changes, the window restarts
        // from that moment.
        for (long end = android.os.SystemClock.uptimeMillis() + 11_000; android.os.SystemClock.uptimeMillis() < end; Thread.sleep(1)) {
            android.os.SystemClock.sleep(20);
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
            if (!objects.getData(TRUCK).equals(newestData)) {
                newestData = objects.getData(TRUCK);
                end = android.os.SystemClock.uptimeMillis() + 11_000;
            }
        }
        JSONArray newest = new JSONObject(newestData).getJSONArray("d").getJSONArray(0);
        // The marker must sit on the newest stored latitude and longitude to within 1e-6 degrees,
        // even though a move began during the one before.
        assertEquals(newest.getDouble(2), marker.getPosition().latitude, 1e-6);
        assertEquals(newest.getDouble(3), marker.getPosition().longitude, 1e-6);
        // Releasing lets any held responses through before the test ends.
        server.release();
    }

    @Test
    public void farFromAnyPlaceTheAddressIsNotAvailable() throws Exception {
        // The car stands far from any known place, so the address answer must be the
        // address-not-available text.
        LiveMapActivity live = start(LiveMapActivity.class, vehicleIntent(LiveMapActivity.class, CAR));
        live.findViewById(R.id.ll_address).performClick();
        step("the answer", () -> text(live.getWindow().getDecorView(), R.id.txt_view_address).equals(live.getString(R.string.address_not_available)));
    }

    @Test
    public void liveMapButtonsOpenTheirTargets() throws Exception {
        LiveMapActivity live = start(LiveMapActivity.class, vehicleIntent(LiveMapActivity.class, BUS));
        GoogleMap map = liveMap(live);
        live.findViewById(R.id.fab_direction).performClick();
        Intent directions = shadowOf(live).getNextStartedActivity();
        // Only the URI prefixes are checked, since the vehicle's coordinates follow them.
        assertTrue(directions.getDataString().startsWith("http://maps.google.com/maps?daddr="));
        live.findViewById(R.id.fab_street).performClick();
        assertTrue(shadowOf(live).getNextStartedActivity().getDataString().startsWith("google.streetview:cbll="));
        live.findViewById(R.id.fab_traffic_button).performClick();
        assertTrue(map.isTrafficEnabled());

        live.findViewById(R.id.fab_switch).performClick();
        // Choosing item 1 of the switch dialog must reopen the live map for a vehicle other than
        // the bus.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        Intent other = shadowOf(live).getNextStartedActivity();
        assertEquals(LiveMapActivity.class.getName(), other.getComponent().getClassName());
        assertNotEquals(BUS, other.getStringExtra("imei"));

        live.findViewById(R.id.fab).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
        // Going back to MainActivity also finishes this screen.
        assertTrue(live.isFinishing());
    }

    /**
     * Fills the password in the latest dialog and confirms it, then presses the given button of
     * the channel dialog that follows; the tests use BUTTON_NEGATIVE for GPRS and BUTTON_POSITIVE
     * for SMS.
     */
    private void confirmAndChoose(LockActivity lock, String password, int channel) {
        Dialog verify = ShadowDialog.getLatestDialog();
        ((EditText) verify.findViewById(R.id.pswd_editText)).setText(password);
        verify.findViewById(R.id.ok_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(channel).performClick();
        passSeconds(0);
    }

    @Test
    public void engineLockSendsByGprsOrSmsAfterThePassword() throws Exception {
        // cmd joins two commands with @; the engine lock button sends the first, which the history
        // check at the end expects as relay,1#.
        Intent intent = vehicleIntent(LockActivity.class, TRUCK).putExtra("cmd", "relay,1#@relay,0#").putExtra("sim_number", "+8801711000011");
        LockActivity lock = start(LockActivity.class, intent);
        assertEquals("SIM number: +8801711000011", text(lock.getWindow().getDecorView(), R.id.statusText));

        lock.findViewById(R.id.engine_lock_btn).performClick();
        // The lock button first asks for a yes or no, then for the password.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn).performClick();
        Dialog verify = ShadowDialog.getLatestDialog();
        ((EditText) verify.findViewById(R.id.pswd_editText)).setText("wrong");
        verify.findViewById(R.id.ok_btn).performClick();
        // A wrong password sets an error on the field and leaves the same dialog latest, so
        // confirmAndChoose can reuse it for the right password.
        assertEquals(lock.getString(R.string.pswd_not_matched), ((EditText) verify.findViewById(R.id.pswd_editText)).getError().toString());
        confirmAndChoose(lock, PASSWORD, DialogInterface.BUTTON_NEGATIVE);
        await("the answer", () -> {
            // The answer appears in a further dialog's status view; null keeps the wait going
            // while the latest dialog has no such view.
            TextView status = ShadowDialog.getLatestDialog().findViewById(R.id.status_text_view);
            return status != null && status.getText().toString().equals("Successfully Executed");
        });

        ((EditText) lock.findViewById(R.id.custom_command_EditText)).setText("status#");
        lock.findViewById(R.id.send_Button).performClick();
        // A custom command sent by SMS must start an smsto intent to the SIM number, with the
        // command as sms_body.
        confirmAndChoose(lock, PASSWORD, DialogInterface.BUTTON_POSITIVE);
        Intent sms = shadowOf(lock).getNextStartedActivity();
        assertEquals("smsto:+8801711000011", sms.getDataString());
        assertEquals("status#", sms.getStringExtra("sms_body"));

        CommandHistory history = start(CommandHistory.class);
        RecyclerView list = history.findViewById(R.id.recycler_view);
        // Both the GPRS and the SMS command are recorded, and the first row holds the engine
        // lock's command.
        await("the sent commands", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals("relay,1#", text(rows(list).get(0), R.id.command));
    }

    @Test
    public void vehicleWithoutLockCommandsIsNotSupported() throws Exception {
        // An empty cmd must mark the device as not supported and hide the lock button.
        LockActivity lock = start(LockActivity.class, vehicleIntent(LockActivity.class, VAN).putExtra("cmd", "").putExtra("sim_number", "+8801711000012"));
        assertEquals(lock.getString(R.string.device_not_supported), text(lock.getWindow().getDecorView(), R.id.statusText));
        assertEquals(View.GONE, lock.findViewById(R.id.engine_lock_btn).getVisibility());
    }

    /**
     * Same one-element capture as liveMap, but map3 is a framework MapFragment, reached through
     * getFragmentManager.
     */
    private static GoogleMap historyMap(HistoryActivity history) {
        GoogleMap[] map = {null};
        ((MapFragment) history.getFragmentManager().findFragmentById(R.id.map3)).getMapAsync(ready -> map[0] = ready);
        return step("the map", () -> map[0]);
    }

    /** Asks for yesterday's route and returns the map once it is drawn. */
    private static GoogleMap yesterdaysRoute(HistoryActivity history) {
        GoogleMap map = historyMap(history);
        ((android.widget.Spinner) history.findViewById(R.id.filter_spinner)).setSelection(2);
        passSeconds(0);
        history.findViewById(R.id.submit_history_button).performClick();
        // The route counts as drawn once the map has two markers and the play button is visible.
        await("the route", () -> map.getMarkers().size() == 2 && history.findViewById(R.id.fab).getVisibility() == View.VISIBLE);
        return map;
    }

    @Test
    public void historyDrawsTheRouteWithItsTabs() throws Exception {
        HistoryActivity history = start(HistoryActivity.class, vehicleIntent(HistoryActivity.class, TRUCK));
        GoogleMap map = yesterdaysRoute(history);
        assertEquals(View.VISIBLE, history.findViewById(R.id.history_map_linear_layout).getVisibility());

        ViewPager tabs = history.findViewById(R.id.viewPager);
        assertEquals(2, tabs.getAdapter().getCount());
        tabs.setCurrentItem(1);
        passSeconds(0);
        // The second tab shows the route length as digits, a point, two decimals and km.
        assertTrue(text(history.getWindow().getDecorView(), R.id.route_length).matches("\\d+\\.\\d\\d km"));

        // The stops button toggles stop markers: on adds markers beyond the route's two, off
        // brings the count back to two.
        history.findViewById(R.id.stops_fab).performClick();
        assertTrue(map.getMarkers().size() > 2);
        history.findViewById(R.id.stops_fab).performClick();
        assertEquals(2, map.getMarkers().size());
    }

    /**
     * The tests treat the marker whose snippet contains kph and a space as the playback marker;
     * with none on the map this returns null and the callers throw.
     */
    private static Marker playbackMarker(GoogleMap map) {
        for (Marker marker : map.getMarkers()) if (marker.getSnippet() != null && marker.getSnippet().contains("kph ")) return marker;
        return null;
    }

    /** Where the route of a day starts: the first point the stand-in gives for it. */
    private LatLng routeStart(LocalDate day) throws Exception {
        // Logs in with jsoup only for its session cookies, which the route request then carries.
        org.jsoup.Connection.Response login = org.jsoup.Jsoup.connect(com.zalderex.track.helpers.AppConfig.BASE_URL + "/func/fn_connect.php")
                .data("cmd", "login").data("username", EMAIL).data("password", PASSWORD).method(org.jsoup.Connection.Method.POST).execute();
        // Asks for the truck's route from midnight of the day to the next midnight; maxBodySize(0)
        // lifts jsoup's body size limit so a long route is read whole.
        JSONArray first = new JSONObject(org.jsoup.Jsoup.connect(com.zalderex.track.helpers.AppConfig.BASE_URL + "/func/fn_history.php").cookies(login.cookies())
                .data("cmd", "load_route_data").data("imei", TRUCK).data("dtf", day + " 00:00:00").data("dtt", day.plusDays(1) + " 00:00:00")
                .data("min_stop_duration", "5").maxBodySize(0).post().text()).getJSONArray("route").getJSONArray(0);
        // Each route entry holds latitude at index 1 and longitude at index 2.
        return new LatLng(first.getDouble(1), first.getDouble(2));
    }

    @Test
    public void playbackPlaysTheLatestRoutePausesInPlaceAndStartsAgainAfterTheEnd() throws Exception {
        HistoryActivity history = start(HistoryActivity.class, vehicleIntent(HistoryActivity.class, TRUCK));
        GoogleMap map = historyMap(history);
        android.widget.Spinner filter = history.findViewById(R.id.filter_spinner);
        // Filter 3's route is loaded first and yesterday's second, so playback must follow the
        // route loaded last.
        filter.setSelection(3);
        passSeconds(0);
        history.findViewById(R.id.submit_history_button).performClick();
        await("the first route", () -> map.getMarkers().size() == 2);
        filter.setSelection(2);
        passSeconds(0);
        history.findViewById(R.id.submit_history_button).performClick();
        await("the second route", () -> map.getMarkers().size() == 2 && history.findViewById(R.id.fab).getVisibility() == View.VISIBLE);
        LatLng start = routeStart(LocalDate.now().minusDays(1));

        history.findViewById(R.id.fab).performClick();
        // Play puts the marker on the route's first point at once; six seconds later it must have
        // moved.
        assertEquals(start, playbackMarker(map).getPosition());
        passSeconds(6);
        assertNotEquals(start, playbackMarker(map).getPosition());
        history.findViewById(R.id.pause_fab).performClick();
        passSeconds(1);
        history.findViewById(R.id.pause_fab).performClick();
        assertEquals(start, playbackMarker(map).getPosition());

        history.findViewById(R.id.fab).performClick();
        history.findViewById(R.id.fab).performClick();
        // At most 400 one-second steps until the camera centres on the second marker, so a camera
        // that never gets there ends the loop instead of hanging.
        for (int i = 0; i < 400 && !map.getCameraPosition().target.equals(map.getMarkers().get(1).getPosition()); i++) passSeconds(1);
        passSeconds(5);
        history.findViewById(R.id.fab).performClick();
        // Once playback has run to the end, pressing play again must put the marker back on the
        // first point.
        assertEquals(start, playbackMarker(map).getPosition());
    }

    @Test
    public void playbackStaysPausedDuringTheCameraMoveAndStartsWhenTheMoveIsDragged() throws Exception {
        HistoryActivity history = start(HistoryActivity.class, vehicleIntent(HistoryActivity.class, TRUCK));
        GoogleMap map = yesterdaysRoute(history);
        LatLng start = routeStart(LocalDate.now().minusDays(1));

        // paused before the camera reaches the start: nothing plays
        history.findViewById(R.id.fab).performClick();
        history.findViewById(R.id.pause_fab).performClick();
        // Twelve seconds pass while paused, and the marker must not leave the first point.
        passSeconds(12);
        assertEquals(start, playbackMarker(map).getPosition());

        // played again, with the map dragged while the camera moves: the marker sets off
        history.findViewById(R.id.pause_fab).performClick();
        com.google.android.gms.maps.MapTaps.drag(map);
        passSeconds(1);
        assertNotEquals(start, playbackMarker(map).getPosition());
    }

    @Test
    public void lastHourIsAFullTimeRangeAnHourLong() {
        // Filter 0 is the last hour: with date and time joined and parsed as yyyy-MM-dd HH:mm:ss,
        // for example 09:15:00 to 10:15:00, the end must be exactly 3600 s after the start.
        com.zalderex.track.model.DatesModel range = com.zalderex.track.helpers.Helper.getFilteredDates(0);
        java.time.format.DateTimeFormatter format = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        java.time.LocalDateTime start = java.time.LocalDateTime.parse(range.getStartDate() + " " + range.getStartTime(), format);
        java.time.LocalDateTime end = java.time.LocalDateTime.parse(range.getEndDate() + " " + range.getEndTime(), format);
        assertEquals(3600, java.time.Duration.between(start, end).getSeconds());
    }

    @Test
    public void emptyRangeSaysDataNotFound() throws Exception {
        // Opened as from a trip, with today's 00:00 to 05:00 for the car, which has no route
        // there; the screen must show its form again.
        HistoryActivity history = start(HistoryActivity.class, vehicleIntent(HistoryActivity.class, CAR)
                .putExtra("from", "trip").putExtra("dtf", LocalDate.now() + " 00:00:00").putExtra("dtt", LocalDate.now() + " 05:00:00"));
        historyMap(history);
        await("the form again", () -> history.findViewById(R.id.history_form_linear_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void tripsListTheDrivesAndOpenTheirRoute() throws Exception {
        TripInfoActivity trips = start(TripInfoActivity.class, vehicleIntent(TripInfoActivity.class, TRUCK));
        ((android.widget.Spinner) trips.findViewById(R.id.filter_spinner)).setSelection(2);
        passSeconds(0);
        trips.findViewById(R.id.submit_trip_info_button).performClick();
        RecyclerView list = trips.findViewById(R.id.trip_info_recycler_view);
        await("the trips", () -> list.getAdapter() != null);
        List<View> rows = rows(list);
        // Yesterday holds two trips; the first starts at 07:00:00 and its end address ends in Port
        // Nila.
        assertEquals(2, rows.size());
        String yesterday = LocalDate.now().minusDays(1).toString();
        assertEquals(yesterday + " 07:00:00", text(rows.get(0), R.id.trip_start_text_view));
        assertTrue(text(rows.get(0), R.id.end_addressTextView).endsWith("Port Nila"));

        rows.get(0).findViewById(R.id.trip_linear_layout).performClick();
        Intent route = shadowOf(trips).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), route.getComponent().getClassName());
        // Tapping a trip opens history with the trip's end time as dtt.
        assertEquals(yesterday + " 09:29:00", route.getStringExtra("dtt"));
        HistoryActivity history = start(HistoryActivity.class, route);
        GoogleMap map = historyMap(history);
        await("the trip's route", () -> map.getMarkers().size() == 2);

        // a failed request brings the form back for another try
        server.failing("/func/fn_reports.gen.php");
        trips.findViewById(R.id.submit_trip_info_button).performClick();
        await("the form again", () -> trips.findViewById(R.id.trip_info_form_linear_layout).getVisibility() == View.VISIBLE);
        // After the failed request the progress bar must be hidden as well.
        assertEquals(View.GONE, trips.findViewById(R.id.history_progress_bar).getVisibility());
    }
}
