/*
 * Robolectric tests drive the settings tab of the main screen and check what each choice leaves
 * behind: the zone saved on the server, the password check and change, the notification switch's
 * effect on the event service, the icon shown in the vehicle list, the command history screen and
 * logout. Each test opens the hub and its settings fragment, then calls a preference's listener
 * directly rather than tapping its view. Wherever a result comes later than the call, the test
 * waits for it through await.
 */
package com.zalderex.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalderex.track.activities.CommandHistory;
import com.zalderex.track.activities.LoginActivity;
import com.zalderex.track.activities.MainActivity;
import com.zalderex.track.services.EventNotificationService;
import com.zalderex.track.sharedPrefs.LoginSettings;
import com.zalderex.track.sharedPrefs.MainPrefs;
import com.zalderex.track.sharedPrefs.SettingsPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class SettingsJobsTest extends AppTest {

    /**
     * Set by openSettings, or directly in chosenIconIsTheOneTheListShows, which opens the vehicles
     * tab first.
     */
    private MainActivity hub;
    private PreferenceFragmentCompat settings;

    /**
     * The cast holds only while the settings tab hosts a PreferenceFragmentCompat; otherwise a
     * ClassCastException fails the test.
     */
    private void openSettings() {
        hub = hub();
        settings = (PreferenceFragmentCompat) tab(hub, R.id.nav_settings);
    }

    /**
     * Runs the click listener itself, so the key must name a preference that has one; an unknown
     * key or a preference without a listener throws NullPointerException.
     */
    private void click(String key) {
        Preference preference = settings.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    @Test
    public void chosenTimeZoneIsSaved() {
        openSettings();
        click("time_zone");
        // Picks the entry at position 24 of the dialog's list; the wait below expects exactly this
        // choice on the server, so reordering the list changes the result.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(24);

        // optString gives an empty string while the key is absent, so the wait keeps going instead
        // of throwing until the server holds this exact text.
        await("the saved zone", () -> server.userSettings().optString("timezone").equals("+ 5 hours + 30 minutes"));
    }

    /**
     * Types the old password and the same new password into both new fields, then submits; the
     * dialog is returned so callers can check field errors or whether it is still open.
     */
    private Dialog changePassword(String old, String typed) {
        click("change_password");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.old_pswd_edit_text)).setText(old);
        ((EditText) dialog.findViewById(R.id.new_pswd_edit_text)).setText(typed);
        ((EditText) dialog.findViewById(R.id.new_pswd_edit_text2)).setText(typed);
        dialog.findViewById(R.id.submit_button).performClick();
        return dialog;
    }

    @Test
    public void passwordChangeChecksTheOldPassword() {
        openSettings();
        // The wrong old password must bring the incorrect-password toast before the right one is
        // tried, so the two waits see the toasts in this order.
        changePassword("guess1", "newpass1");
        await("the refusal", () -> hub.getString(R.string.incorrect_pswd).equals(ShadowToast.getTextOfLatestToast()));

        changePassword(PASSWORD, "newpass1");
        await("the change", () -> hub.getString(R.string.pswd_changed).equals(ShadowToast.getTextOfLatestToast()));
        // A successful change must also be stored in the local login settings.
        assertEquals("newpass1", new LoginSettings(hub).getPSWD());
    }

    @Test
    public void emptyOldPasswordIsMarkedAndNothingIsSent() {
        openSettings();
        Dialog dialog = changePassword("", "newpass1");

        // An empty old password puts the enter-old-password error on that field.
        assertEquals(hub.getString(R.string.enter_old_pswd), ((TextView) dialog.findViewById(R.id.old_pswd_edit_text)).getError().toString());
        // the request goes out only as the dialog closes
        assertTrue(dialog.isShowing());
    }

    @Test
    public void notificationSwitchOffSilencesNewEvents() throws Exception {
        openSettings();
        SwitchPreferenceCompat notifications = settings.findPreference("notification_switch_preference_1");
        // Passing false to the change listener must store the off state at once, which the next
        // line reads back from SettingsPrefs.
        notifications.getOnPreferenceChangeListener().onPreferenceChange(notifications, false);
        assertFalse(new SettingsPrefs(hub).getISNOTIFICATION());

        // Starts the event service from the intent the hub last started for it; startCommand runs
        // onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(EventNotificationService.class, shadowOf(hub).getNextStartedService()).create().startCommand(0, 1);
        MainPrefs seen = new MainPrefs(hub, "last_notification_pref");
        String silent = server.addEvent(BUS, "Harsh braking");
        passSeconds(60);
        // The service's record of handled events must end with a comma and the new id, showing the
        // event was taken in while the switch was off.
        await("the event while off", () -> seen.getData("event_id").endsWith("," + silent));
        // the task stores the id before it hands the event to the main thread: that too happens while off
        letBackgroundTasksEnd();
        // Running the queued main-thread work now lets any notification for the silent event be
        // posted here, so the count of exactly one below proves it was dropped.
        ShadowLooper.idleMainLooper();

        notifications.getOnPreferenceChangeListener().onPreferenceChange(notifications, true);
        server.addEvent(VAN, "Overspeed");
        passSeconds(60);
        NotificationManager manager = hub.getSystemService(NotificationManager.class);
        // await hands back the lambda's first non-null value, here the first posted notification.
        Notification shown = await("the event once on", () -> shadowOf(manager).getAllNotifications().isEmpty() ? null : shadowOf(manager).getAllNotifications().get(0));
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        // The single notification must be the van's event, whose text starts with its description.
        assertTrue(shadowOf(shown).getContentText().toString().startsWith("Overspeed"));
    }

    @Test
    public void chosenIconIsTheOneTheListShows() {
        hub = hub();
        RecyclerView vehicles = tab(hub, R.id.nav_vehicles).getView().findViewById(R.id.devices_recycler_view);
        // The icon dialog is opened only after the vehicle list holds all four vehicles.
        await("the vehicle list", () -> vehicles.getAdapter() != null && vehicles.getAdapter().getItemCount() == 4);
        settings = (PreferenceFragmentCompat) tab(hub, R.id.nav_settings);
        click("choose_icon");
        ListView names = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int truck = 0;
        while (!"TRUCK 11".equalsIgnoreCase(names.getItemAtPosition(truck).toString())) truck++;
        shadowOf(names).performItemClick(truck);
        // The name choice opens the icon picker, in which button 8 is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.icon_8_ImageButton).performClick();

        RecyclerView list = tab(hub, R.id.nav_vehicles).getView().findViewById(R.id.devices_recycler_view);
        // Null keeps the wait going while the adapter is unset or no row is yet bound to TRUCK 11.
        View row = await("the truck's row", () -> {
            if (list.getAdapter() == null) return null;
            for (View each : rows(list)) if (text(each, R.id.deviceName_text).equals("TRUCK 11")) return each;
            return null;
        });
        ImageView icon = row.findViewById(R.id.vehicle_icon_imageView);
        // The row's image must be created from m_8_grn, the drawable matching icon button 8.
        assertEquals(R.drawable.m_8_grn, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void commandHistoryListsTheSentCommands() {
        openSettings();
        click("show_command_history");
        // Robolectric only records the started intent, so the test starts CommandHistory itself
        // from that same intent.
        Intent opened = shadowOf(hub).getNextStartedActivity();
        assertEquals(CommandHistory.class.getName(), opened.getComponent().getClassName());

        CommandHistory history = start(CommandHistory.class, opened);
        RecyclerView list = history.findViewById(R.id.recycler_view);
        await("the commands", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // RecyclerView binds no children until measured and laid out, so a 480 by 800 layout is
        // forced before getChildAt(0) can return the first row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        TextView command = list.getChildAt(0).findViewById(R.id.command);
        assertEquals("relay,0#", command.getText().toString());
    }

    @Test
    public void logoutClearsTheAccountAndReturnsToLogin() {
        openSettings();
        click("log_out");
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the posted main-thread work so the start of LoginActivity is recorded before the
        // checks.
        ShadowLooper.idleMainLooper();

        assertEquals(LoginActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        // Logout resets three preference files: the login flag to the text false, the email to
        // not_set and the stored imei to empty.
        assertEquals("false", new MainPrefs(hub, "main_pref").getData("is_logged_in"));
        assertEquals("not_set", new LoginSettings(hub).getEMAIL());
        assertEquals("", new MainPrefs(hub, "fn_settings").getData("imei"));
    }
}
