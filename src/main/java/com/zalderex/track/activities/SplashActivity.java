/*
 * Picks the first screen at launch. It applies the saved locale, then routes to LoginActivity or
 * MainActivity according to the stored login flag. Only the first run waits three seconds on the
 * splash; later runs forward at once.
 */
package com.zalderex.track.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;

import com.zalderex.track.Application;
import com.zalderex.track.R;
import com.zalderex.track.sharedPrefs.MainPrefs;
import com.zalderex.track.sharedPrefs.SettingsPrefs;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Locale;

public class SplashActivity extends AppCompatActivity {

    /**
     * Initialized at construction from the application context, so it is usable before onCreate
     * runs.
     */
    MainPrefs mainPrefs = new MainPrefs(Application.getApp(),"main_pref");
    /**
     * Created on the main thread, so the delayed runnable also runs there.
     */
    private final Handler handler = new Handler();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        String isFirstTime = mainPrefs.getData("IS_FIRST_TIME");
        setLanguage();
        // The flag is written before the delay starts, so leaving during the wait still counts the
        // first run as done.
        if (isFirstTime.equals("")) {
            mainPrefs.setData("IS_FIRST_TIME","no");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    proceedForward();
                }
            },3000);
        }   else {
            proceedForward();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving within the three seconds opens no screen after all.
        handler.removeCallbacksAndMessages(null);
    }

    private void setLanguage() {
        SettingsPrefs settingsPrefs = new SettingsPrefs(Application.getApp());
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        // Locale comes from the saved setting and is applied by updating the resources
        // configuration before any screen is opened.
        configuration.setLocale(new Locale(settingsPrefs.getLOCALE()));
        resources.updateConfiguration(configuration,displayMetrics);
    }

    private void proceedForward() {
        // Boolean.valueOf is true only for "true", ignoring case, so a missing or empty flag leads
        // to the login screen.
        Boolean isLoggedIn = Boolean.valueOf(mainPrefs.getData("is_logged_in"));
        if (!isLoggedIn) {
            startActivity(new Intent(Application.getApp(), LoginActivity.class));
            // Finishing removes the splash, so Back from the next screen does not return to it.
            finish();
        }   else {
            startActivity(new Intent(Application.getApp(),MainActivity.class));
            finish();
        }
    }
}
