/*
 * Translates between report labels held in a JSON object and fixed report ids. Each private
 * constant is a key looked up in that object, and the string found under it is a label.
 * getReportTypes returns thirty labels in one fixed order, and getReportTypeValues maps a label
 * back to its id. Both read the same keys in the same order, so a label from the first maps back
 * through the second on the same object, as long as labels are distinct. Either method gives null
 * if any key is missing.
 */
package com.zalderex.track.helpers;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MapReportTypes {

    /**
     * Key names in the JSON object; some differ from the constant's name, as GENERAL_INFORMATION
     * reads "GENERAL_INFO".
     */
    private static final String IMAGE_GALLERY = "IMAGE_GALLERY";

    private static final String GENERAL_INFORMATION = "GENERAL_INFO";
    private static final String GENERAL_INFORMATION_MERGED = "GENERAL_INFO_MERGED";
    private static final String OBJECT_INFORMATION = "OBJECT_INFO";

    private static final String CURRENT_POSITION = "CURRENT_POSITION";
    private static final String CURRENT_POSITION_OFFLINE = "CURRENT_POSITION_OFFLINE";
    private static final String DRIVES_AND_STOPS = "DRIVES_AND_STOPS";
    private static final String TRAVEL_SHEET = "TRAVEL_SHEET";
    private static final String MILEAGE_DAILY = "MILEAGE_DAILY";
    private static final String OVERSPEEDS = "OVERSPEEDS";

    private static final String UNDERSPEEDS = "UNDERSPEEDS";
    private static final String ZONE_IN_OUT = "ZONE_IN_OUT";
    private static final String EVENTS = "EVENTS";
    private static final String SERVICE = "SERVICE";
    private static final String FUEL_FILLINGS = "FUEL_FILLINGS";
    private static final String FUEL_THEFTS = "FUEL_THEFTS";

    private static final String LOGIC_SENSORS = "LOGIC_SENSORS";
    private static final String DRIVER_BEHAVIOR_RAG = "DRIVER_BEHAVIOR_RAG";
    private static final String DRIVER_BEHAVIOR_RAG_BY_OBJECT = "DRIVER_BEHAVIOR_RAG_BY_OBJECT";
    private static final String DRIVER_BEHAVIOR_RAG_BY_DRIVER = "DRIVER_BEHAVIOR_RAG_BY_DRIVER";
    private static final String TASKS = "TASKS";
    private static final String RFID_AND_IBUTTON_LOGBOOK = "RFID_AND_IBUTTON_LOGBOOK";
    private static final String DIAGNOSTIC_TROUBLE_CODES = "DIAGNOSTIC_TROUBLE_CODES";
    private static final String SPEED_GRAPH = "SPEED_GRAPH";
    private static final String ALTITUDE_GRAPH = "ALTITUDE_GRAPH";
    private static final String IGNITION_ACC = "IGNITION_ACC";
    private static final String FUEL_LEVEL_GRAPH = "FUEL_LEVEL_GRAPH";
    private static final String TEMPERATURE_GRAPH = "TEMPERATURE_GRAPH";
    private static final String SENSOR_GRAPH = "SENSOR_GRAPH";
    private static final String ROUTES = "ROUTES";
    private static final String ROUTES_WITH_STOPS = "ROUTES_WITH_STOPS";

    /**
     * Rebuilds the label-to-id map on every call, reading all thirty keys, then looks up
     * reportType. Example: if the object holds "Drives and stops" under DRIVES_AND_STOPS, passing
     * that label returns "drives_stops". A label not in the map returns null.
     */
    public static String getReportTypeValues(JSONObject jsonObject, String reportType) {
        try {
            // Keyed by label, not by key name: if two keys hold the same label, the later put wins
            // and the earlier id can no longer be found.
            HashMap<String, String> scopes = new HashMap<>();
            scopes.put(jsonObject.getString(GENERAL_INFORMATION), "general");
            scopes.put(jsonObject.getString(GENERAL_INFORMATION_MERGED), "general_merged");
            scopes.put(jsonObject.getString(OBJECT_INFORMATION), "object_info");

            scopes.put(jsonObject.getString(CURRENT_POSITION), "current_position");
            scopes.put(jsonObject.getString(CURRENT_POSITION_OFFLINE), "current_position_off");
            scopes.put(jsonObject.getString(DRIVES_AND_STOPS), "drives_stops");
            scopes.put(jsonObject.getString(TRAVEL_SHEET), "travel_sheet");

            scopes.put(jsonObject.getString(MILEAGE_DAILY), "mileage_daily");
            scopes.put(jsonObject.getString(OVERSPEEDS), "overspeed");
            scopes.put(jsonObject.getString(UNDERSPEEDS), "underspeed");
            scopes.put(jsonObject.getString(ZONE_IN_OUT), "zone_in_out");

            scopes.put(jsonObject.getString(EVENTS), "events");
            scopes.put(jsonObject.getString(SERVICE), "service");
            scopes.put(jsonObject.getString(FUEL_FILLINGS), "fuelfillings");
            scopes.put(jsonObject.getString(FUEL_THEFTS), "fuelthefts");

            scopes.put(jsonObject.getString(LOGIC_SENSORS), "logic_sensors");
            scopes.put(jsonObject.getString(DRIVER_BEHAVIOR_RAG_BY_DRIVER), "rag_driver");
            scopes.put(jsonObject.getString(DRIVER_BEHAVIOR_RAG_BY_OBJECT), "rag");

            scopes.put(jsonObject.getString(TASKS), "tasks");
            scopes.put(jsonObject.getString(RFID_AND_IBUTTON_LOGBOOK), "rilogbook");
            scopes.put(jsonObject.getString(DIAGNOSTIC_TROUBLE_CODES), "dtc");

            scopes.put(jsonObject.getString(SPEED_GRAPH), "speed_graph");
            scopes.put(jsonObject.getString(ALTITUDE_GRAPH), "altitude_graph");
            scopes.put(jsonObject.getString(IGNITION_ACC), "acc_graph");
            scopes.put(jsonObject.getString(FUEL_LEVEL_GRAPH), "fuellevel_graph");
            scopes.put(jsonObject.getString(TEMPERATURE_GRAPH), "temperature_graph");
            scopes.put(jsonObject.getString(SENSOR_GRAPH), "sensor_graph");
            scopes.put(jsonObject.getString(ROUTES), "routes");
            scopes.put(jsonObject.getString(ROUTES_WITH_STOPS), "routes_stops");

            scopes.put(jsonObject.getString(IMAGE_GALLERY), "image_gallery");
            // Exact, case-sensitive match on the whole label.
            return scopes.get(reportType);
        } catch (JSONException e) {
            e.printStackTrace();
            // This null is the same result as an unknown label, so a caller cannot tell the two
            // apart.
            return null;
        }
    }

    /**
     * Returns the thirty labels in the order listed: index 0 holds the label under GENERAL_INFO,
     * index 5 the one under DRIVES_AND_STOPS, and index 29 the one under IMAGE_GALLERY.
     */
    public static String[] getReportTypes(JSONObject jsonObject) {
        try {
            // Same thirty keys, in the same order, as the puts in getReportTypeValues.
            String[] reportTypes = {
                    jsonObject.getString(GENERAL_INFORMATION),
                    jsonObject.getString(GENERAL_INFORMATION_MERGED),
                    jsonObject.getString(OBJECT_INFORMATION),

                    jsonObject.getString(CURRENT_POSITION),
                    jsonObject.getString(CURRENT_POSITION_OFFLINE),
                    jsonObject.getString(DRIVES_AND_STOPS),
                    jsonObject.getString(TRAVEL_SHEET),

                    jsonObject.getString(MILEAGE_DAILY),
                    jsonObject.getString(OVERSPEEDS),
                    jsonObject.getString(UNDERSPEEDS),
                    jsonObject.getString(ZONE_IN_OUT),

                    jsonObject.getString(EVENTS),
                    jsonObject.getString(SERVICE),
                    jsonObject.getString(FUEL_FILLINGS),
                    jsonObject.getString(FUEL_THEFTS),

                    jsonObject.getString(LOGIC_SENSORS),
                    jsonObject.getString(DRIVER_BEHAVIOR_RAG_BY_DRIVER),
                    jsonObject.getString(DRIVER_BEHAVIOR_RAG_BY_OBJECT),

                    jsonObject.getString(TASKS),

                    jsonObject.getString(RFID_AND_IBUTTON_LOGBOOK),
                    jsonObject.getString(DIAGNOSTIC_TROUBLE_CODES),
                    jsonObject.getString(SPEED_GRAPH),
                    jsonObject.getString(ALTITUDE_GRAPH),
                    jsonObject.getString(IGNITION_ACC),
                    jsonObject.getString(FUEL_LEVEL_GRAPH),
                    jsonObject.getString(TEMPERATURE_GRAPH),
                    jsonObject.getString(SENSOR_GRAPH),
                    jsonObject.getString(ROUTES),
                    jsonObject.getString(ROUTES_WITH_STOPS),
                    jsonObject.getString(IMAGE_GALLERY)
            };
            return reportTypes;
        } catch (JSONException e) {
            // The trace is printed and the array is dropped; no partial array is returned when
            // only some keys exist.
            e.printStackTrace();
        }
        // Reached only after a JSONException, so callers must handle null.
        return null;
    }
}
