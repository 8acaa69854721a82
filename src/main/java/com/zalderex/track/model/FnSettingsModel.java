/*
 * Wraps one stored settings record, a JSON array, and reads single fields from it by fixed
 * position, so callers get strings or an object without handling JSON errors themselves.
 */
package com.zalderex.track.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FnSettingsModel {

    private JSONArray dataJsonArray = new JSONArray();

    /**
     * A string that fails to parse is logged and leaves the empty array in place, so every getter
     * then returns its fallback instead of throwing.
     */
    public FnSettingsModel(String dataString) {
        try {
            dataJsonArray = new JSONArray(dataString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public String getName() {
        //4
        return dataJsonArray.optString(4, "");
    }

    public String getObjectExpireDate() {
        //28

        return dataJsonArray.optString(28, "");
    }

    /**
     * When position 22 holds an empty array this returns null; otherwise optJSONObject returns the
     * object there, or null when the slot is absent or not an object.
     */
    public JSONObject getSensorJsonObject() {
        //22
        if (dataJsonArray.optString(22).equals("[]"))
            return null;
        else
            return dataJsonArray.optJSONObject(22);
    }

    /**
     * Getters without a default argument still get empty text for an absent slot, because that is
     * what optString returns.
     */
    public String getSimNumber() {
        //11
        return dataJsonArray.optString(11);
    }

    public String getModel() {
        //12
        return dataJsonArray.optString(12);
    }

    public String getVin() {
        //13
        return dataJsonArray.optString(13);
    }

    public String getDevice() {
        //10
        return dataJsonArray.optString(10);

    }


    public String getPlateNumber() {
        //14
        return dataJsonArray.optString(14);
    }

    public String getOdometer() {
        //17
        return dataJsonArray.optString(17);
    }

    public String getCustomFields() {
        //24
        return dataJsonArray.optString(24);
    }
}
