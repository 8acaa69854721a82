/*
 * Keeps login state in a private preferences file named login_pref: a cookie string, an email and
 * a password, each written with apply so the disk write finishes asynchronously. The cookie is
 * stored as one string and split back into name/value pairs when read. Missing values come back as
 * fixed placeholder strings rather than null.
 */
package com.zalderex.track.sharedPrefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class LoginSettings {
    private final String LOGIN_COOKIE = "login_cookie";
    private final String EMAIL = "email";
    private final String PSWD = "pswd";
    private String SHARED_PREF_FILE_NAME = "login_pref";
    private final SharedPreferences sharedPreferences;

    public LoginSettings(Context context) {
        sharedPreferences = context.getSharedPreferences(SHARED_PREF_FILE_NAME, Context.MODE_PRIVATE);

    }

    public void putCookie_var(String value) {
        sharedPreferences.edit().putString(LOGIN_COOKIE, value).apply();
    }

    /**
     * Returns the raw stored cookie string, or the placeholder ", not_set=not_set" when nothing
     * has been saved.
     */
    public String isSetCookie() {
        return sharedPreferences.getString(LOGIN_COOKIE, ", not_set=not_set");
    }

    public Map<String, String> getCookie_var() {
        String value = sharedPreferences.getString(LOGIN_COOKIE, ", not_set=not_set");

        String[] values;
        String[] pair;
        Map<String, String> cookies_map = new HashMap<>();

        // Entries are split on comma-space. The default ", not_set=not_set" splits into "" and
        // "not_set=not_set"; the empty part has no "=", so pair[1] throws, it is skipped, and the
        // map holds only not_set.
        values = value.split(", ");

        for (String s : values) {
            try {
                // Limit 2 keeps any later "=" inside the value, so "a=b=c" maps a to "b=c"; a
                // repeated name keeps the last value.
                pair = s.split("=", 2);
                cookies_map.put(pair[0], pair[1]);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        return cookies_map;
    }

    public String getEMAIL() {
        return sharedPreferences.getString(EMAIL, "not_set");
    }

    public void setEMAIL(String EMAIL) {
        sharedPreferences.edit().putString(this.EMAIL, EMAIL).apply();
    }

    public String getEmailForNotification() {
        String email = sharedPreferences.getString(EMAIL, "not_set");

        if (!email.equals("not_set")) {
            return email.replace("@", "_at_");
        }
        return email;
    }

    public String getPSWD() {
        return sharedPreferences.getString(PSWD, "not_set");
    }

    public void setPSWD(String PSWD) {
        sharedPreferences.edit().putString(this.PSWD, PSWD).apply();
    }

    public void clearAll() {
        sharedPreferences.edit().clear().apply();
    }
}
