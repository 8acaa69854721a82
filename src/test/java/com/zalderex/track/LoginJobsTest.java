/*
 * Covers the sign-in and splash screens: signing in and storing the session, field validation,
 * demo login, password recovery, language switching and the external links. Stored state is read
 * back through LoginSettings, MainPrefs and SettingsPrefs, which wrap the app's preferences.
 * Handlers are called directly with a null view, without going through a click. Applying a
 * language ends in the process exiting. For that test ExitTrap is installed as the
 * SecurityManager, which turns the exit into a SecurityException, and a finally block removes it.
 */
package com.zalderex.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalderex.track.activities.LoginActivity;
import com.zalderex.track.activities.MainActivity;
import com.zalderex.track.activities.SplashActivity;
import com.zalderex.track.helpers.AppConfig;
import com.zalderex.track.sharedPrefs.LoginSettings;
import com.zalderex.track.sharedPrefs.MainPrefs;
import com.zalderex.track.sharedPrefs.SettingsPrefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.security.Permission;
import java.util.Locale;

public class LoginJobsTest extends AppTest {

    @Test
    public void signInStoresTheSessionAndOpensTheHub() {
        // signIn returns the intent that the login screen started next.
        Intent next = signIn(EMAIL, PASSWORD);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        LoginSettings login = new LoginSettings(Application.getApp());
        // The stored cookie map must hold the PHPSESSID session cookie after a successful login.
        assertTrue(login.getCookie_var().containsKey("PHPSESSID"));
        assertEquals(EMAIL, login.getEMAIL());
        assertEquals(PASSWORD, login.getPSWD());
        // The logged-in flag is kept as the string "true" under "is_logged_in" in the "main_pref"
        // store.
        assertEquals("true", new MainPrefs(Application.getApp(), "main_pref").getData("is_logged_in"));

        // a cookie value keeps its equals signs (Base64 padding)
        login.putCookie_var("PHPSESSID=abc, token=YWJjZA==");
        // The header holds two pairs separated by ", ", and the second is read back by its name
        // with its value whole.
        assertEquals("YWJjZA==", login.getCookie_var().get("token"));
    }

    @Test
    public void wrongPasswordIsShownOnThePasswordField() {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.email)).setText(EMAIL);
        EditText password = login.findViewById(R.id.password);
        password.setText("wrong");
        login.findViewById(R.id.email_sign_in_button).performClick();

        // getError stays null until the rejected reply sets it, so the getter itself serves as the
        // awaited supplier.
        await("the error", password::getError);
        assertEquals(login.getString(R.string.check_details), password.getError().toString());
        // getEMAIL still reads "not_set", so the rejected attempt stored no email.
        assertEquals("not_set", new LoginSettings(login).getEMAIL());
    }

    @Test
    public void emptyFieldsAreMarkedAndNothingIsSent() {
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.email_sign_in_button).performClick();

        // The empty email gets the required-field error and the empty password gets the
        // invalid-password error. The progress bar stays gone, so validation stops before any
        // request is made.
        assertEquals(login.getString(R.string.error_field_required), ((EditText) login.findViewById(R.id.email)).getError().toString());
        assertEquals(login.getString(R.string.error_invalid_password), ((EditText) login.findViewById(R.id.password)).getError().toString());
        assertEquals(View.GONE, login.findViewById(R.id.login_progress).getVisibility());
    }

    @Test
    public void demoSignsInAsTheDemoUser() {
        LoginActivity login = start(LoginActivity.class);
        login.demoClicked(null);

        assertEquals(MainActivity.class.getName(), opened(login).getComponent().getClassName());
        assertEquals(AppConfig.DEMO_USERNAME, new LoginSettings(login).getEMAIL());
    }

    /**
     * Opens the recovery form, submits one address and returns the answer text. The answer view
     * stays hidden until the reply arrives, so its becoming visible is the signal to read it.
     */
    private static String recover(LoginActivity login, String email) {
        login.resetPswdBtnClicked(null);
        ((EditText) login.findViewById(R.id.email_recover_pswd)).setText(email);
        login.recoverPswdBtnClicked(null);
        return await("the recovery answer", () -> {
            TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.recover_pswd_dialog_text);
            return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
        });
    }

    @Test
    public void passwordRecoveryAnswersForEachKindOfAddress() {
        LoginActivity login = start(LoginActivity.class);
        assertEquals("Recovery link Sent. Please check your email.", recover(login, EMAIL));
        // The three addresses give the three answers: a registered address, an unregistered one,
        // and a string that is not an address.
        assertEquals("This email is not registered.", recover(login, "nobody@fleet.test"));
        assertEquals("This email is not valid.", recover(login, "not an address"));

        // Back from the recovery form brings the login form back rather than leaving the screen.
        login.onBackPressed();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form_relative_layout).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.recover_pswd_relative_layout).getVisibility());
    }

    /** The app quits after a language change; the test stops it there. */
    private static final class ExitTrap extends SecurityManager {
        /**
         * Written on whichever thread calls exit and polled by the test thread. Being volatile
         * makes that write visible to the loop.
         */
        volatile boolean exited;

        /**
         * Every other permission check passes, so installing the trap changes nothing but exit.
         */
        @Override
        public void checkPermission(Permission permission) {
        }

        @Override
        public void checkExit(int status) {
            // The flag is set before throwing, so the exit is seen even though the exception is
            // swallowed further up.
            exited = true;
            throw new SecurityException("exit");
        }
    }

    @Test
    @SuppressWarnings("removal")
    public void everyLanguageOfTheListIsAppliedAndSent() throws InterruptedException {
        ExitTrap trap = new ExitTrap();
        // Installed before any screen starts, so the later exit is caught. The finally block
        // removes it, so later tests run without it.
        System.setSecurityManager(trap);
        try {
            // A signed-in session is needed so the new language is also sent to the server's user
            // settings.
            signIn(EMAIL, PASSWORD);
            LoginActivity login = start(LoginActivity.class);
            login.langChangedBtnClicked(null);
            ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            // Position 8 of the language list is the entry that the next lines expect to be
            // German.
            shadowOf(list).performItemClick(8);

            assertEquals("de", new SettingsPrefs(login).getLOCALE());
            assertEquals(new Locale("de"), login.getResources().getConfiguration().getLocales().get(0));
            // Idles the main looper every 20 ms for at most 10 seconds until the exit is trapped.
            // The deadline keeps a missing exit from hanging the test.
            for (long end = System.currentTimeMillis() + 10000; !trap.exited && System.currentTimeMillis() < end; Thread.sleep(20)) {
                try {
                    // The SecurityException thrown by checkExit surfaces here as a
                    // RuntimeException.
                    ShadowLooper.idleMainLooper();
                } catch (RuntimeException e) {
                    // the app's exit, stopped by the trap
                }
            }
            assertTrue(trap.exited);
            // The server records the language by name, "german", not by its code "de".
            assertEquals("german", server.userSettings().optString("language"));
        } finally {
            System.setSecurityManager(null);
        }
    }

    @Test
    public void knowMoreAndCreateAccountOpenTheConfiguredPages() {
        LoginActivity login = start(LoginActivity.class);
        login.onCreateAccountBtnClicked(null);
        // Create account opens the registration URL, carried as the started intent's data.
        assertEquals(AppConfig.REGISTRATION_URL, shadowOf(login).getNextStartedActivity().getDataString());

        login.knowMoreBtnClicked(null);
        // The know-more dialog's call row starts a dial intent whose data is the configured
        // number.
        ShadowDialog.getLatestDialog().findViewById(R.id.call_for_chat_linear_layout).performClick();
        Intent dial = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(AppConfig.CALL_NUMBER, dial.getDataString());
    }

    @Test
    public void loggedInLaunchOpensTheHubInTheSavedLanguage() {
        // "no" for IS_FIRST_TIME skips the first-run path, and the logged-in flag sends the splash
        // straight to the hub.
        new MainPrefs(Application.getApp(), "main_pref").setData("IS_FIRST_TIME", "no");
        new MainPrefs(Application.getApp(), "main_pref").setData("is_logged_in", "true");
        new SettingsPrefs(Application.getApp()).setLOCALE("fr");

        SplashActivity splash = start(SplashActivity.class);

        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The saved locale is applied to the splash screen's own configuration before it moves on.
        assertEquals("fr", splash.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Only one activity is started, the hub, with nothing queued after it.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
