/*
 * A single Robolectric test launches the app through the package manager's launch intent and
 * checks that the splash screen opens login only after a delay.
 */
package com.zalderex.track;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;


import com.zalderex.track.activities.LoginActivity;
import com.zalderex.track.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchWaitsThenOpensLogin() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Right after setup nothing is started, so the move to login waits on a delayed
        // main-thread task.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());

        // Advancing the main looper three seconds releases that task; a longer delay would fail
        // the test.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);

        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
