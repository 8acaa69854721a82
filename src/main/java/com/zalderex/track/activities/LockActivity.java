/*
 * Sends engine lock, unlock or typed custom commands to one tracking device, either by SMS to its
 * SIM number or by GPRS through SendCommand. onCreate splits the "cmd" extra at '@' into lock and
 * unlock commands and shows the lock buttons only when that split applies. A lock or unlock press
 * goes through a yes/no dialog, then password check, then transport choice. A custom command skips
 * the yes/no step. A GPRS result is reported in a colored status dialog. onResume reapplies the
 * theme color from SettingsPrefs, so a changed color shows when the screen returns to the
 * foreground.
 */
package com.zalderex.track.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.zalderex.track.R;
import com.zalderex.track.asyncktask.SendCommand;
import com.zalderex.track.callbacks.OnCommandSentListener;
import com.zalderex.track.sharedPrefs.LoginSettings;
import com.zalderex.track.sharedPrefs.SettingsPrefs;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Lock Activity class to manage Engine lock commands
 */
public class LockActivity extends AppCompatActivity {

    private static final String TAG = "LockActivity";
    /**
     * Initialized at construction, so every dialog and toast here uses the activity itself as its
     * context.
     */
    private final Context context = this;

    /**
     * simNo and imei come from intent extras. lock_cmd and unlock_cmd are parsed from cmd and read
     * by the button listeners only when clicked.
     */
    private String simNo, imei, lock_cmd, unlock_cmd;

    private String cmd = "";

    private SettingsPrefs settingsPrefs;

    private Toolbar toolbar;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);

        /*set the toolbar as action bar */
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        settingsPrefs = new SettingsPrefs(context);

        final LinearLayout engineLockLayout = findViewById(R.id.engine_lock_btn);
        final LinearLayout engineUnlockLayout = findViewById(R.id.engine_unlock_btn);
        final TextView statusTextView = findViewById(R.id.statusText);
        TextView deviceNameTextView = findViewById(R.id.device_name_text);
        TextView deviceImeiTextView = findViewById(R.id.deviceImei_text);

        /*Get the sim number, cmd and imei from intent*/
        simNo = getIntent().getStringExtra("sim_number");
        // Replaces the "" default. If the extra is absent this is null, and the equals call below
        // throws.
        cmd = getIntent().getStringExtra("cmd");
        imei = getIntent().getStringExtra("imei");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        /*set the imei to TextView*/
        deviceImeiTextView.setText(imei);

        deviceNameTextView.setText(getIntent().getStringExtra("name"));

        // For example, "A+@B+" gives lock_cmd "A+" and unlock_cmd "B+", trimmed below to "A" and
        // "B". A value without '@' shows the not-supported status and keeps both buttons hidden.
        if (!cmd.equals("") && cmd.contains("@")) {
            lock_cmd = cmd.split("@")[0];
            unlock_cmd = cmd.split("@")[1];
            Log.i("Sim Number", unlock_cmd + lock_cmd + simNo);
            // The supported message is followed directly by the SIM number the SMS path will use.
            statusTextView.setText(String.format("%s%s", getString(R.string.device_supported), simNo));
            statusTextView.setTextColor(ContextCompat.getColor(context, R.color.colorSuccessful));
            engineLockLayout.setVisibility(View.VISIBLE);
            // The listener reads lock_cmd when clicked, after the trimming below has run, so it
            // sends the trimmed command.
            engineLockLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(R.string.lock_lock_by_gprs, "lock", lock_cmd);
                }
            });
            engineUnlockLayout.setVisibility(View.VISIBLE);
            engineUnlockLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(R.string.lock_unlock_by_gprs, "unlock", unlock_cmd);
                }
            });

            /*strip a trailing '+' when both commands end with one*/
            if (lock_cmd.charAt(lock_cmd.length() - 1) == '+' && unlock_cmd.charAt(unlock_cmd.length() - 1) == '+') {
                lock_cmd = lock_cmd.substring(0, lock_cmd.length() - 1);
                unlock_cmd = unlock_cmd.substring(0, unlock_cmd.length() - 1);
            }

        }

        /*Device doesn't support engine locking*/
        else {
            statusTextView.setText(R.string.device_not_supported);
            statusTextView.setTextColor(ContextCompat.getColor(context, R.color.colorUnsuccessful));

        }


        final EditText custom_commandEditText = findViewById(R.id.custom_command_EditText);
        final Button sendButton = findViewById(R.id.send_Button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = custom_commandEditText.getText().toString();
                // Only an exactly empty string is rejected, so whitespace-only text still goes on
                // to the password check.
                if (message.equals("")) {
                    Toast.makeText(context, "Command Cannot be empty", Toast.LENGTH_SHORT).show();
                } else {
                    // The field is cleared before the password prompt, so cancelling that dialog
                    // discards the typed command.
                    custom_commandEditText.setText("");
                    verifyPassword(message);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Color.parseColor throws IllegalArgumentException if the stored theme string is not a
        // parseable color.
        toolbar.setBackgroundColor(Color.parseColor(settingsPrefs.getTHEME_COLOR()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(Color.parseColor(settingsPrefs.getTHEME_COLOR()));
        }
    }

    /**
     * Method to verify pswd
     */
    private void verifyPassword(final String command) {
        // The command is held by the listeners until the password matches, then passed on to the
        // transport chooser.
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.verify_password_dialog);
        final EditText pswdEditText = dialog.findViewById(R.id.pswd_editText);

        TextView okButton = dialog.findViewById(R.id.ok_btn);
        TextView cancelButton = dialog.findViewById(R.id.cancel_btn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compared as exact strings with the stored login password. A mismatch keeps the
                // dialog open with an error so the user can retry.
                if (!new LoginSettings(context).getPSWD().equals(pswdEditText.getText().toString())) {
                    pswdEditText.setError(getResources().getString(R.string.pswd_not_matched));
                } else {
                    showOptionChooserDialog(command);
                    dialog.dismiss();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Confirmation step for the lock and unlock buttons. Yes moves on to the password check with
     * the same command, and no just closes.
     */
    private void showDialog(int string_id, final String action, final String command) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_alert_for_lock);
        TextView textView = dialog.findViewById(R.id.msg_text);
        TextView yesButton = dialog.findViewById(R.id.yes_btn);
        TextView noButton = dialog.findViewById(R.id.no_btn);

        textView.setText(getResources().getString(string_id));

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyPassword(command);
                dialog.dismiss();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * color is an already resolved color int from ContextCompat.getColor, not a resource id. An
     * empty desc_txt hides the description line.
     */
    private void showCmdSentDialog(int color, Drawable drawable, String status_txt, String desc_txt) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_cmd_snt);

        RelativeLayout topLayout = dialog.findViewById(R.id.top_layout);
        topLayout.setBackgroundColor(color);

        ImageView imageView = dialog.findViewById(R.id.img);
        imageView.setImageDrawable(drawable);
        TextView statusTextView = dialog.findViewById(R.id.status_text_view);
        statusTextView.setText(status_txt);
        statusTextView.setTextColor(color);
        TextView descTextView = dialog.findViewById(R.id.desc_text_view);
        // The text is still set when hidden, so the view keeps the last value either way.
        if (desc_txt.isEmpty())
            descTextView.setVisibility(View.GONE);
        descTextView.setText(desc_txt);


        ImageButton closeButton = dialog.findViewById(R.id.close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Method to show dialog to get the command sending mode
     */
    private void showOptionChooserDialog(final String command) {
        // SMS is the positive button, GPRS the negative and Cancel the neutral. Each choice closes
        // the chooser itself.
        AlertDialog.Builder dailog = new AlertDialog.Builder(context);
        dailog.setMessage("Choose How to send command").setPositiveButton("SMS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                intent_msg_sender(command, simNo);
                dialog.dismiss();
            }
        }).setNegativeButton("GPRS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Arguments are imei, then command. The chooser closes at once while the task
                // runs, and a result dialog follows through the listener.
                new SendCommand(new OnCommandSentListener() {
                    @Override
                    public void onCommandSent() {
                        showCmdSentDialog(ContextCompat.getColor(context, R.color.colorSuccessful), ContextCompat.getDrawable(context, R.drawable.ic_done),
                                "Successfully Executed", "");
                    }

                    @Override
                    public void onCommandFailed() {
                        showCmdSentDialog(ContextCompat.getColor(context, R.color.colorUnsuccessful), ContextCompat.getDrawable(context, R.drawable.ic_close),
                                "Unsuccessful", "Try Again Later");
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imei, command);
                dialog.dismiss();
            }
        }).setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only this explicit Cancel shows the toast. Dismissing the chooser any other way
                // sends nothing and shows nothing.
                Toast.makeText(context, "Msg Not Sent", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });

        dailog.create().show();
    }

    /**
     * Method to open the SMS app with the command addressed to the given number
     */
    void intent_msg_sender(String msg, String no) {
        // The smsto URI sets the recipient and sms_body fills in the text. The messaging app opens
        // with the draft, and the user still sends it.
        Uri uri = Uri.parse("smsto:" + no);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", msg);
        startActivity(intent);
    }
}
