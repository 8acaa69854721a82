/*
 * Drives the sign-in screen: it asks for runtime permissions on creation, checks the typed
 * credentials and runs UserLoginTask off the main thread. On an accepted response it stores the
 * cookie string and credentials in LoginSettings, sets is_logged_in in MainPrefs and starts
 * MainActivity. A recovery panel in the same layout checks an email with isValid, runs
 * RecoverPasswordTask and reports the outcome in a dialog. The login form, recovery panel and
 * more-options row are shown and hidden together by the keyboard listener, resetPswdBtnClicked and
 * onBackPressed. The language picker saves the chosen locale and ends the process once
 * LanguageChangedTask succeeds.
 */
package com.zalderex.track.activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.zalderex.track.R;
import com.zalderex.track.asyncktask.LanguageChangedTask;
import com.zalderex.track.asyncktask.RecoverPasswordTask;
import com.zalderex.track.asyncktask.UserLoginTask;
import com.zalderex.track.callbacks.OnAsyncTaskFinishedListener;
import com.zalderex.track.callbacks.OnLanguageChanged;
import com.zalderex.track.callbacks.OnPasswordRecovered;
import com.zalderex.track.helpers.AppConfig;
import com.zalderex.track.helpers.Helper;
import com.zalderex.track.sharedPrefs.LoginSettings;
import com.zalderex.track.sharedPrefs.MainPrefs;
import com.zalderex.track.sharedPrefs.SettingsPrefs;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    private static final String TAG = "LoginActivity";
    public static boolean isValid( String email )
    {
        Pattern re = Pattern.compile("^[a-zA-Z0-9_+&*-]+(?:\\." +
                "[a-zA-Z0-9_+&*-]+)*@" +
                "(?:[a-zA-Z0-9-]+\\.)+[a-z" +
                "A-Z]{2,7}$");
        if (email == null)
            return false;
        return re.matcher(email).matches();
    }
    private EditText mEmailView;
    private EditText mPasswordView;
    private View mProgressView;
    private Context context;
    private MainPrefs mainPrefs;
    /**
     * The login form and the recovery panel share one screen and are toggled so that only one is
     * visible at a time.
     */
    private RelativeLayout loginFormRelativeLayout, recoverPswdRelativeLayout;
    private LinearLayout moreOptionsLinearLayout;
    private EditText recoverPswdEmailEditText;
    /**
     * Receives the session cookie string and credentials after an accepted login, or the not_set
     * placeholders after a rejected one.
     */
    private LoginSettings loginSettings;

    /**
     * ViewPump wraps the base context so that view inflation for this activity passes through its
     * interceptors; this must be in place before onCreate inflates the layout.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The is_logged_in flag written in openNewScreen lives in this "main_pref" store.
        mainPrefs = new MainPrefs(context, "main_pref");
        loginSettings = new LoginSettings(context);
        String[] Permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE,

        };
        // Dexter requests all five permissions in one batch. onPermissionsChecked ignores the
        // report, so the screen carries on whether or not any permission is granted, and when a
        // rationale is due the request simply continues without showing one.
        Dexter.withActivity(this)
                .withPermissions(Permissions)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
        // Every findViewById below depends on this layout being set first.
        setContentView(R.layout.activity_login);

        mEmailView = findViewById(R.id.email);

        mPasswordView = findViewById(R.id.password);

        TextView mEmailSignInButton = findViewById(R.id.email_sign_in_button);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are checked before deciding, so an empty email and an empty password
                // each get their own error in the same click.
                boolean cancel = false;

                String email = mEmailView.getText().toString();
                String password = mPasswordView.getText().toString();

                // Only emptiness is tested here; isValid is not applied to the login email, and
                // spaces are stripped later in doLogin.
                if (email.isEmpty()) {
                    mEmailView.setError(getString(R.string.error_field_required));
                    cancel = true;
                }
                if (password.isEmpty()) {
                    mPasswordView.setError(getString(R.string.error_invalid_password));
                    cancel = true;
                }
                if (!cancel) {
                    showProgress(true);
                    doLogin(email, password);
                }
            }
        });

        mProgressView = findViewById(R.id.login_progress);
        recoverPswdRelativeLayout = findViewById(R.id.recover_pswd_relative_layout);
        loginFormRelativeLayout = findViewById(R.id.login_form_relative_layout);
        moreOptionsLinearLayout = findViewById(R.id.login_more_options);
        recoverPswdEmailEditText = findViewById(R.id.email_recover_pswd);

        final RelativeLayout contentView = findViewById(R.id.rootLoginContentView);
        // Runs on every layout pass of the root view, so the options row follows the soft keyboard
        // as it opens and closes.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                contentView.getWindowVisibleDisplayFrame(r);
                int screenHeight = contentView.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;

                Log.d(TAG, "keypadHeight = " + keypadHeight);

                // Example: a root height of 2000 px gives a threshold of 300; r.bottom 1200 leaves
                // a gap of 800, so the options are hidden, while a 100 px button bar (r.bottom
                // 1900) stays under the threshold and the options remain shown.
                if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                    // keyboard is opened
                    moreOptionsLinearLayout.setVisibility(View.GONE);
                }
                else {
                    // keyboard is closed
                    moreOptionsLinearLayout.setVisibility(View.VISIBLE);

                }
            }
        });

        Button chooseLangBtn = findViewById(R.id.choose_language_button);
        chooseLangBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Helper.chooseLang(context);
            }
        });
    }


    /**
     * Shared by the sign-in button and demoClicked. The task runs on the thread-pool executor, and
     * its callbacks touch views, so they must arrive on the main thread.
     */
    private void doLogin(String email, String password) {
        final String finalEmail = email.replace(" ", "");
        showProgress(true);
        new UserLoginTask(finalEmail, password, new OnAsyncTaskFinishedListener() {
            @Override
            public void onSuccess() {}
            @Override
            public void onSuccess(JSONObject result) {}

            // Only this overload is acted on. The raw response is toasted in every case;
            // LOGIN_TRACKING and LOGIN_CPANEL count as success, ERROR_USERNAME_PASSWORD_INCORRECT
            // resets the stored values, and any other text is only logged.
            @Override
            public void onSuccess(final String response, Map<String, String> cookies) {

                Toast.makeText(context, response, Toast.LENGTH_SHORT).show();
                if (response.equals("LOGIN_TRACKING") || response.equals("LOGIN_CPANEL")) {
                    // A map's toString gives "{k1=v1, k2=v2}"; dropping the first and last
                    // characters leaves "k1=v1, k2=v2". An empty map gives "{}" and therefore an
                    // empty string.
                    String cookieString = cookies.toString().subSequence(1, cookies.toString().length() - 1).toString();

                    openNewScreen(finalEmail, password, response, cookieString);
                } else if (response.equals("ERROR_USERNAME_PASSWORD_INCORRECT")) {

                    openNewScreen(finalEmail, password, response, "");
                } else {
                    Log.i(TAG, "onSuccess: " + response);
                }
                // Runs after openNewScreen; on success the activity is already finishing by this
                // point.
                showProgress(false);
            }

            // error_msg is a string resource id resolved with getString, whereas the String
            // overload below shows its text as given.
            @Override
            public void onError(int error_msg) {
                mPasswordView.setError(context.getString(error_msg));
                mPasswordView.requestFocus();
                showProgress(false);
            }

            @Override
            public void onError(String error) {
                Log.i(TAG, "onError: "+ error);
                mPasswordView.setError(error);
                mPasswordView.requestFocus();
                showProgress(false);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    /**
     * Handles the same response codes that doLogin tests. On success the cookie, email and
     * password are saved before is_logged_in is set and MainActivity started, so the next screen
     * can read them; finish drops the login screen from the back stack. On wrong credentials the
     * stored values are overwritten with not_set placeholders, so nothing from an earlier session
     * remains.
     */
    @SuppressLint("StaticFieldLeak")
    private void openNewScreen(String finalEmail, String password, String response, String cookieString) {
        if (response.equals("LOGIN_TRACKING") || response.equals("LOGIN_CPANEL")) {

            loginSettings.putCookie_var(cookieString);
            loginSettings.setEMAIL(finalEmail);
            loginSettings.setPSWD(password);

            // The flag is stored as the string "true", not as a boolean.
            mainPrefs.setData("is_logged_in", "true");
            Intent mainIntent = new Intent(LoginActivity.this, MainActivity.class);
            startActivity(mainIntent);
            finish();
        } else if (response.equals("ERROR_USERNAME_PASSWORD_INCORRECT")) {

            loginSettings.putCookie_var(", not_set=not_set");
            loginSettings.setEMAIL("not_set");
            loginSettings.setPSWD("not_set");
            // The rejection message goes under the password field; the caller then hides the
            // spinner.
            mPasswordView.setError(getString(R.string.check_details));
        }
    }


    /**
     * Sets the visibility at once, then fades alpha to 1 or 0 over the system short animation
     * time; the end listener applies the same visibility again so the final state holds after the
     * fade. When hiding, the view is already GONE before the fade starts.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {


        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });

    }

    /**
     * Builds a new dialog on each click. Each option dismisses it after starting its intent, and
     * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
     * needed.
     */
    public void knowMoreBtnClicked(View view) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.know_more_dialog);
        LinearLayout show_website_linear_layout = dialog.findViewById(R.id.more_about_product_linear_layout);
        show_website_linear_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBrowser(AppConfig.KNOW_MORE);
                dialog.dismiss();
            }
        });

        LinearLayout call_for_chat_linear_layout = dialog.findViewById(R.id.call_for_chat_linear_layout);
        call_for_chat_linear_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri number = Uri.parse(AppConfig.CALL_NUMBER);
                Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                startActivity(callIntent);
                dialog.dismiss();
            }
        });

        TextView cancel_btn = dialog.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * Switches to the recovery panel; onBackPressed reverses exactly these three visibility
     * changes.
     */
    public void resetPswdBtnClicked(View view) {
        loginFormRelativeLayout.setVisibility(View.GONE);
        recoverPswdRelativeLayout.setVisibility(View.VISIBLE);
        moreOptionsLinearLayout.setVisibility(View.GONE);
    }

    /**
     * An address that fails isValid gets the result dialog at once, with no network call. For a
     * valid one the dialog first opens in its loading state, the email is passed as the task's
     * execute parameter, and each outcome callback dismisses the same dialog and shows it again
     * with a message and icon.
     */
    public void recoverPswdBtnClicked(View view) {
        String emailToCheck = recoverPswdEmailEditText.getText().toString();
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_recover_pswd);

        if (isValid(emailToCheck)) {
            // A drawable of 0 leaves every view as inflated from the layout, and the empty text is
            // ignored.
            showPasswordRecoveryDialog(dialog, "", 0);
            new RecoverPasswordTask(new OnPasswordRecovered() {
                @Override
                public void onDocumentNull() {
                    dialog.dismiss();
                    showPasswordRecoveryDialog(dialog, "Oops! Something went wrong.", R.drawable.ic_wrong_email);
                }

                @Override
                public void onRecoverySuccessful() {
                    dialog.dismiss();
                    showPasswordRecoveryDialog(dialog, "Recovery link Sent. Please check your email.", R.drawable.ic_correct_email);

                }

                @Override
                public void onEmailNotRegistered() {
                    dialog.dismiss();
                    showPasswordRecoveryDialog(dialog, "This email is not registered.", R.drawable.ic_wrong_email);
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, emailToCheck);
        } else {
            showPasswordRecoveryDialog(dialog, "This email is not valid.", R.drawable.ic_wrong_email);
        }
    }

    /**
     * drawable 0 marks the loading state, in which nothing is changed and text is unused. Any
     * non-zero id switches to the result state: icon and message set, progress bar gone, and the
     * OK button shown and wired to dismiss. Callers pass the same Dialog through both states,
     * dismissing it before it is shown again here.
     */
    private void showPasswordRecoveryDialog(final Dialog dialog, String text, int drawable) {

        ProgressBar recoverProgressBar = dialog.findViewById(R.id.recover_progress_bar);
        ImageView resultImageView = dialog.findViewById(R.id.recover_pswd_dialog_img);
        TextView resultTextView = dialog.findViewById(R.id.recover_pswd_dialog_text);
        TextView cancel_btn = dialog.findViewById(R.id.recover_pswd_dialog_ok_btn);
        if (drawable != 0) {
            resultImageView.setImageDrawable(ContextCompat.getDrawable(context, drawable));
            resultTextView.setText(text);
            cancel_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            recoverProgressBar.setVisibility(View.GONE);
            resultImageView.setVisibility(View.VISIBLE);
            resultTextView.setVisibility(View.VISIBLE);
            cancel_btn.setVisibility(View.VISIBLE);
        }
        dialog.show();
    }

    /**
     * Back first leaves the recovery panel for the login form; only when the form is already
     * showing does it fall through to the default behaviour and close the activity.
     */
    @Override
    public void onBackPressed() {
        if (recoverPswdRelativeLayout.getVisibility() == View.VISIBLE) {
            loginFormRelativeLayout.setVisibility(View.VISIBLE);
            moreOptionsLinearLayout.setVisibility(View.VISIBLE);
            recoverPswdRelativeLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    public void onCreateAccountBtnClicked(View view) {
        openBrowser(AppConfig.REGISTRATION_URL);
    }

    /**
     * Leaves the choice of handling app to the system through ACTION_VIEW on the parsed URL.
     */
    private void openBrowser(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url));
        startActivity(browserIntent);
    }

    /**
     * Uses the fixed demo account from AppConfig and skips the empty-field checks of the sign-in
     * button. An accepted login follows the normal path, so the demo credentials are stored as
     * well.
     */
    public void demoClicked(View view) {
        doLogin(AppConfig.DEMO_USERNAME, AppConfig.DEMO_PASSWORD);
    }

    /**
     * The position tapped in R.array.lang picks a title for LanguageChangedTask and a locale code
     * applied locally, so the case order must match the array order. Any position past 9 falls
     * back to locale "en" with an empty title.
     */
    public void langChangedBtnClicked(View view) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.select_language);
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, R.layout.lang_list_item, getResources().getStringArray(R.array.lang));

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String locale;
                String title;
                // Example: tapping the fourth entry (which = 3) sends title "vietnamese" and
                // applies locale "vi".
                switch (which) {

                    case 0:
                        title = "english";
                        locale = "en";
                        break;
                    case 1:
                        title = "french";
                        locale = "fr";
                        break;
                    case 2:
                        title = "bengali";
                        locale = "bn";
                        break;
                    case 3:
                        title = "vietnamese";
                        locale = "vi";
                        break;
                    case 4:
                        title = "thai";
                        locale = "th";
                        break;
                    case 5:
                        title = "phillipines";
                        locale = "fp";
                        break;
                    case 6:
                        title = "indonesia";
                        locale = "id";
                        break;
                    case 7:
                        title = "arabic";
                        locale = "ar";
                        break;
                    case 8:
                        title = "german";
                        locale = "de";
                        break;
                    case 9:
                        title = "spanish";
                        locale = "es";
                        break;
                    default:
                        title = "";
                        locale = "en";
                        break;
                }
                // Runs in the background while the lines below apply the locale at once. On
                // success a toast is queued and System.exit(0) ends the process; on failure the
                // error is only logged and the locale applied below stays in effect.
                new LanguageChangedTask(context, title, new OnLanguageChanged() {
                    @Override
                    public void languageChangedSUccessfully() {
                        Toast.makeText(context, getString(R.string.relogin_toast), Toast.LENGTH_SHORT).show();
                        System.exit(0);
                    }

                    @Override
                    public void settingsChangedFailed(String s) {
                        Log.d(TAG, "settingsChangedFailed() called with: error = [" + s + "]");
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                // Applies the locale to the current Resources immediately; setLOCALE below saves
                // the code so it outlives the process exit.
                Resources res = getResources();
                DisplayMetrics dm = res.getDisplayMetrics();
                Configuration conf = res.getConfiguration();
                conf.setLocale(new Locale(locale));
                res.updateConfiguration(conf, dm);

                SettingsPrefs settingsPrefs = new SettingsPrefs(context);
                settingsPrefs.setLOCALE(locale);
            }
        });

        builder.show();
    }
}
