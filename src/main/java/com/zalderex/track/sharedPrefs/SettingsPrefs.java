/*
 * Stores display settings in the "settings_prefs" file: vehicle status colours, theme colour, a
 * notification switch, locale, a counter, a cached device list and per-device icon choices. Colour
 * setters prepend "#" to their argument, and the colour getters' defaults already include it, so
 * callers pass bare hex digits. Per-device keys join a prefix, "_" and the IMEI with spaces
 * removed and letters upper-cased.
 */
package com.zalderex.track.sharedPrefs;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsPrefs {
    /**
     * The stored key strings, not the field names, decide which saved value is read, so changing a
     * string orphans values already on disk.
     */
    private final String MOVING_VEHICLE = "moving_color";
    private final String STOPPED_VEHICLE = "stopped_color";
    private final String OFFLINE_VEHICLE = "offine_color";
    private final String NO_DATA_VEHICLE = "no_data_color";
    private final String IDLE_VEHICLE = "offline_color";
    private final String IS_NOTIFICATION = "is_notification";

    private final String THEME_COLOR = "themeColor";
    private final String CHOOSE_ICON = "choose_icon";
    private final String UNIQUE_NUMBER = "unique_number";
    private final String MAP_TYPE = "map_type";
    /**
     * Holds the same key as IS_NOTIFICATION, so both name one stored boolean.
     */
    private final String ISNOTIFICATION = "is_notification";
    private final String LOCALE = "locale";
    private final String IS_CUSTOM_MARKER = "is_custom_marker";
    private String DATA = "data";

    private final SharedPreferences sharedPreferences;

    public SettingsPrefs(Context context) {
        sharedPreferences = context.getSharedPreferences("settings_prefs", Context.MODE_PRIVATE);
    }

    public String getMOVING_VEHICLE() {
        return sharedPreferences.getString(MOVING_VEHICLE, "#16a211");
    }

    public void setMOVING_VEHICLE(String MOVING_VEHICLE) {
        // For example, passing "ff0000" stores "#ff0000"; passing "#ff0000" would store
        // "##ff0000".
        sharedPreferences.edit().putString(this.MOVING_VEHICLE, "#" + MOVING_VEHICLE).apply();
    }

    public String getSTOPPED_VEHICLE() {
        return sharedPreferences.getString(STOPPED_VEHICLE, "#fa2d2c");
    }

    public void setSTOPPED_VEHICLE(String STOPPED_VEHICLE) {
        sharedPreferences.edit().putString(this.STOPPED_VEHICLE, "#" + STOPPED_VEHICLE).apply();
    }

    public String getOFFLINE_VEHICLE() {
        return sharedPreferences.getString(OFFLINE_VEHICLE, "#999798");
    }

    public void setOFFLINE_VEHICLE(String OFFLINE_VEHICLE) {
        sharedPreferences.edit().putString(this.OFFLINE_VEHICLE, "#" + OFFLINE_VEHICLE).apply();
    }

    public String getIDLE_VEHICLE() {
        return sharedPreferences.getString(IDLE_VEHICLE, "#fc8f22");
    }

    public void setIDLE_VEHICLE(String IDLE_VEHICLE) {
        sharedPreferences.edit().putString(this.IDLE_VEHICLE, "#" + IDLE_VEHICLE).apply();
    }

    public String getNO_DATA_VEHICLE() {
        return sharedPreferences.getString(NO_DATA_VEHICLE, "#3fc6f3");
    }

    public void setNO_DATA_VEHICLE(String NO_DATA_VEHICLE) {
        sharedPreferences.edit().putString(this.NO_DATA_VEHICLE, "#" + NO_DATA_VEHICLE).apply();
    }

    public boolean getISNOTIFICATION() {
        // Defaults to true, so notifications count as enabled until switched off.
        return sharedPreferences.getBoolean(ISNOTIFICATION, true);
    }

    public void setISNOTIFICATION(boolean ISNOTIFICATION) {
        sharedPreferences.edit().putBoolean(this.ISNOTIFICATION, ISNOTIFICATION).apply();
    }

    public String getTHEME_COLOR() {
        return sharedPreferences.getString(THEME_COLOR, "#0672b2");
    }

    public void setTHEME_COLOR(String THEME_COLOR) {
        sharedPreferences.edit().putString(this.THEME_COLOR, "#" + THEME_COLOR).apply();
    }

    /**
     * For example, IMEI "35 12ab" gives key "choose_icon_3512AB", so spacing or letter case in the
     * IMEI still finds the same entry. A null IMEI throws.
     */
    public void setCHOOSE_ICON(String IMEI, String CHOOSE_ICON) {
        sharedPreferences.edit().putString(this.CHOOSE_ICON + "_" +
                IMEI.replace(" ", "").toUpperCase(), CHOOSE_ICON).apply();
    }

    public String getCHOOSE_ICON(String IMEI) {
        // Returns "2" when no icon has been chosen for this device.
        return sharedPreferences.getString(CHOOSE_ICON + "_" +
                IMEI.replace(" ", "").toUpperCase(), "2");
    }

    /**
     * Uses the literal key "devices_array" rather than the DATA field, and returns the text "null"
     * when nothing is stored.
     */
    public String getDATA() {
        return sharedPreferences.getString("devices_array", "null");
    }

    public void setDATA(String data) {
        sharedPreferences.edit().putString("devices_array", data).apply();
    }

    public int getUNIQUE_NUMBER() {
        // Returns 0 if the number has never been set.
        return sharedPreferences.getInt(UNIQUE_NUMBER, 0);
    }

    public void setUNIQUE_NUMBER(int UNIQUE_NUMBER) {
        sharedPreferences.edit().putInt(this.UNIQUE_NUMBER, UNIQUE_NUMBER).apply();
    }

    public boolean getIS_CUSTOM_MARKER(String IMEI) {
        // Uses the same IMEI key normalisation as the icon choice, and defaults to false.
        return sharedPreferences.getBoolean(this.IS_CUSTOM_MARKER + "_" +
                IMEI.replace(" ", "").toUpperCase(), false);
    }

    public void setIS_CUSTOM_MARKER(String IMEI, boolean IS_CUSTOM_MARKER) {
        sharedPreferences.edit().putBoolean(this.IS_CUSTOM_MARKER + "_" +
                IMEI.replace(" ", "").toUpperCase(), IS_CUSTOM_MARKER).apply();
    }

    public String getLOCALE() {
        // Falls back to "en" when no locale has been saved.
        return sharedPreferences.getString(LOCALE, "en");
    }

    public void setLOCALE(String LOCALE) {
        sharedPreferences.edit().putString(this.LOCALE, LOCALE).apply();
    }

}
