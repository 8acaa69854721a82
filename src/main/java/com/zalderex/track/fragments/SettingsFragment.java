/*
 * Builds the settings screen from the pref_activity XML and wires each preference to an action:
 * logout, password change, notification subscription, per-name icon choice, time-zone choice,
 * command history and language. Password and time-zone changes both start a ChangeSettingsTask on
 * the thread-pool executor and pass this fragment in as its OnSettingsChanged listener. The
 * fragment shares three fields across its handlers: the context, a SettingsPrefs instance and the
 * new-password field. That field is set only when the password dialog opens and is read again in
 * the success callback. Notification and icon choices are written straight to SettingsPrefs with
 * no network call.
 */
package com.zalderex.track.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.zalderex.track.Application;
import com.zalderex.track.R;
import com.zalderex.track.activities.CommandHistory;
import com.zalderex.track.activities.MainActivity;
import com.zalderex.track.asyncktask.ChangeSettingsTask;
import com.zalderex.track.callbacks.OnSettingsChanged;
import com.zalderex.track.helpers.Helper;
import com.zalderex.track.sharedPrefs.LoginSettings;
import com.zalderex.track.sharedPrefs.SettingsPrefs;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as its own OnSettingsChanged listener, so a ChangeSettingsTask started here reports into
 * the two callbacks at the bottom.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements OnSettingsChanged {
    private static final String TAG = "SettingsFragment";
    /**
     * Captured once in onCreate and used by every dialog, toast and prefs helper below. It is null
     * until onCreate runs.
     */
    private Context context;
    /**
     * Backing store for the notification flag, the JSON list of names shown in the icon picker,
     * and the icon chosen for each name.
     */
    private SettingsPrefs settingsPrefs;
    /**
     * Kept as a field rather than a local because settingsChangedSuccessfully reads its text after
     * the task returns. It stays null until showChangePasswordDialog has run once.
     */
    private EditText newPswdEditText;


    /**
     * Left empty because the preference tree is inflated in onCreate with
     * addPreferencesFromResource instead.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read after super.onCreate. Every listener below closes over this value.
        context = getContext();

        // Must come before any findPreference call. Each lookup below dereferences its result
        // without a null check and would throw if its key were missing from the XML.
        addPreferencesFromResource(R.xml.pref_activity);

        settingsPrefs = new SettingsPrefs(context);

        Preference logOutPreference = findPreference("log_out");
        LoginSettings loginSettings = new LoginSettings(Application.getApp());
        // The title is the stored email joined with " - Logout".
        logOutPreference.setTitle(loginSettings.getEMAIL()+" - "+"Logout");
        // Returning true marks the click as handled.
        logOutPreference.setOnPreferenceClickListener(preference -> {
            Helper.signout(context);
            return true;
        });
        // Only opens the dialog; validation and the task start happen inside
        // showChangePasswordDialog.
        Preference changePasswordPreference = findPreference("change_password");
        changePasswordPreference.setOnPreferenceClickListener(preference -> {


            showChangePasswordDialog();
            return true;
        });

        SwitchPreferenceCompat notificationSwitch = findPreference("notification_switch_preference_1");
        // The switch is set from the stored flag before the change listener is attached, so this
        // initial state never triggers a subscribe or unsubscribe.
        notificationSwitch.setChecked(settingsPrefs.getISNOTIFICATION());
        notificationSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue is the switch's proposed state, boxed as a Boolean.
                boolean value = (boolean) newValue;
                // The topic name comes from LoginSettings.getEmailForNotification. On true the
                // device subscribes to it; on false it unsubscribes.
                if(value)
                    FirebaseMessaging.getInstance().subscribeToTopic(loginSettings.getEmailForNotification());
                else
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(loginSettings.getEmailForNotification());

                // Stored in SettingsPrefs as well, because the next onCreate restores the switch
                // from this flag.
                settingsPrefs.setISNOTIFICATION(value);

                // Returning true accepts the change so the switch toggles; false would leave it as
                // it was.
                return true;
            }
        });



        // Two-step picker: first a list of names, then a grid of fourteen icon buttons for the
        // chosen name.
        Preference choseIconPreference = findPreference("choose_icon");

        choseIconPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Dialog dialog;
                AlertDialog.Builder chooseVehicleBuilder = new AlertDialog.Builder(context);
                chooseVehicleBuilder.setIcon(R.drawable.ic_launcher_web_custom);
                chooseVehicleBuilder.setTitle(R.string.select_one_name);


                // Rows are added one by one below rather than passed to the constructor, because
                // they come from a JSON string.
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context, R.layout.dialog_alert_text);
                try {
                    // getDATA is parsed as a JSON array of strings, one row per element. On a
                    // parse failure the catch only logs the stack trace. The list is then empty or
                    // holds the rows added before the failure, and the dialog is still shown.
                    JSONArray jsonArray = new JSONArray(settingsPrefs.getDATA());

                    for (int i = 0; i < jsonArray.length(); i++) {
                        arrayAdapter.add(jsonArray.getString(i));

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Cancel only dismisses; nothing is stored.
                chooseVehicleBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // The tapped row's position indexes the adapter, which follows the JSON array's
                // order.
                chooseVehicleBuilder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {


                        final String strName = arrayAdapter.getItem(position);

                        // A plain Dialog with a custom layout, whose header shows the selected
                        // name.
                        final Dialog iconDialog = new Dialog(context);
                        iconDialog.setContentView(R.layout.choose_icon_dialog);
                        ((TextView) iconDialog.findViewById(R.id.choose_icon_header_TextView)).setText(strName);


                        // One listener is shared by all fourteen buttons; the view id decides
                        // which number string is stored.
                        View.OnClickListener clickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.i(TAG, "onClick: " + v.getId());
                                // Each case stores the button's number as a string keyed by
                                // strName. For example, tapping icon_7_ImageButton for a name
                                // stores "7" under that name. An id with no case stores nothing
                                // but still closes the dialog.
                                switch (v.getId()) {
                                    case R.id.icon_10_ImageButton:
                                        settingsPrefs.setCHOOSE_ICON(strName, "10");
                                        break;
                                    case R.id.icon_11_ImageButton:
                                        settingsPrefs.setCHOOSE_ICON(strName, "11");
                                        break;
                                    case R.id.icon_12_ImageButton:
                                        settingsPrefs.setCHOOSE_ICON(strName, "12");
                                        break;
                                    case R.id.icon_13_ImageButton:
                                        settingsPrefs.setCHOOSE_ICON(strName, "13");
                                        break;
                                    case R.id.icon_14_ImageButton:
                                        settingsPrefs.setCHOOSE_ICON(strName, "14");
                                        break;
                                    case R.id.icon_1_ImageButton:
                                        settingsPrefs.setCHOOSE_ICON(strName, "1");
                                        break;

                                    case R.id.icon_2_ImageButton:
                                        settingsPrefs.setCHOOSE_ICON(strName, "2");
                                        break;
                                    case R.id.icon_3_ImageButton:
                                        settingsPrefs.setCHOOSE_ICON(strName, "3");
                                        break;
                                    case R.id.icon_4_ImageButton:
                                        settingsPrefs.setCHOOSE_ICON(strName, "4");
                                        break;
                                    case R.id.icon_5_ImageButton:
                                        settingsPrefs.setCHOOSE_ICON(strName, "5");
                                        break;
                                    case R.id.icon_6_ImageButton:
                                        settingsPrefs.setCHOOSE_ICON(strName, "6");
                                        break;
                                    case R.id.icon_7_ImageButton:
                                        settingsPrefs.setCHOOSE_ICON(strName, "7");
                                        break;
                                    case R.id.icon_8_ImageButton:
                                        settingsPrefs.setCHOOSE_ICON(strName, "8");
                                        break;
                                    case R.id.icon_9_ImageButton:
                                        settingsPrefs.setCHOOSE_ICON(strName, "9");
                                        break;

                                }
                                // Dismissed after any tap, so each opening yields at most one
                                // choice.
                                iconDialog.dismiss();
                            }
                        };

                        // Every id from 1 to 14 must be wired here as well as listed in the
                        // switch. A button left out here does nothing when tapped.
                        iconDialog.findViewById(R.id.icon_1_ImageButton).setOnClickListener(clickListener);
                        iconDialog.findViewById(R.id.icon_2_ImageButton).setOnClickListener(clickListener);
                        iconDialog.findViewById(R.id.icon_3_ImageButton).setOnClickListener(clickListener);
                        iconDialog.findViewById(R.id.icon_4_ImageButton).setOnClickListener(clickListener);
                        iconDialog.findViewById(R.id.icon_5_ImageButton).setOnClickListener(clickListener);

                        iconDialog.findViewById(R.id.icon_6_ImageButton).setOnClickListener(clickListener);
                        iconDialog.findViewById(R.id.icon_7_ImageButton).setOnClickListener(clickListener);
                        iconDialog.findViewById(R.id.icon_8_ImageButton).setOnClickListener(clickListener);
                        iconDialog.findViewById(R.id.icon_9_ImageButton).setOnClickListener(clickListener);
                        iconDialog.findViewById(R.id.icon_10_ImageButton).setOnClickListener(clickListener);

                        iconDialog.findViewById(R.id.icon_11_ImageButton).setOnClickListener(clickListener);
                        iconDialog.findViewById(R.id.icon_12_ImageButton).setOnClickListener(clickListener);
                        iconDialog.findViewById(R.id.icon_13_ImageButton).setOnClickListener(clickListener);
                        iconDialog.findViewById(R.id.icon_14_ImageButton).setOnClickListener(clickListener);

                        iconDialog.show();

                    }
                });

                // The outer list dialog is created and shown last, after both of its click
                // handlers are attached.
                dialog = chooseVehicleBuilder.create();
                dialog.show();
                // Returns false here, unlike the logout and password listeners, which return true.
                return false;
            }
        });

        Preference choseTimeZonePreference = findPreference("time_zone");
        choseTimeZonePreference.setOnPreferenceClickListener(preference -> {
            Dialog dialog;
            AlertDialog.Builder chooseTimeZoneDialog = new AlertDialog.Builder(context);
            chooseTimeZoneDialog.setTitle(R.string.time_zone);


            // Row labels come from R.array.time_zone. The switch below depends on that order:
            // position n of the array must match case n.
            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context, R.layout.dialog_alert_text,getResources().getStringArray(R.array.time_zone));

            chooseTimeZoneDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            chooseTimeZoneDialog.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Closed before the task starts, so the list is not left on screen while the
                    // request runs.
                    dialog.dismiss();
                    String zone;
                    // Maps the tapped row to an offset string. For example, position 19 gives "+ 3
                    // hours + 30 minutes" and 15 gives "+ 0 Hour". There are 39 cases, 0 through
                    // 38.
                    switch (which) {
                        case 0:
                             zone="- 12 hours";
                            break;
                        case 1:
                            zone="- 11 hours";
                            break;
                        case 2:
                             zone="- 10 hours - 30 minutes";
                            break;
                        case 3:
                             zone="- 10 hours";
                            break;
                        case 4:
                             zone="- 9 hours";
                            break;
                        case 5:
                             zone="- 8 hours";
                            break;
                        case 6:
                            zone="- 7 hours";
                            break;

                        case 7:
                            zone="- 6 hours";
                            break;
                        case 8:
                             zone="- 5 hours";
                            break;
                        case 9:
                            zone="- 4 hours - 30 minutes";
                            break;
                        case 10:
                            zone="- 4 hours";
                            break;
                        case 11:
                            zone="- 3 hours - 30 minutes";
                            break;
                        case 12:
                             zone="- 3 hours";
                            break;
                        case 13:
                             zone="- 2 hours";
                            break;
                        case 14:
                             zone="- 1 hour";
                            break;
                        case 15:
                             zone="+ 0 Hour";
                            break;
                        case 16:
                             zone="+ 1 hour";
                            break;
                        case 17:
                             zone="+ 2 hours";
                            break;

                        case 18:
                             zone="+ 3 hours";
                            break;
                        case 19:
                            zone="+ 3 hours + 30 minutes";
                            break;
                        case 20:

                            zone="+ 4 hours";
                            break;
                        case 21:
                             zone="+ 4 hours + 30 minutes";
                            break;
                        case 22:

                            zone="+ 4 hours + 45 minutes";
                            break;
                        case 23:
                            zone="+ 5 hours";
                            break;
                        case 24:
                            zone="+ 5 hours + 30 minutes";
                            break;
                        case 25:
                             zone="+ 5 hours + 45 minutes";
                            break;
                        case 26:
                            zone="+ 6 hours";
                            break;
                        case 27:
                             zone="+ 6 hours + 30 minutes";
                            break;
                        case 28:
                            zone="+ 7 hours";
                            break;
                        case 29:
                             zone="+ 8 hours";
                            break;
                        case 30:
                             zone="+ 9 hours";
                            break;
                        case 31:
                             zone="+ 9 hours + 30 minutes";
                            break;
                        case 32:
                             zone="+ 10 hours";
                            break;
                        case 33:
                             zone="+ 10 hours + 30 minutes";
                            break;

                        case 34:
                             zone="+ 11 hours";
                            break;
                        case 35:
                            zone="+ 12 hours";
                            break;
                        case 36:
                             zone="+ 12 hours + 45 minutes";
                            break;
                        case 37:
                            zone="+ 13 hours";
                            break;
                        case 38:
                            zone="+ 14 hours";
                            break;
                        // Any position past 38 falls back to an empty string, which is still sent
                        // to the task.
                        default:
                            zone="";

                    }

                    // Blank old and new password arguments with the zone in the last slot. The
                    // password dialog calls the same task with passwords filled in and a blank
                    // zone. The result comes back to this fragment's callbacks.
                    new ChangeSettingsTask(context, SettingsFragment.this, "","", zone).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                }
            });

            dialog = chooseTimeZoneDialog.create();
            dialog.show();
            return false;
        });


        // Opens the CommandHistory activity.
        Preference sCommandHistoryPreference = findPreference("show_command_history");
        sCommandHistoryPreference.setOnPreferenceClickListener(preference -> {

            startActivity(new Intent(context, CommandHistory.class));
            return false;
        });

        // Language selection is handled entirely by Helper.chooseLang.
        Preference chooseLanguagePreference = findPreference("choose_lang");
        chooseLanguagePreference.setOnPreferenceClickListener(preference -> {
            Helper.chooseLang(context);

            return false;
        });


        // Needed so that onPrepareOptionsMenu below is called for this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Adjusts the host toolbar for this screen: it shows the extra spacer view and hides the
     * search item. The cast requires the host to be MainActivity, and requireNonNull throws if no
     * activity is attached.
     */
    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        ((MainActivity) Objects.requireNonNull(getActivity())).toolbar.findViewById(R.id.extraSpaceView).setVisibility(View.VISIBLE);
        menu.findItem(R.id.app_bar_search).setVisible(false);
    }

    /**
     * Builds the password dialog. Input is checked locally, and ChangeSettingsTask starts only
     * once every check passes.
     */
    private void showChangePasswordDialog() {
        final Dialog dialog = new Dialog(context);
        // Must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.change_password_dialog);
        final EditText oldPswdEditText = dialog.findViewById(R.id.old_pswd_edit_text);
        // Assigned to the field, replacing any earlier dialog's field. The callback therefore
        // reads the text from the most recently opened dialog.
        newPswdEditText = dialog.findViewById(R.id.new_pswd_edit_text);
        final EditText confirmPswdEditText = dialog.findViewById(R.id.new_pswd_edit_text2);

        CheckBox showPassCheckBox = dialog.findViewById(R.id.show_pass_checkbox);
        TextView cancelButton = dialog.findViewById(R.id.cancel_button);
        TextView submitButton = dialog.findViewById(R.id.submit_button);


        cancelButton.setOnClickListener(v -> dialog.dismiss());
        // When checked, the transformation is removed so all three fields show plain text. When
        // unchecked, a fresh PasswordTransformationMethod is put back on each field.
        showPassCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                oldPswdEditText.setTransformationMethod(null);
                newPswdEditText.setTransformationMethod(null);
                confirmPswdEditText.setTransformationMethod(null);
            } else {
                oldPswdEditText.setTransformationMethod(new PasswordTransformationMethod());
                newPswdEditText.setTransformationMethod(new PasswordTransformationMethod());
                confirmPswdEditText.setTransformationMethod(new PasswordTransformationMethod());
            }
        });

        submitButton.setOnClickListener(v -> {
            // The checks run in order and stop at the first failure, and only that field gets an
            // error. The order is: empty old password, empty new, empty confirmation, then a new
            // password under 6 characters. For example, a 5-character new password fails the
            // length check even if the confirmation matches.
            if (oldPswdEditText.getText().toString().equals("")) {
                oldPswdEditText.setError(getString(R.string.enter_old_pswd));
            } else if (newPswdEditText.getText().toString().equals("")) {
                newPswdEditText.setError(getString(R.string.enter_new_pswd));
            } else if (confirmPswdEditText.getText().toString().equals("")) {
                confirmPswdEditText.setError(getString(R.string.enter_new_pswd));
            } else if (newPswdEditText.getText().toString().length() < 6) {
                newPswdEditText.setError(getString(R.string.pswd_length_constraint));
            } else {
                // A mismatch only shows a toast and leaves the dialog open so the user can correct
                // it.
                if (newPswdEditText.getText().toString().equals(confirmPswdEditText.getText().toString())) {

                    // The dialog is dismissed, but its views stay referenced through
                    // newPswdEditText, which the success callback reads.
                    dialog.dismiss();
                    new ChangeSettingsTask(context, this, oldPswdEditText.getText().toString(), newPswdEditText.getText().toString(), "")
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Toast.makeText(context, getString(R.string.pswd_not_matched), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Shown only after every listener is attached.
        dialog.show();
    }

    /**
     * Handles the status string passed back by ChangeSettingsTask. There are three outcomes: "OK",
     * "ERROR_INCORRECT_PASSWORD", or any other value.
     */
    @Override
    public void settingsChangedSuccessfully(String status) {

        // On "OK" a toast is shown, and the text of the dialog's new-password field is written to
        // LoginSettings.
        if (status.equals("OK")) {
            Toast.makeText(context, getString(R.string.pswd_changed), Toast.LENGTH_SHORT).show();

            LoginSettings loginSettings = new LoginSettings(context);
            loginSettings.setPSWD(newPswdEditText.getText().toString());
        } else if(status.equals("ERROR_INCORRECT_PASSWORD")){
            Toast.makeText(context, getString(R.string.incorrect_pswd), Toast.LENGTH_SHORT).show();
        }else {
            // Any other status shows the relogin toast.
            Toast.makeText(context, getString(R.string.relogin_toast), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Shows the failure message as given, with no change to local state.
     */
    @Override
    public void settingsChangedFailed(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }


}
