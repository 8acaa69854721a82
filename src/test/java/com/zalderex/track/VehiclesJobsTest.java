/*
 * Robolectric tests that drive the app's main screen against four vehicles, Truck 11, Van 12, Bus
 * 13 and Car 14, whose data comes from the base AppTest along with helpers such as hub, tab, map,
 * await, rows and text. Map checks read the stubbed GoogleMap's markers, each found by the vehicle
 * name inside its snippet, and list checks read the rows of the vehicles tab's RecyclerView.
 * homeMap and list both store the opened MainActivity in hub, which sheet and the intent checks
 * then read, so one of them must run first. A launched screen is checked by taking the next
 * started Intent from the activity's Robolectric shadow and comparing its component class and
 * extras.
 */
package com.zalderex.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapTaps;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.zalderex.track.activities.FuelSummaryActivity;
import com.zalderex.track.activities.GoogleMapViewActivity;
import com.zalderex.track.activities.HistoryActivity;
import com.zalderex.track.activities.KmSummaryActivity;
import com.zalderex.track.activities.LiveMapActivity;
import com.zalderex.track.activities.LockActivity;
import com.zalderex.track.activities.LogicSummaryActivity;
import com.zalderex.track.activities.MainActivity;
import com.zalderex.track.activities.ReportsActivity;
import com.zalderex.track.activities.TripInfoActivity;
import com.zalderex.track.activities.VehicleActivity;
import com.zalderex.track.fragments.VehicleBottomSheetFragment;
import com.zalderex.track.mvp.info.Info;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

public class VehiclesJobsTest extends AppTest {

    /**
     * The MainActivity under test; it is null until homeMap, list or a test assigns it, and sheet
     * and the shadowOf(hub) checks depend on it.
     */
    private MainActivity hub;

    /**
     * Opens the hub, takes the map fragment R.id.map1 from inside the map tab's child fragments,
     * and waits until all four vehicles have a marker, so each test starts from a full map.
     */
    private GoogleMap homeMap() {
        hub = hub();
        GoogleMap map = map(tab(hub, R.id.nav_map).getChildFragmentManager().findFragmentById(R.id.map1));
        await("the markers", () -> map.getMarkers().size() == 4);
        return map;
    }

    /**
     * A marker matches when its snippet holds the name as a whole line between two newlines, so
     * "Truck 1" would not match a snippet line "Truck 11"; the first match in add order wins, and
     * no match fails the test.
     */
    private static Marker marker(GoogleMap map, String name) {
        for (Marker marker : map.getMarkers()) if (marker.getSnippet().contains("\n" + name + "\n")) return marker;
        throw new AssertionError("no marker of " + name);
    }

    /**
     * Lets a second pass so the sheet can appear, then returns the first
     * VehicleBottomSheetFragment whose view exists, skipping any without one; finding none fails
     * the test.
     */
    private VehicleBottomSheetFragment sheet() {
        passSeconds(1);
        for (Fragment fragment : hub.getSupportFragmentManager().getFragments())
            if (fragment instanceof VehicleBottomSheetFragment && fragment.getView() != null) return (VehicleBottomSheetFragment) fragment;
        throw new AssertionError("no bottom sheet");
    }

    @Test
    public void homeMapShowsTheVehiclesAndRefreshesThem() throws InterruptedException {
        GoogleMap map = homeMap();
        Marker truck = marker(map, "Truck 11");
        LatLng before = truck.getPosition();
        // The truck and van icons must differ at pixel (8, 8), so the two vehicles are not drawn
        // with the same icon.
        assertNotEquals(marker(map, "Van 12").getIcon().bitmap.getPixel(8, 8), truck.getIcon().bitmap.getPixel(8, 8));

        // Waits a second and a half of wall-clock time before tapping refresh; the truck position
        // captured above is then awaited to change.
        Thread.sleep(1500);
        hub.findViewById(R.id.fab_refresh).performClick();
        await("the truck's new position", () -> !marker(map, "Truck 11").getPosition().equals(before));

        hub.findViewById(R.id.fab_maps).performClick();
        passSeconds(0);
        // The map-type chooser opens in its own window, so it is taken as the last view added to
        // the window manager and searched for its ListView; item 2 must switch the map to
        // satellite.
        ShadowWindowManagerImpl windows = Shadow.extract(hub.getSystemService(Context.WINDOW_SERVICE));
        ListView types = list(windows.getViews().get(windows.getViews().size() - 1));
        shadowOf(types).performItemClick(2);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        hub.findViewById(R.id.fab_traffic_button).performClick();
        assertTrue(map.isTrafficEnabled());
    }

    /**
     * Depth-first search that checks a view before its children, and children in index order;
     * returns the first ListView met, or null when the tree has none.
     */
    private static ListView list(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void myLocationAsksForLocationThenGoesThere() {
        GoogleMap map = homeMap();
        LocationManager locations = (LocationManager) hub.getSystemService(Context.LOCATION_SERVICE);
        // A last known fix at 23.70, 90.35 with GPS turned off, so the location tap must first ask
        // for location to be switched on before it can move the camera.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(23.70);
        here.setLongitude(90.35);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        hub.findViewById(R.id.fab_current_location).performClick();
        passSeconds(0);
        // The stubbed settings check reports RESOLUTION_REQUIRED while GPS is off, so the tap
        // starts a screen for a result, expected with request code 20001.
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(20001, asked.requestCode);

        // GPS is enabled before the RESULT_OK answer arrives; after a second the camera target
        // must equal the last known fix to within 1e-6 degrees.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(hub).receiveResult(asked.intent, Activity.RESULT_OK, null);
        passSeconds(1);
        assertEquals(23.70, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(90.35, map.getCameraPosition().target.longitude, 1e-6);
    }

    @Test
    public void markerTapZoomsToTheVehicleAndOpensItsSheet() {
        GoogleMap map = homeMap();
        Marker bus = marker(map, "Bus 13");
        MapTaps.tap(map, bus);

        // The tap must centre the camera on the bus at zoom exactly 14 (tolerance 0) and open the
        // sheet showing the bus's name.
        assertEquals(bus.getPosition(), map.getCameraPosition().target);
        assertEquals(14f, map.getCameraPosition().zoom, 0);
        assertEquals("Bus 13", text(sheet().getView(), R.id.popup_name_text_view));
    }

    /**
     * Opens the hub on the vehicles tab, also setting hub, and waits until the recycler view has
     * an adapter holding all four vehicles.
     */
    private RecyclerView list() {
        hub = hub();
        RecyclerView list = tab(hub, R.id.nav_vehicles).getView().findViewById(R.id.devices_recycler_view);
        await("the vehicle list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        return list;
    }

    /**
     * Collects the name text of each row that rows returns, keeping that order.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (View row : rows(list)) names.add(text(row, R.id.deviceName_text));
        return names;
    }

    @Test
    public void vehicleListGroupsByStatusAndSearches() {
        RecyclerView list = list();
        // Rows come as truck, bus, van, car, and the list shows names in capitals where the marker
        // snippets use the mixed-case form.
        assertEquals(List.of("TRUCK 11", "BUS 13", "VAN 12", "CAR 14"), names(list));
        View van = rows(list).get(2);
        // The van's expiry is compared with the date 40 days before today run through
        // Helper.formatExpiryDate, so the expectation follows the day the test runs on.
        assertEquals("Expires On : " + com.zalderex.track.helpers.Helper.formatExpiryDate(java.time.LocalDate.now().minusDays(40).toString()), text(van, R.id.expiryDateTextview));

        // the truck's row bound again to the car, which has no ignition sensor, shows none
        RecyclerView.ViewHolder row = list.getChildViewHolder(rows(list).get(0));
        // Before the rebind the truck's row shows its ignition block, so the GONE check below
        // proves that binding resets it rather than keeping the truck's state.
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.ignition_linearLayout).getVisibility());
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(row, 3);
        assertEquals("CAR 14", text(row.itemView, R.id.deviceName_text));
        assertEquals(View.GONE, row.itemView.findViewById(R.id.ignition_linearLayout).getVisibility());

        // The search field is the toolbar menu's action view; setQuery with submit false filters
        // on the text alone, first by name ("van"), then by part of the bus's IMEI.
        SearchView search = (SearchView) hub.toolbar.getMenu().findItem(R.id.app_bar_search).getActionView();
        search.setQuery("van", false);
        await("the search by name", () -> list.getAdapter().getItemCount() == 1);
        assertEquals(List.of("VAN 12"), names(list));
        search.setQuery("0000013", false);
        // Awaits the names themselves, because a count of one already holds from the previous
        // search and would pass before the new filter runs.
        await("the search by IMEI", () -> names(list).equals(List.of("BUS 13")));
    }

    @Test
    public void rowTabsOpenTheirScreens() {
        RecyclerView list = list();
        // Rows 0 and 1 are the truck and the bus, in the order the previous test checks.
        View truck = rows(list).get(0), bus = rows(list).get(1);
        // tabs and screens are parallel arrays: tapping tabs[i] on the truck's row must start
        // screens[i] with the truck's IMEI, so the engine-hours tab is expected to open
        // HistoryActivity.
        int[] tabs = {R.id.live_tracking_linearLayout, R.id.milage_linearLayout, R.id.engine_hours_linearLayout, R.id.fuelTracking};
        Class<?>[] screens = {LiveMapActivity.class, KmSummaryActivity.class, HistoryActivity.class, FuelSummaryActivity.class};
        for (int i = 0; i < tabs.length; i++) {
            truck.findViewById(tabs[i]).performClick();
            // getNextStartedActivity takes the intent off the shadow's queue, so each pass sees
            // only the launch from its own tap.
            Intent opened = shadowOf(hub).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            assertEquals(TRUCK, opened.getStringExtra("imei"));
        }
        // The fuel tab shows on the truck's row but is gone on the bus's.
        assertEquals(View.VISIBLE, truck.findViewById(R.id.fuelTracking).getVisibility());
        assertEquals(View.GONE, bus.findViewById(R.id.fuelTracking).getVisibility());

        // A tap on the row body, not on a tab, opens the bottom sheet for that vehicle.
        bus.performClick();
        assertEquals("BUS 13", text(sheet().getView(), R.id.popup_name_text_view));
    }

    @Test
    public void sheetActionsOpenTheirScreensWithWhatTheyRead() {
        RecyclerView list = list();
        // actions and screens are parallel arrays; ll_dashboard is expected to open Info, ll_graph
        // LogicSummaryActivity and ll_history KmSummaryActivity.
        int[] actions = {R.id.ll_dashboard, R.id.ll_graph, R.id.ll_history, R.id.ll_live_tracking, R.id.ll_lock, R.id.ll_reports, R.id.ll_trip_info, R.id.ll_vehicle_info};
        Class<?>[] screens = {Info.class, LogicSummaryActivity.class, KmSummaryActivity.class, LiveMapActivity.class, LockActivity.class,
                ReportsActivity.class, TripInfoActivity.class, VehicleActivity.class};
        for (int i = 0; i < actions.length; i++) {
            // Each pass taps the truck's row again and gets the sheet afresh before tapping the
            // action.
            rows(list).get(0).performClick();
            sheet().getView().findViewById(actions[i]).performClick();
            passSeconds(0);
            Intent opened = shadowOf(hub).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            assertEquals(TRUCK, opened.getStringExtra("imei"));
            // Every action passes the truck's IMEI and its name in capitals.
            assertEquals("TRUCK 11", opened.getStringExtra("name"));
            // Some screens get one more extra: the sensor names for the graph, the relay command
            // string for the lock, and from=engine_hours for the history action.
            if (screens[i] == LogicSummaryActivity.class)
                assertEquals(List.of("Ignition", "Door"), opened.getStringArrayListExtra("list"));
            if (screens[i] == LockActivity.class) assertEquals("relay,1#@relay,0#", opened.getStringExtra("cmd"));
            if (screens[i] == KmSummaryActivity.class) assertEquals("engine_hours", opened.getStringExtra("from"));
        }
    }

    @Test
    public void vehicleInfoShowsDetailsServicesAndFieldsAndDialsTheSim() {
        RecyclerView list = list();
        rows(list).get(0).performClick();
        sheet().getView().findViewById(R.id.ll_vehicle_info).performClick();
        // The vehicle screen is started with the exact intent the sheet fired, so it reads the
        // same extras.
        VehicleActivity info = start(VehicleActivity.class, shadowOf(hub).getNextStartedActivity());

        List<String> tiles = new ArrayList<>();
        View sim = null;
        // Each tile is recorded as name=status, and the tile named Sim Number is kept to be
        // tapped.
        for (View tile : rows(info.findViewById(R.id.vehicleInfo_RecyclerView))) {
            tiles.add(text(tile, R.id.nameEditText) + "=" + text(tile, R.id.statusTextView));
            if (text(tile, R.id.nameEditText).equals("Sim Number")) sim = tile;
        }
        // containsAll ignores order and extra tiles; the message prints every tile, so a failure
        // shows what was there.
        assertTrue(tiles.toString(), tiles.containsAll(List.of("Plate Number=PN-11-4021", "Sim Number=+8801711000011", "Device=TK-303",
                "Oil Filter=Odometer left 1200 km", "Insurance=Expired", "Voice=+8801711000099")));

        // Tapping the SIM tile's status must open the dialler, not place a call, with a tel: URI
        // of that number; if no SIM tile was found, sim is null and this throws.
        sim.findViewById(R.id.statusTextView).performClick();
        Intent dial = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+8801711000011", dial.getDataString());
    }

    @Test
    public void fullScreenMapShowsTheVehiclesAndMovesThem() throws InterruptedException {
        hub = hub();
        // The full-screen map is built only once the hub has stored a non-empty imei entry in the
        // fn_objects prefs, the same store the next test seeds by hand.
        await("the positions", () -> !new com.zalderex.track.sharedPrefs.MainPrefs(hub, "fn_objects").getData("imei").isEmpty());
        org.robolectric.android.controller.ActivityController<GoogleMapViewActivity> shown = org.robolectric.Robolectric.buildActivity(GoogleMapViewActivity.class).setup();
        GoogleMapViewActivity screen = shown.get();
        GoogleMap map = map(screen.getSupportFragmentManager().findFragmentById(R.id.map1));
        await("the markers", () -> map.getMarkers().size() == 4);
        // left and come back to: the positions are polled again
        shown.pause().resume();
        // Positions are taken after the resume, so the comparison starts from what the resumed
        // screen shows.
        LatLng truck = marker(map, "Truck 11").getPosition(), van = marker(map, "Van 12").getPosition();

        // The screen animates moves frame by frame with no delay between frames, so the main
        // thread is stepped one message at a time while the clock runs.
        Thread.sleep(1500);
        // Under Robolectric, SystemClock.sleep advances the test clock instead of blocking, here
        // by ten seconds before the stepping starts.
        SystemClock.sleep(10_000);
        // For up to ten seconds of wall time, each step adds 20 ms to the clock and runs one
        // main-thread task, until the truck's marker leaves its recorded position; the van must
        // then still be where it was.
        for (long end = System.currentTimeMillis() + 10_000; marker(map, "Truck 11").getPosition().equals(truck); Thread.sleep(5)) {
            assertTrue("the truck moves", System.currentTimeMillis() < end);
            SystemClock.sleep(20);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(van, marker(map, "Van 12").getPosition());
    }

    @Test
    public void fullScreenMapOfVehiclesWithoutPositionsOpensEmpty() {
        // Seeds the fn_objects prefs with one IMEI, the car, whose entry has an empty d list and
        // status off, before the screen starts; the map must then show no markers.
        com.zalderex.track.sharedPrefs.MainPrefs objects = new com.zalderex.track.sharedPrefs.MainPrefs(org.robolectric.RuntimeEnvironment.getApplication(), "fn_objects");
        objects.setData("imei", "[\"" + CAR + "\"]");
        objects.setData(CAR, "{\"d\":[],\"st\":\"off\"}");
        GoogleMapViewActivity screen = start(GoogleMapViewActivity.class);
        GoogleMap map = map(screen.getSupportFragmentManager().findFragmentById(R.id.map1));
        passSeconds(0);
        assertTrue(map.getMarkers().isEmpty());
    }
}
