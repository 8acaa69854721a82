/*
 * Static helpers shared by the tracking app's screens. They cover map marker and label drawing,
 * sensor value evaluation and sensor tiles, report date ranges, small string and date conversions,
 * and dialogs for sign-out, language choice, location settings and app updates. A sensor reading
 * goes from checkAndSetSensor to one of three result-type evaluators; calibrated and formula
 * sensors also pass through sortJsonArray, getCalibratedValue or evalExp before a tile is added to
 * the caller's layout. Date filters build DatesModel ranges from addDays, addMonth and
 * getWeekStartDate as yyyy-MM-dd strings with separate time strings. Dialog and permission helpers
 * cast the passed Context to an Activity, so they need an Activity context.
 */
package com.zalderex.track.helpers;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zalderex.track.Application;
import com.zalderex.track.R;
import com.zalderex.track.activities.AppWebView;
import com.zalderex.track.activities.LoginActivity;
import com.zalderex.track.activities.SplashActivity;
import com.zalderex.track.asyncktask.LanguageChangedTask;
import com.zalderex.track.callbacks.OnDataLoadedListener;
import com.zalderex.track.callbacks.OnLanguageChanged;
import com.zalderex.track.fragments.VehicleBottomSheetFragment;
import com.zalderex.track.model.DatesModel;
import com.zalderex.track.sharedPrefs.LoginSettings;
import com.zalderex.track.sharedPrefs.MainPrefs;
import com.zalderex.track.sharedPrefs.SettingsPrefs;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state. Every member is static except showBottomSheetDialogFragment, which needs an
 * instance of this class.
 */
public class Helper {

    private static final String TAG = "Helper";

    /**
     * Midnight time string used with whole-day date ranges, so each day filter runs from one
     * midnight to the next.
     */
    public static final String ZERO_TIME = "00:00:00";

    public static String addressfilter(String result) {
        int j = result.indexOf("\\u");
        while (j > -1 && j <= result.length() - 6) {
            int n = Integer.parseInt(result.substring(j + 2, j + 6), 16);
            // Splices the single decoded character in place of the six-character escape, so the
            // string gets five characters shorter on each pass.
            result = result.substring(0, j) + (char) n + result.substring(j + 6);
            j = result.indexOf("\\u");
        }
        return result;
    }

    /**
     * Shows the menu_map popup anchored on the button and switches the map to the chosen type.
     * Clicks take effect only after show() has been called and the user picks an item.
     */
    public static void makePopupMap(final Context context, FloatingActionButton button, final GoogleMap googleMap) {
        PopupMenu popupMenu = new PopupMenu(context, button);
        popupMenu.getMenuInflater().inflate(R.menu.menu_map, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.normal:
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        return true;
                    case R.id.hybrid:
                        googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        return true;
                    case R.id.satellite:
                        googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        return true;
                    case R.id.terrain:
                        googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                        return true;
                    // Any other item is still reported as handled, so the click never falls
                    // through to other menu handlers.
                    default:
                        return true;
                }
            }
        });
        popupMenu.show();
    }

    /**
     * Same popup as the overload above. It also passes the chosen type's name ("normal", "hybrid",
     * "satellite" or "terrain") to listener.onSuccess, which runs before the map type changes. The
     * caller can use that name, for example to store it.
     */
    public static void makePopupMap(final Context context, FloatingActionButton button, final GoogleMap googleMap, final OnDataLoadedListener listener) {
        PopupMenu popupMenu = new PopupMenu(context, button);
        popupMenu.getMenuInflater().inflate(R.menu.menu_map, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.normal:
                        listener.onSuccess("normal");
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        return true;
                    case R.id.hybrid:
                        listener.onSuccess("hybrid");
                        googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        return true;
                    case R.id.satellite:
                        listener.onSuccess("satellite");
                        googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        return true;
                    case R.id.terrain:
                        listener.onSuccess("terrain");
                        googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                        return true;
                    default:
                        return true;
                }
            }
        });
        popupMenu.show();
    }

    /**
     * Computes perceived luminance from the RGB channels with weights 0.299, 0.587 and 0.114 and
     * reports light only for very bright colours. Darkness below 0.1 means luminance above 229.5
     * on the 0–255 scale: white gives darkness 0 and true, while mid grey (128,128,128) gives
     * about 0.498 and false. Alpha is ignored.
     */
    public static boolean isColorLight(int color) {
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return darkness < 0.1;
    }

    /**
     * Evaluates a flat arithmetic string with + - * / and decimal numbers, without parentheses,
     * and returns it with two decimals. Division is resolved first, then multiplication, then
     * addition. Example "6/3-1": the string becomes "06/3+-1", the numbers are 6, 3 and -1, the
     * '/' pass gives 2, and the '+' pass gives 1, returned as "1.00".
     */
    public static String evalExp(String str) {
        Stack<Integer> opStack = new Stack<>();
        Stack<Double> numStack = new Stack<>();

        Stack<Integer> tempOpStack = new Stack<>();
        Stack<Double> tempNumStack = new Stack<>();

        // Subtraction is rewritten as addition of a negative number
        str = "0" + str;
        str = str.replaceAll("-", "+-");
        char[] opArr = {'/', '*', '+'};

        String buffer = "";

        for (int i = 0; i < str.length(); i++) {

            char c = str.charAt(i);

            // A minus can only follow the '+' inserted above, so the buffer is empty here and the
            // next digits are read as a negative number.
            if (c == '-') {
                buffer = "-" + buffer;
                continue;
            }

            // Each operator closes the number collected before it. After this loop numStack has
            // exactly one more entry than opStack, and both stacks keep left-to-right order from
            // bottom to top.
            if (c == '+' || c == '*' || c == '/') {
                numStack.push(Double.parseDouble(buffer));
                opStack.push((int) c);
                buffer = "";
            } else {
                buffer += c;
            }
        }

        // Pushes the final operand, which no operator closes.
        numStack.push(Double.parseDouble(buffer));

        // Makes one pass for each operator in opArr order. That order sets precedence: every '/'
        // is folded before any '*', and every '*' before any '+'.
        for (int i = 0; i < opArr.length; i++) {

            boolean isSolved = false;

            while (!opStack.isEmpty()) {
                // Pops operators from the top, meaning the rightmost first, together with their
                // right operand, until it finds one of this pass's kind.
                int op = opStack.pop();

                double num2 = numStack.pop();
                double num1 = numStack.pop();

                if (op == opArr[i]) { //Check for the operation of the current pass
                    if (i == 0) {    // /
                        tempNumStack.push(num1 / num2);
                    } else if (i == 1) { // *
                        tempNumStack.push(num1 * num2);
                    } else if (i == 2) { // +
                        tempNumStack.push(num1 + num2);
                    }
                    isSolved = true;
                    break;
                } else {
                    // A non-matching operator and its right operand are moved aside, and the left
                    // operand goes back so the next operator to the left can still pair with it.
                    tempNumStack.push(num2);
                    numStack.push(num1);
                    tempOpStack.push(op);
                }
            }

            // Moving the set-aside items back reverses them a second time, which restores the
            // original left-to-right order with the folded result in place of its two operands.
            while (!tempNumStack.isEmpty()) {
                numStack.push(tempNumStack.pop());
            }

            while (!tempOpStack.isEmpty()) {
                opStack.push(tempOpStack.pop());
            }

            // A successful fold repeats the same pass, so every occurrence of this operator is
            // folded before the loop moves on to the next one.
            if (isSolved) {
                i--;
            }
        }
        // Only one number remains after the '+' pass. It is formatted with String.format and the
        // default locale, rounded to two decimals.
        return String.format("%.2f", numStack.pop());
    }

    /**
     * Shifts the date by a number of days, negative for the past, and formats it as yyyy-MM-dd.
     * Calendar.add carries over month and year ends, so the last day of a month plus 1 gives the
     * first of the next month.
     */
    public static String addDays(Date date, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.getTime());
    }

    /**
     * Shifts the date by whole months and formats it as yyyy-MM-dd. Calendar.add clamps the day to
     * the target month's length, so the 31st minus one month in a 30-day month lands on the 30th.
     */
    public static String addMonth(Date date, int month) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MONTH, month);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.getTime());
    }

    /**
     * Returns nothing. On API 23 and above, without write-storage permission, it asks the system
     * through the Activity with request code 1, and the answer arrives in that Activity's
     * onRequestPermissionsResult. The context must be an Activity, or the cast throws
     * ClassCastException.
     */
    public static void isStoragePermissionGranted(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }
    }

    /**
     * Returns a new JSONArray of the input's objects in ascending order of their integer "x"
     * field. The input array is not modified. Elements that are not JSON objects are logged and
     * left out of the list being sorted.
     */
    public static JSONArray sortJsonArray(JSONArray unsortedJsonArray) {
        JSONArray sorted = new JSONArray();
        List jsonValues = new ArrayList();

        for (int i = 0; i < unsortedJsonArray.length(); i++) {
            try {
                jsonValues.add(unsortedJsonArray.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Collections.sort is stable, so objects with equal x keep their input order. When the
        // first object has no readable x, the comparison returns 0 and treats the pair as equal.
        Collections.sort(jsonValues, new Comparator<JSONObject>() {

            private static final String KEY_NAME = "x";

            @Override
            public int compare(JSONObject a, JSONObject b) {
                Integer valA = null;
                Integer valB = null;

                try {
                    valA = a.getInt(KEY_NAME);
                    valB = b.getInt(KEY_NAME);
                } catch (JSONException e) {
                }
                if (valA != null) {
                    return valA.compareTo(valB);
                } else {
                    return 0;
                }
            }
        });

        // Copies by index up to the input's length into the fresh array, in sorted order.
        for (int i = 0; i < unsortedJsonArray.length(); i++) {
            sorted.put(jsonValues.get(i));
        }

        return sorted;
    }

    /**
     * Finds the y on the straight line through (x1,y1) and (x2,y2) at x by bisection: the
     * midpoints of x and y are halved together, so midY always lies on that line. Example
     * (0,0)-(10,100) at x=2.5: mid 5 is above, so the range becomes 0..5 with y 0..50; mid 2.5
     * matches and "25.00" is returned.
     */
    public static String getCalibratedValue(double x1, double x2, double y1, double y2, double x) {
        double mid, midY;

        // A result comes back only when a midpoint exactly equals x. Input with x1 greater than x2
        // skips the loop and returns null.
        while (x1 <= x2) {
            mid = (x1 + x2) / 2;
            midY = (y1 + y2) / 2;
            if (mid > x) {
                x2 = mid;
                y2 = midY;
            } else if (mid == x) {
                // Formats with two decimals using the default locale.
                return String.format("%.2f", midY);
            } else {
                x1 = mid;
                y1 = midY;
            }
        }
        return null;
    }

    /**
     * Maps a marker family ("1" to "14") and a status ("m", "off", "s", "i") to a marker drawable.
     * Any unknown marker uses family 2. An unknown status leaves the id at 0, which is not a
     * drawable resource, and a null marker or status throws NullPointerException in the string
     * switch.
     */
    public static int getMarker(String status, String marker) {

        int id = 0;
        // Java matches string cases no matter where they appear, so the default in the middle of
        // the switch is used only when none of the listed markers match.
        switch (marker) {
            case "1":
                switch (status) {
                    case "m": //moving
                        id = R.drawable.m_1_grn;
                        break;
                    case "off": //offline
                        id = R.drawable.m_1_gry;
                        break;
                    case "s": //stopped
                        id = R.drawable.m_1_rd;
                        break;
                    case "i": //idle
                        id = R.drawable.m_1_or;
                        break;
                }
                break;
            default: // marker "2" and any unknown marker
                switch (status) {
                    case "m": //moving
                        id = R.drawable.m_2_grn;
                        break;
                    case "off": //offline
                        id = R.drawable.m_2_gry;
                        break;
                    case "s": //stopped
                        id = R.drawable.m_2_red;
                        break;
                    case "i": //idle
                        id = R.drawable.m_2_or;
                        break;
                }
                break;
            case "3":
                switch (status) {
                    case "m": //moving
                        id = R.drawable.m_3_grn;
                        break;
                    case "off": //offline
                        id = R.drawable.m_3_gry;
                        break;
                    case "s": //stopped
                        id = R.drawable.m_3_red;
                        break;
                    case "i": //idle
                        id = R.drawable.m_3_or;
                        break;
                }
                break;
            case "4":
                switch (status) {
                    case "m": //moving
                        id = R.drawable.m_4_grn;
                        break;
                    case "off": //offline
                        id = R.drawable.m_4_gry;
                        break;
                    case "s": //stopped
                        id = R.drawable.m_4_red;
                        break;
                    case "i": //idle
                        id = R.drawable.m_4_or;
                        break;
                }
                break;
            case "5":
                switch (status) {
                    case "m": //moving
                        id = R.drawable.m_5_grn;
                        break;
                    case "off": //offline
                        id = R.drawable.m_5_gry;
                        break;
                    case "s": //stopped
                        id = R.drawable.m_5_red;
                        break;
                    case "i": //idle
                        id = R.drawable.m_5_or;
                        break;
                }
                break;
            case "6":
                switch (status) {
                    case "m": //moving
                        id = R.drawable.m_6_grn;
                        break;
                    case "off": //offline
                        id = R.drawable.m_6_gry;
                        break;
                    case "s": //stopped
                        id = R.drawable.m_6_red;
                        break;
                    case "i": //idle
                        id = R.drawable.m_6_or;
                        break;
                }
                break;
            case "7":
                switch (status) {
                    case "m": //moving
                        id = R.drawable.m_7_grn;
                        break;
                    case "off": //offline
                        id = R.drawable.m_7_gry;
                        break;
                    case "s": //stopped
                        id = R.drawable.m_7_red;
                        break;
                    case "i": //idle
                        id = R.drawable.m_7_or;
                        break;
                }
                break;
            case "8":
                switch (status) {
                    case "m": //moving
                        id = R.drawable.m_8_grn;
                        break;
                    case "off": //offline
                        id = R.drawable.m_8_gry;
                        break;
                    case "s": //stopped
                        id = R.drawable.m_8_red;
                        break;
                    case "i": //idle
                        id = R.drawable.m_8_or;
                        break;
                }
                break;
            case "9":
                switch (status) {
                    case "m": //moving
                        id = R.drawable.m_9_grn;
                        break;
                    case "off": //offline
                        id = R.drawable.m_9_gry;
                        break;
                    case "s": //stopped
                        id = R.drawable.m_9_red;
                        break;
                    case "i": //idle
                        id = R.drawable.m_9_or;
                        break;
                }
                break;
            case "10":
                switch (status) {
                    case "m": //moving
                        id = R.drawable.m_10_grn;
                        break;
                    case "off": //offline
                        id = R.drawable.m_10_gry;
                        break;
                    case "s": //stopped
                        id = R.drawable.m_10_red;
                        break;
                    case "i": //idle
                        id = R.drawable.m_10_or;
                        break;
                }
                break;
            case "11":
                switch (status) {
                    case "m": //moving
                        id = R.drawable.m_11_grn;
                        break;
                    case "off": //offline
                        id = R.drawable.m_11_gry;
                        break;
                    case "s": //stopped
                        id = R.drawable.m_11_red;
                        break;
                    case "i": //idle
                        id = R.drawable.m_11_or;
                        break;
                }
                break;
            case "12":
                switch (status) {
                    case "m": //moving
                        id = R.drawable.m_12_grn;
                        break;
                    case "off": //offline
                        id = R.drawable.m_12_gry;
                        break;
                    case "s": //stopped
                        id = R.drawable.m_12_red;
                        break;
                    case "i": //idle
                        id = R.drawable.m_12_or;
                        break;
                }
                break;
            case "13":
                switch (status) {
                    case "m": //moving
                        id = R.drawable.m_13_grn;
                        break;
                    case "off": //offline
                        id = R.drawable.m_13_gry;
                        break;
                    case "s": //stopped
                        id = R.drawable.m_13_red;
                        break;
                    case "i": //idle
                        id = R.drawable.m_13_or;
                        break;
                }
                break;
            case "14":
                switch (status) {
                    case "m": //moving
                        id = R.drawable.m_14_grn;
                        break;
                    case "off": //offline
                        id = R.drawable.m_14_gry;
                        break;
                    case "s": //stopped
                        id = R.drawable.m_14_red;
                        break;
                    case "i": //idle
                        id = R.drawable.m_14_or;
                        break;
                }
                break;
        }
        return id;
    }

    /**
     * Draws a marker icon with a text label into a bitmap, for use as a map marker. It inflates
     * layout_with_text off-screen, sets the label and the rotated icon, and colours the label's
     * border and text by status. It then measures, lays out and draws the view onto an ARGB_8888
     * bitmap that fits its content.
     */
    public static Bitmap createBitmapFromLayoutWithText(String text, String status, int id, int rotation) {
        Context context = Application.getApp();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout layout = new RelativeLayout(context);
        inflater.inflate(R.layout.layout_with_text, layout, true);

        TextView tv = layout.findViewById(R.id.textView);
        tv.setText(text);

        ImageView iv = layout.findViewById(R.id.marker_img);
        // The label's background must be a GradientDrawable (a shape) in the layout, or this cast
        // throws ClassCastException.
        GradientDrawable gd = (GradientDrawable) tv.getBackground();

        iv.setImageDrawable(ContextCompat.getDrawable(context, id));
        iv.setRotation(rotation);

        int color;

        // Known status codes pick their colour. The empty status and any unknown code fall back to
        // the stopped colour.
        switch (status) {
            case "m":
                color = ContextCompat.getColor(Application.getApp(), R.color.colorMoving);
                break;
            case "s":
                color = ContextCompat.getColor(Application.getApp(), R.color.colorStopped);
                break;
            case "i":
                color = ContextCompat.getColor(Application.getApp(), R.color.colorIdle);
                break;
            case "off":
                color = ContextCompat.getColor(Application.getApp(), R.color.colorOffline);
                break;
            case "":
                color = ContextCompat.getColor(Application.getApp(), R.color.colorStopped);
                break;
            default:
                color = ContextCompat.getColor(Application.getApp(), R.color.colorStopped);
                break;
        }

        // Draws a 2-pixel border in the status colour around the label; the width is in raw
        // pixels, not dp.
        gd.setStroke(2, color);
        tv.setTextColor(color);

        layout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        // An unspecified measure lets the view take its natural size. Without measure() and
        // layout() the measured size stays 0, and Bitmap.createBitmap rejects zero width or height
        // with IllegalArgumentException.
        layout.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());

        Bitmap b = Bitmap.createBitmap(layout.getMeasuredWidth(),
                layout.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(b);
        // Draws the whole view tree onto the bitmap. The view is never attached to a window and is
        // dropped afterwards.
        layout.draw(c);

        return b;
    }

    /**
     * Returns the whole days between now and midnight of the given yyyy-MM-dd date, negative for a
     * date already past. Partial days are dropped. Example: at 18:00, a date three days ahead is 2
     * days 6 hours away and gives 2. An unparseable date also returns 0.
     */
    public static long compareDates(String date2) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date today, end;
        try {
            today = new Date(Calendar.getInstance().getTimeInMillis());
            // SimpleDateFormat parses the bare date as local midnight, so the difference runs from
            // now to the start of that day.
            end = sdf.parse(date2);

            long difference = end.getTime() - today.getTime();
            // toDays truncates toward zero. At 18:00, yesterday's date is 42 hours back and gives
            // -1, while today's date is 18 hours back and gives 0.
            return TimeUnit.MILLISECONDS.toDays(difference);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Builds a DatesModel for a report filter index from 0 to 8, with yyyy-MM-dd dates and
     * HH:mm:ss times. Every range except "last hour" runs from a start midnight to an end midnight
     * that it excludes, so single days end at 00:00 of the next day. An index outside 0–8 returns
     * the model with no setter called.
     */
    public static DatesModel getFilteredDates(int pos) {

        Calendar cal = Calendar.getInstance();

        // Pads month and day numbers to two digits so manually built dates match the yyyy-MM-dd
        // form that addDays produces.
        DecimalFormat mFormat = new DecimalFormat("00");
        DatesModel datesModel = new DatesModel();

        switch (pos) {
            // Keeps the current minute and second on both ends. Example: at 14:37:05 the range is
            // 13:37:05 to 14:37:05, on the day before when it is just past midnight.
            case 0: //last hour
                Calendar hourAgo = Calendar.getInstance();
                hourAgo.add(Calendar.HOUR_OF_DAY, -1);
                SimpleDateFormat clock = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
                datesModel.setStartDate(addDays(hourAgo.getTime(), 0));
                datesModel.setEndDate(addDays(cal.getTime(), 0));
                datesModel.setStartTime(clock.format(hourAgo.getTime()));
                datesModel.setEndTime(clock.format(cal.getTime()));
                break;
            // Covers today from its midnight to tomorrow's midnight, so data up to the current
            // moment is included.
            case 1: //today
                datesModel.setEndTime(ZERO_TIME);
                datesModel.setStartTime(ZERO_TIME);

                datesModel.setEndDate(addDays(cal.getTime(), 1));
                datesModel.setStartDate(addDays(cal.getTime(), 0));
                break;
            // Covers yesterday's midnight to today's midnight.
            case 2: //yesterday
                datesModel.setEndTime(ZERO_TIME);
                datesModel.setStartTime(ZERO_TIME);

                datesModel.setEndDate(addDays(cal.getTime(), 0));
                datesModel.setStartDate(addDays(cal.getTime(), -1));
                break;
            // Covers the day before yesterday: a two-days-back midnight to yesterday's midnight.
            case 3: //the day before yesterday
                datesModel.setEndTime(ZERO_TIME);
                datesModel.setStartTime(ZERO_TIME);

                datesModel.setEndDate(addDays(cal.getTime(), -1));
                datesModel.setStartDate(addDays(cal.getTime(), -2));
                break;
            // Covers the full day three days back, ending at the midnight two days back.
            case 4: //3 days ago
                datesModel.setEndTime(ZERO_TIME);
                datesModel.setStartTime(ZERO_TIME);

                datesModel.setEndDate(addDays(cal.getTime(), -2));
                datesModel.setStartDate(addDays(cal.getTime(), -3));
                break;
            // Covers this Monday's midnight to tomorrow's midnight. Calendar.MONTH is zero-based,
            // hence the +1 when formatting.
            case 5: //current week
                Date weekStartDate = getWeekStartDate();
                Calendar weekStartCal = Calendar.getInstance();
                weekStartCal.setTime(weekStartDate);

                datesModel.setEndTime(ZERO_TIME);
                datesModel.setStartTime(ZERO_TIME);

                datesModel.setEndDate(addDays(cal.getTime(), 1));
                datesModel.setStartDate(String.format("%s-%s-%s", String.valueOf(weekStartCal.get(Calendar.YEAR)),
                        mFormat.format(weekStartCal.get(Calendar.MONTH) + 1),
                        mFormat.format(weekStartCal.get(Calendar.DATE))));
                break;
            // Covers the Monday one week back to this Monday, which excludes this week's days.
            case 6: //previous week
                Date currentWeekStartDate = getWeekStartDate();

                Calendar currentWeekStartCal = Calendar.getInstance();
                currentWeekStartCal.setTime(currentWeekStartDate);

                datesModel.setEndTime(ZERO_TIME);
                datesModel.setStartTime(ZERO_TIME);

                datesModel.setStartDate(addDays(currentWeekStartDate, -7));
                datesModel.setEndDate(String.format("%s-%s-%s", String.valueOf(currentWeekStartCal.get(Calendar.YEAR)),
                        mFormat.format(currentWeekStartCal.get(Calendar.MONTH) + 1),
                        mFormat.format(currentWeekStartCal.get(Calendar.DATE))));
                break;
            // Covers the first of the current month to tomorrow's midnight, so today is included.
            case 7: // Current month
                datesModel.setEndTime(ZERO_TIME);
                datesModel.setStartTime(ZERO_TIME);

                datesModel.setStartDate(String.format("%s-%s-01", String.valueOf(cal.get(Calendar.YEAR)),
                        mFormat.format(cal.get(Calendar.MONTH) + 1)));
                datesModel.setEndDate(addDays(cal.getTime(), 1));
                break;
            // Covers the first of the previous month up to the first of the current month.
            // addMonth carries across January into the previous December and its year.
            case 8: // Prev month
                datesModel.setEndTime(ZERO_TIME);
                datesModel.setStartTime(ZERO_TIME);

                datesModel.setEndDate(String.format("%s-%s-01", String.valueOf(cal.get(Calendar.YEAR)),
                        mFormat.format(cal.get(Calendar.MONTH) + 1)));

                String strDate = addMonth(cal.getTime(), -1);
                // The first eight characters of a yyyy-MM-dd string are "yyyy-MM-", so adding "01"
                // moves the shifted date to the first of its month. The 15th of a month becomes
                // the first of the month before.
                datesModel.setStartDate(strDate.substring(0, 8).concat("01"));
                break;
        }
        return datesModel;
    }

    /**
     * Graph filters reuse four of the report ranges. Index 0 is this week, 1 the previous week, 2
     * this month and 3 the previous month, the same as indices 5–8 of getFilteredDates. Any other
     * index returns the model with no setter called.
     */
    public static DatesModel getGraphFilteredDates(int pos) {

        Log.d(TAG, "getGraphFilteredDates() called with: index = [" + pos + "]");

        Calendar cal = Calendar.getInstance();
        DecimalFormat format = new DecimalFormat("00");
        DatesModel datesModel = new DatesModel();

        switch (pos) {
            case 0:
                Date weekStartDate = getWeekStartDate();
                Calendar weekStartCal = Calendar.getInstance();
                weekStartCal.setTime(weekStartDate);

                datesModel.setEndTime(ZERO_TIME);
                datesModel.setStartTime(ZERO_TIME);

                datesModel.setEndDate(addDays(cal.getTime(), 1));

                datesModel.setStartDate(String.format("%s-%s-%s", String.valueOf(weekStartCal.get(Calendar.YEAR)),
                        format.format(weekStartCal.get(Calendar.MONTH) + 1),
                        format.format(weekStartCal.get(Calendar.DATE))));
                break;
            case 1:
                Date currentWeekStartDate = getWeekStartDate();

                Calendar currentWeekStartCal = Calendar.getInstance();
                currentWeekStartCal.setTime(currentWeekStartDate);

                datesModel.setEndTime(ZERO_TIME);
                datesModel.setStartTime(ZERO_TIME);

                datesModel.setStartDate(addDays(currentWeekStartDate, -7));
                datesModel.setEndDate(String.format("%s-%s-%s", String.valueOf(currentWeekStartCal.get(Calendar.YEAR)),
                        format.format(currentWeekStartCal.get(Calendar.MONTH) + 1),
                        format.format(currentWeekStartCal.get(Calendar.DATE))));
                break;
            case 2:
                datesModel.setEndTime(ZERO_TIME);
                datesModel.setStartTime(ZERO_TIME);

                datesModel.setStartDate(String.format("%s-%s-01", String.valueOf(cal.get(Calendar.YEAR)),
                        format.format(cal.get(Calendar.MONTH) + 1)));
                datesModel.setEndDate(addDays(cal.getTime(), 1));
                break;
            case 3:
                datesModel.setEndTime(ZERO_TIME);
                datesModel.setStartTime(ZERO_TIME);

                datesModel.setEndDate(String.format("%s-%s-01", String.valueOf(cal.get(Calendar.YEAR)),
                        format.format(cal.get(Calendar.MONTH) + 1)));

                String strDate = addMonth(cal.getTime(), -1);
                datesModel.setStartDate(strDate.substring(0, 8).concat("01"));
                break;
        }
        return datesModel;
    }

    /**
     * Steps back one day at a time until it reaches Monday, at most six steps. On a Monday it
     * returns the current moment. The time of day is kept, but callers use only the date part.
     */
    private static Date getWeekStartDate() {
        Calendar cal = Calendar.getInstance();

        // Calendar's week starts on Sunday, while ours starts on Monday
        while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
            cal.add(Calendar.DATE, -1);

        return cal.getTime();
    }

    /**
     * Adds a tile for the sensor at the given position among the keys of sensorSettings, using
     * readings from sensorValues. The setting's result_type picks the evaluator. A "NA" result,
     * from an unknown type, adds nothing. Any exception, such as a missing key or an out-of-range
     * position, is swallowed, and again nothing is added.
     */
    public static void checkAndSetSensor(int position, JSONObject sensorSettings, JSONArray sensorValues, LinearLayout layout) {

        Log.i("HelloCustomer", sensorSettings + "          " + sensorValues);
        try {
            // The position indexes the array returned by names(), and the setting stored under
            // that key is used.
            JSONObject object = sensorSettings.getJSONObject(sensorSettings.names().getString(position));

            String temp;
            String sensorName = object.getString("name");
            String resultType = object.getString("result_type");
            String units = object.getString("units");
            // The value is dropped, but a sensor without "param" throws here and is skipped by the
            // catch below.
            object.getString("param");

            switch (resultType) {
                case "percentage":
                    temp = getSensorValueForResultTypePercentage(object, sensorValues);
                    break;
                case "value":
                    temp = getSensorValueForResultTypeValue(object, sensorValues);
                    break;
                case "logic":
                    temp = getSensorValueForResultTypeLogic(object, sensorValues);
                    break;
                default:
                    temp = "NA";
                    break;
            }

            // Keeps the bare value for the checks below and for the "NA" test, while temp gets the
            // units added for display.
            String value = temp;
            temp = temp + " " + units;

            // Only the exact "NA" string suppresses the tile. Empty results from the evaluators
            // still produce a tile that shows just the units.
            if (!value.equals("NA")) {
                // Density converts dp to pixels. At density 2.0 the column is 140 px wide, the
                // icon 60 px tall and the padding 10 px.
                float scale = Application.getApp().getResources().getDisplayMetrics().density;

                LinearLayout ll = new LinearLayout(Application.getApp());
                ll.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (70 * scale), ViewGroup.LayoutParams.MATCH_PARENT);
                lp.gravity = Gravity.CENTER;
                ll.setLayoutParams(lp);

                ll.setPadding((int) (5 * scale), (int) (5 * scale), (int) (5 * scale), (int) (5 * scale));

                ImageView img = new ImageView(Application.getApp());
                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (30 * scale));
                img.setLayoutParams(lparams);
                img.setImageResource(getDrawable(sensorName));
                img.setColorFilter(ContextCompat.getColor(Application.getApp(), R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_ATOP);
                // "OFF" or "DISCONNECTED" in any letter case replaces the primary tint with the
                // grey icon colour.
                if (value.toUpperCase().equals("OFF") || value.toUpperCase().equals("DISCONNECTED"))
                    img.setColorFilter(ContextCompat.getColor(Application.getApp(), R.color.grey_for_icons_color), android.graphics.PorterDuff.Mode.SRC_ATOP);

                ll.addView(img);

                TextView textView = new TextView(Application.getApp());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

                params.gravity = Gravity.CENTER;
                textView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                textView.setLayoutParams(params);
                textView.setTextColor(Color.parseColor("#3d3c3c"));
                textView.setText(String.format("%s : %s", sensorName, temp));
                textView.setTextSize(9);
                ll.addView(textView);

                layout.addView(ll);
            }

        } catch (Exception e) {

        }
    }

    /**
     * Returns the sensor's percentage as a string. A raw value that already contains '%', or is
     * empty, is returned unchanged. Otherwise the value is mapped linearly from the lv..hv range
     * onto 0..100 and truncated to an int. Example lv=10, hv=20: 15 gives "50", 25 gives "100" and
     * 8 gives "0".
     */
    public static String getSensorValueForResultTypePercentage(JSONObject object, JSONArray others) {
        String temp = "";

        try {
            String param = object.getString("param");
            // Reads the raw reading named by "param" from the JSON object at index 7 of the values
            // array. A missing entry throws and leaves temp empty.
            String value = others.getJSONObject(7).getString(param);


            if (!value.contains("%") && !value.equals("")) { //Contains string value

                double hv = object.getDouble("hv");
                double lv = object.getDouble("lv");
                double mv = Double.parseDouble(value);

                // Values at or beyond either limit are clamped to "0" or "100" without dividing.
                if (mv > lv && mv < hv) {
                    double result = ((mv - lv) / (hv - lv)) * 100;
                    if (result > 100) result = 100d;
                    temp = String.valueOf((int) result);
                } else if (mv <= lv)
                    temp = "0";
                else if (mv >= hv)
                    temp = "100";

            }else{
                temp = value;
            }

        } catch (Exception e) {
            e.printStackTrace();
            try {
                Log.i("HelloCustomer", object + "          " + others);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return temp;
    }

    /**
     * Converts a numeric reading through the sensor's calibration table if that table is
     * non-empty, and otherwise through its formula. Without a formula it returns the raw reading.
     * Any exception, including a missing "calibration" or "formula" key or a non-numeric reading,
     * gives "0".
     */
    public static String getSensorValueForResultTypeValue(JSONObject object, JSONArray others) {
        String temp;
        String result = "0";

        try {
            String param = object.getString("param");
            // Reads the raw reading as a double from the JSON object at index 7, under the key
            // given by "param".
            double mv = others.getJSONObject(7).getDouble(param);
            String sensorName = object.getString("name");

            JSONArray calibrations = object.getJSONArray("calibration");
            if (calibrations.length() != 0) {
                // Sorting by x lets the loop below treat neighbouring entries as the segments of a
                // piecewise-linear curve.
                calibrations = sortJsonArray(calibrations);

                temp = "";
                for (int i = 0; i < calibrations.length() - 1; i++) {
                    JSONObject a = calibrations.getJSONObject(i);
                    JSONObject b = calibrations.getJSONObject(i + 1);

                    double x1 = a.getDouble("x");
                    double x2 = b.getDouble("x");
                    double y1 = a.getDouble("y");
                    double y2 = b.getDouble("y");
                    // A reading strictly inside a segment is interpolated with getCalibratedValue,
                    // giving two decimals. A reading equal to an endpoint takes that point's y
                    // through String.valueOf(double), so a stored 5 becomes "5.0".
                    if (x1 < mv && x2 > mv) {
                        temp = Helper.getCalibratedValue(x1, x2, y1, y2, mv);
                        break;
                    } else if (x1 == mv) {
                        temp = String.valueOf(y1);
                        break;
                    } else if (x2 == mv) {
                        temp = String.valueOf(y2);
                        break;
                    } else if (mv > x2 && sensorName.equals("Fuel Level")) {
                        temp = String.valueOf(y2);
                    }
                }

                // No segment matched. The first and last points decide the result: above the last
                // x gives its y, below the first x gives the first y. A table with a single point
                // throws here and falls through to "0".
                if (temp.equals("")) {
                    JSONObject a = calibrations.getJSONObject(0);
                    JSONObject b = calibrations.getJSONObject(calibrations.length() - 1);

                    String x1 = a.getString("x");
                    String x2 = b.getString("x");
                    String y1 = a.getString("y");
                    String y2 = b.getString("y");
                    result = y2;
                    if (mv > Double.parseDouble(x2))
                        result = y2;
                    else if (mv < Double.parseDouble(x1))
                        result = y1;
                    else
                        result = temp;
                } else {
                    result = temp;
                }

                // Replaces the result with the text of a dictionary entry whose "value" string
                // equals it exactly, so "5" does not match "5.0". A missing dictionary is logged
                // and leaves the result unchanged.
                try {

                    JSONArray dictionaries = object.getJSONArray("dictionary");

                    for (int i = 0; i < dictionaries.length(); i++) {
                        JSONObject dictionary = dictionaries.getJSONObject(i);
                        if (dictionary.getString("value").equals(result))
                            result = dictionary.getString("text");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return result;
            } else {
                // The formula is used only when there are no calibration points. It must be flat
                // arithmetic that evalExp can handle.
                String formula = object.getString("formula");
                if (!formula.equals("")) {
                    // Replaces every letter x with the reading. Example: formula "x*2-1" with
                    // reading 5 becomes "5.0*2-1", which evaluates to "9.00".
                    formula = formula.replace("x", String.valueOf(mv));
                    result = Helper.evalExp(formula);
                } else {
                    // With an empty formula the raw reading is returned as its original string,
                    // not the double read above.
                    result = others.getJSONObject(7).getString(object.getString("param"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "0";
        }

        return result;
    }

    /**
     * Returns text_1 when the raw reading is exactly the string "1", and text_0 for any other
     * value. If any key is missing or the read fails, it returns the empty string, even when
     * text_0 was already read.
     */
    public static String getSensorValueForResultTypeLogic(JSONObject object, JSONArray others) {
        String temp = "";
        try {
            temp = object.getString("text_0");
            String text1 = object.getString("text_1");
            String param = object.getString("param");

            String value = others.getJSONObject(7).getString(param);
            if (value.equals("1"))
                temp = text1;
        } catch (Exception e) {
            e.printStackTrace();
            temp = "";
        }
        return temp;
    }

    /**
     * Appends a tile like the one in checkAndSetSensor to the layout, but the caller supplies the
     * name, the display value and the icon. There is no grey tint for off states, and the 5 dp
     * padding sits on the 30 dp icon instead of on the 70 dp column.
     */
    public static void addSensorLinearLayoutItem(String name, String value, int imageRes, LinearLayout layout) {

        float scale = Application.getApp().getResources().getDisplayMetrics().density;

        LinearLayout ll = new LinearLayout(Application.getApp());
        ll.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (70 * scale), ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        ll.setLayoutParams(lp);

        ImageView img = new ImageView(Application.getApp());
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams((int) (30 * scale), (int) (30 * scale));
        lparams.gravity = Gravity.CENTER;
        img.setLayoutParams(lparams);
        img.setPadding((int) (5 * scale), (int) (5 * scale), (int) (5 * scale), (int) (5 * scale));
        img.setImageResource(imageRes);
        img.setColorFilter(ContextCompat.getColor(Application.getApp(), R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_ATOP);
        ll.addView(img);

        TextView textView = new TextView(Application.getApp());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        textView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        textView.setLayoutParams(params);
        textView.setTextColor(Color.parseColor("#3d3c3c"));
        textView.setText(String.format("%s : %s", name, value));
        textView.setTextSize(9);
        ll.addView(textView);

        layout.addView(ll);
    }

    /**
     * Picks an icon by exact, case-sensitive sensor name, with several spellings grouped under
     * each icon. Any other name gets the generic sensor icon.
     */
    private static int getDrawable(String sensorName) {
        switch (sensorName) {
            case "AC":
            case "Air Condition":
            case "Air Con":
                return R.drawable.ac_on;
            case "Vehcile Battery":
            case "Battery Level":
            case "Battery Voltage":
            case "Battery Voltage Level":
            case "Vehicle Battery":
            case "Internal Battery Level":
            case "Internal Battery":
            case "Device Battery":
            case "Device Battery Level":
            case "AD1 Voltage":
            case "AD2 Voltage":
            case "Vehicle Battery Level":
            case "External Battery Level":
            case "External Battery":
            case "External Battery Voltage":
            case "Internal Batter Status":
            case "Internal Battery Voltage":
            case "External Voltage":
                return R.drawable.battery_level;
            case "Battery Charge":
            case "Battery Status":
            case "Charging Status":
            case "Battery Charging Status":
            case "Battery Charging":
                return R.drawable.battery_charge;
            case "Weight":
            case "Weight Level":
                return R.drawable.weight_on;
            case "Fuel":
            case "Fuel Level":
            case "LPG Level":
            case "CNG Level":
            case "LPG":
            case "CNG":
            case "Oil Level":
                return R.drawable.ic_fuel;
            case "Ignition Key":
                return R.drawable.ignition_key;
            case "Temperature":
                return R.drawable.temperature;
            case "Door":
            case "Door Status":
                return R.drawable.ic_door;
            case "Engine":
            case "Ignition":
            case "Ignition Status":
            case "Engine Status":
                return R.drawable.ic_ignition;
            case "Vehicle Lights":
            case "Lights":
                return R.drawable.lights_on;
            case "Camera":
            case "Camera Attached":
                return R.drawable.camera_attatch_on;
            case "Moving":
            case "Moving Status":
                return R.drawable.moving;
            case "GSM Level":
            case "GSM Signal":
                return R.drawable.gsm_signal;
            case "GPS Level":
            case "GPS Signal":
                return R.drawable.ic_gps;
            case "Defence":
            case "Defense":
            case "Defence Mode":
            case "Defense Mode":
                return R.drawable.defense;
            case "Humidity":
            case "Humidity Level":
            case "Humadity":
            case "Humadity Level":
                return R.drawable.humidity_on;
            case "Generator":
            case "Main Line":
                return R.drawable.generator_icon;
            case "Electricity":
            case "Electricity Status":
                return R.drawable.electricity;
            default:
                return R.drawable.default_sensor;
        }
    }

    /**
     * Splits the text at its first ASCII digit into the part before it and the rest. Example
     * "abc12x" gives {"abc", "12x"}. Text with no digit gives {text, ""}, and empty text gives
     * {"", ""}.
     */
    public static String[] formatString(String data) {
        StringBuilder buffer = new StringBuilder();
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < data.length(); i++) {
            String str = String.valueOf(data.charAt(i));
            if (str.matches("\\d")) {
                value.append(data.substring(i));
                break;
            }
            buffer.append(str);
        }

        return new String[]{buffer.toString(), value.toString()};
    }

    /**
     * Asks the user to confirm logout. The button labelled "Ok" is registered as the negative
     * button and runs the logout; "Cancel" only dismisses. The context must be an Activity,
     * because it is cast to one to close the task.
     */
    public static void signout(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage("Logout from your Account ?")
                .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();

                        LoginSettings loginSettings = new LoginSettings(context);

                        // Reads the stored email before loginSettings.clearAll() below, because
                        // clearing first would lose the topic name to unsubscribe from.
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(loginSettings.getEmailForNotification());
                        MainPrefs mainPrefs = new MainPrefs(context, "main_pref");
                        MainPrefs fnSettingsPrefs = new MainPrefs(context, "fn_settings");
                        MainPrefs fnObjectsPrefs = new MainPrefs(context, "fn_objects");

                        // Clears the three main preference files and the login settings, so no
                        // data from the old session remains.
                        mainPrefs.clearAll();
                        fnSettingsPrefs.clearAll();
                        fnObjectsPrefs.clearAll();
                        loginSettings.clearAll();

                        // Written after clearAll so that the logged-out flag survives the wipe of
                        // main_pref.
                        mainPrefs.setData("is_logged_in", "false");

                        ((Activity) context).finish();
                        ((Activity) context).finishAffinity();
                        // finishAffinity closes every activity in the task, and the login screen
                        // then starts as the only one left.
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                });
        // Exceptions from showing the dialog, for example on an Activity that is finishing, are
        // printed instead of thrown.
        try {
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Title-cases each word: the first non-whitespace character after whitespace is title-cased
     * and the rest are lowercased. Example "hELLO wORLD" gives "Hello World". Only whitespace
     * separates words, so "jean-luc" gives "Jean-luc". Null returns null.
     */
    public static String toTitleCase(String givenString) {
        if (givenString == null) {
            return null;
        }
        StringBuilder result = new StringBuilder(givenString);
        int length = result.length();
        boolean makeTitle = true;
        for (int i = 0; i < length; i++) {
            char c = result.charAt(i);
            if (makeTitle) {
                if (!Character.isWhitespace(c)) {
                    result.setCharAt(i, Character.toTitleCase(c));
                    makeTitle = false;
                }
            } else if (Character.isWhitespace(c)) {
                makeTitle = true;
            } else {
                result.setCharAt(i, Character.toLowerCase(c));
            }
        }
        return result.toString();
    }

    /**
     * Reformats a yyyy-MM-dd date as dd-MMM-yyyy with an English month abbreviation, for example
     * day 05 of month 09 becomes "05-Sep-" and the year. Input that does not parse is returned
     * unchanged.
     */
    public static String formatExpiryDate(String date) {
        String formattedDate = "";
        SimpleDateFormat old = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        try {
            Date oldDate = old.parse(date);
            SimpleDateFormat newDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
            formattedDate = newDateFormat.format(oldDate);
        } catch (ParseException e) {
            e.printStackTrace();
            formattedDate = date;
        }
        return formattedDate;
    }

    /**
     * Looks up the comma-separated field keys for a report type. Graph types map to an empty
     * string, and unknown types return null. The map is rebuilt on every call.
     */
    public static String getDataItem(String object) {
        Map<String, String> field_list = new HashMap<>();

        field_list.put("general", "route_start,route_end,route_length,move_duration,stop_duration,stop_count,top_speed,avg_speed,overspeed_count,fuel_consumption,fuel_cost,engine_work,engine_idle,odometer,engine_hours,driver,trailer");
        field_list.put("general_merged", "route_start,route_end,route_length,move_duration,stop_duration,stop_count,top_speed,avg_speed,overspeed_count,fuel_consumption,fuel_cost,engine_work,engine_idle,odometer,engine_hours,driver,trailer,total");
        field_list.put("object_info", "imei,transport_model,vin,plate_number,odometer,engine_hours,driver,trailer,gps_device,sim_card_number");
        field_list.put("current_position", "time,position,speed,altitude,angle,status,odometer,engine_hours");
        field_list.put("current_position_off", "time,position,speed,altitude,angle,status,odometer,engine_hours");
        field_list.put("drives_stops", "status,start,end,duration,move_duration,stop_duration,route_length,top_speed,avg_speed,fuel_consumption,fuel_cost,engine_work,engine_idle");
        field_list.put("travel_sheet", "time_a,position_a,time_b,position_b,duration,route_length,fuel_consumption,fuel_cost, total");
        field_list.put("mileage_daily", "time,start,end,route_length,fuel_consumption,avg_fuel_consumption,fuel_cost,engine_hours,total,driver,trailer");
        field_list.put("overspeed", "start,end,duration,top_speed,avg_speed,overspeed_position");
        field_list.put("underspeed", "start,end,duration,top_speed,avg_speed,underspeed_position");
        field_list.put("zone_in_out", "zone_in,zone_out,duration,zone_name,zone_position");
        field_list.put("events", "time,event,event_position,total");
        field_list.put("service", "service,last_service,status");
        field_list.put("fuelfillings", "time,position,before,after,filled,sensor,driver,total");
        field_list.put("fuelthefts", "time,position,before,after,stolen,sensor,driver,total");
        field_list.put("logic_sensors", "sensor,activation_time,deactivation_time,duration,activation_position,deactivation_position");
        field_list.put("rag", "overspeed_score,harsh_acceleration_score,harsh_braking_score,harsh_cornering_score");
        field_list.put("rag_driver", "overspeed_score,harsh_acceleration_score,harsh_braking_score,harsh_cornering_score");
        field_list.put("tasks", "name,from,start_time,to,end_time,priority,status");
        field_list.put("rilogbook", "group,name,position");
        field_list.put("dtc", "code,position");
        field_list.put("speed_graph", "route_start,route_end,route_length,move_duration,stop_duration,stop_count,top_speed,avg_speed,overspeed_count,fuel_consumption,fuel_cost,engine_work,engine_idle,odometer,engine_hours,driver,trailer");
        field_list.put("altitude_graph", "");
        field_list.put("acc_graph", "");
        field_list.put("fuellevel_graph", "");
        field_list.put("temperature_graph", "");
        field_list.put("sensor_graph", "");
        field_list.put("routes", "route_start,route_end,route_length,move_duration,stop_duration,stop_count,top_speed,avg_speed,overspeed_count,fuel_consumption,fuel_cost,engine_work,engine_idle,odometer,engine_hours,driver,trailer");
        field_list.put("routes_stops", "route_start,route_end,route_length,move_duration,stop_duration,stop_count,top_speed,avg_speed,overspeed_count,fuel_consumption,fuel_cost,engine_work,engine_idle,odometer,engine_hours,driver,trailer");
        field_list.put("image_gallery", "time,position");

        return field_list.get(object);
    }

    /**
     * Maps a task status to a hex colour. "Processing" and "New" share one colour, and any other
     * status gives black. A null status throws NullPointerException in the switch.
     */
    public static String getTaskColor(String status) {
        String color = "#000000";
        switch (status) {
            case "Failed":
                color = "#f26464";
                break;
            case "Processing":
                color = "#ecad3f";
                break;
            case "Completed":
                color = "#16d494";
                break;
            case "New":
                color = "#ecad3f";
                break;
        }
        return color;
    }

    /**
     * Opens the in-app web view on the PAY_NOW address. AppWebView reads that address from the
     * "URL" extra.
     */
    public static void payNow(Activity activity) {
        Intent webViewIntent = new Intent(Application.getApp(), AppWebView.class);
        webViewIntent.putExtra("URL", AppConfig.PAY_NOW);
        activity.startActivity(webViewIntent);
    }

    /**
     * Lists every day from the start date up to, but not including, the end date, each at local
     * midnight. Example: a start three days before the end gives three dates. A start on or after
     * the end gives an empty list, and a ParseException from either date is passed to the caller.
     */
    public static List<Date> getDatesBetweenUsingJava7(
            String startDate, String endDate) throws ParseException {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date start = df.parse(startDate);
        Date end = df.parse(endDate);

        List<Date> datesInRange = new ArrayList<Date>();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(start);

        Calendar endCalendar = new GregorianCalendar();
        endCalendar.setTime(end);

        // Each step adds one calendar day, so month and year ends are crossed correctly.
        while (calendar.before(endCalendar)) {
            datesInRange.add(calendar.getTime());
            calendar.add(Calendar.DATE, 1);
        }
        return datesInRange;
    }

    /**
     * Returns the day after the given date as yyyy-MM-dd. DAY_OF_YEAR rolls into the next year
     * after the last day of the year.
     */
    public static String getNextDate(Date date) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_YEAR, 1);
        return df.format(c.getTime());
    }

    /**
     * Converts a duration such as "1 h 30 min 36 s" into fractional hours as a float string: 1 +
     * 30/60 + 36/3600 = 1.51. Shorter forms "M min S s" and "S s" work the same way, so "45 s"
     * gives 0.0125. Text with no 's' returns "0".
     */
    public static String parseDuration(String duration) {
        float d = 0f;
        String value = "0";

        // The pieces are found by splitting on " h ", " min " and " s", so these spaced separators
        // must appear exactly as written.
        if (duration.contains("h") && duration.contains("min") && duration.contains("s")) {
            String hour = duration.split(" h ")[0];
            String minute = duration.split(" h ")[1].split(" min ")[0];
            String second = duration.split(" h ")[1].split(" min ")[1].split(" s")[0];

            d = Float.parseFloat(hour) + Float.parseFloat(minute) / 60 + Float.parseFloat(second) / 3600;
            value = String.valueOf(d);
        } else if (duration.contains("min") && duration.contains("s")) {
            String minute = duration.split(" min ")[0];
            String second = duration.split(" min ")[1].split(" s")[0];

            d = Float.parseFloat(minute) / 60 + Float.parseFloat(second) / 3600;
            value = String.valueOf(d);
        } else if (duration.contains("s")) {
            String second = duration.split(" s")[0];

            d = Float.parseFloat(second) / 3600;
            value = String.valueOf(d);
        }

        return value;
    }

    /**
     * Asks Google Play for update information asynchronously. Only a successful lookup that
     * reports an available update, where an immediate update is allowed, starts the update flow. A
     * failed lookup is ignored.
     */
    public static void checkUpdate(final SplashActivity activity) {
        // Creates instance of the manager.
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(Application.getApp());

        // Checks that the platform will allow the specified type of update.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            Log.i(TAG, "checkUpdate: " + appUpdateInfo.availableVersionCode());
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                // Request the update.
                try {
                    // The update flow's outcome reaches the splash activity's onActivityResult
                    // under request code 1337.
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, activity, 1337);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the language list from R.array.lang. A choice changes the app's locale at once, saves
     * the locale code, and sends the language name to LanguageChangedTask. The array's order must
     * match the index switch below, and the dialog needs a context that can show dialogs.
     */
    public static void chooseLang(final Context context) {
        androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(context);
        alertDialog.setTitle(R.string.select_language);
        ArrayAdapter adapter = new ArrayAdapter(context, R.layout.lang_list_item, context.getResources().getStringArray(R.array.lang));
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                String language, langCode;
                // An index not listed sends an empty language name and falls back to English.
                switch (which) {
                    case 0:
                        language = "english";
                        langCode = "en";
                        break;
                    case 1:
                        language = "french";
                        langCode = "fr";
                        break;
                    case 2:
                        language = "bengali";
                        langCode = "bn";
                        break;
                    case 3:
                        language = "vietnamese";
                        langCode = "vi";
                        break;
                    case 4:
                        language = "thai";
                        langCode = "th";
                        break;
                    case 5:
                        language = "phillipines";
                        langCode = "fp";
                        break;
                    case 6:
                        language = "indonesia";
                        langCode = "id";
                        break;
                    case 7:
                        language = "arabic";
                        langCode = "ar";
                        break;
                    case 8:
                        language = "german";
                        langCode = "de";
                        break;
                    case 9:
                        language = "spanish";
                        langCode = "es";
                        break;
                    default:
                        language = "";
                        langCode = "en";
                        break;
                }

                // The task's callbacks run on success or failure. On success a relogin message is
                // shown and the process is ended. Failure is only logged, and the local locale
                // change below stays in place.
                LanguageChangedTask task = new LanguageChangedTask(context, language, new OnLanguageChanged() {
                    @Override
                    public void languageChangedSUccessfully() {
                        Toast.makeText(context, context.getString(R.string.relogin_toast), Toast.LENGTH_SHORT).show();
                        System.exit(0);
                    }

                    @Override
                    public void settingsChangedFailed(String errorMessage) {
                        Log.d(TAG, "settingsChangedFailed() called with: error = [" + errorMessage + "]");
                    }
                });
                // The thread-pool executor runs the task at the same time as the local update
                // below, so the saved locale does not depend on the task's outcome.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                final Resources res = context.getResources();
                final DisplayMetrics dm = res.getDisplayMetrics();
                // Changes the Resources' own configuration in place and then applies it. Only
                // Resources that share this context pick up the new locale right away.
                final Configuration conf = res.getConfiguration();
                conf.setLocale(new Locale(langCode));
                res.updateConfiguration(conf, dm);
                SettingsPrefs settingsPrefs = new SettingsPrefs(context);
                // Saves the code so the locale can be applied again on later launches.
                settingsPrefs.setLOCALE(langCode);
            }
        });
        alertDialog.show();
    }


    /**
     * Formats a count of seconds as "HH h MM m SS s". Example "3725" gives 1 hour, 2 minutes and 5
     * seconds, shown as "01 h 02 m 05 s". Hours beyond 99 print in full, and a non-numeric string
     * throws NumberFormatException.
     */
    public static String getDurationString(String s) {
        int seconds = Integer.parseInt(s);

        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;

        return (twoDigitString(hours) + " h " + twoDigitString(minutes) + " m " + twoDigitString(seconds) + " s");
    }

    /**
     * Pads values 0 to 9 with a leading zero and returns larger values as they are.
     */
    private static String twoDigitString(int number) {
        if (number == 0) {
            return "00";
        }
        if (number / 10 == 0) {
            return "0" + number;
        }
        return String.valueOf(number);
    }

    /**
     * Hands the vehicle details to the sheet before showing it. The context must be a
     * FragmentActivity, whose support fragment manager shows the sheet.
     */
    public void showBottomSheetDialogFragment(String name, String lat, String lng, String imei, String speed, String angle, VehicleBottomSheetFragment fragment, Context context) {
        fragment.sendData(name, lat, lng, imei, speed, angle);
        fragment.show(((FragmentActivity) context).getSupportFragmentManager(), fragment.getTag());
    }

    /**
     * Checks whether device location settings meet a high-accuracy request. If they do, it runs
     * the view's click handler again. If the user can fix them, it opens the system dialog. The
     * checks work with an Activity context because the resolution dialog casts to one.
     */
    public static void locationSettingsRequest(Context context, final View view) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        // connect() returns immediately; the settings check below goes through the client and its
        // result arrives later through the callback.
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // A 30-second interval and a 5-second fastest interval feed the settings check. No
        // location updates are requested here.
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        // Always show the enable-location dialog
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());

        // The result callback is registered only on API 22 and above. On older versions the check
        // runs but nothing reacts to its result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(@NonNull LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    // Status codes other than the two handled below, for example when settings
                    // cannot be changed, are ignored.
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            // All location settings are satisfied. The client can initialize location
                            // requests here.
                            view.callOnClick();
                            break;
                        // The user's answer to the system dialog arrives in the Activity's
                        // onActivityResult under request code 20001. A failure to send the intent
                        // is ignored.
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. But could be fixed by showing the user
                            // a dialog.
                            try {
                                // Show the dialog by calling startResolutionForResult(),
                                // and check the result in onActivityResult().
                                // Ask to turn on GPS automatically
                                status.startResolutionForResult((Activity) context, 20001);

                            } catch (IntentSender.SendIntentException e) {
                            }
                            break;
                    }
                }
            });
        }
    }
}
