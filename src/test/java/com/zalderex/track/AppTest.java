package com.zalderex.track;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;
import com.zalderex.track.activities.LoginActivity;
import com.zalderex.track.activities.MainActivity;
import com.zalderex.track.sharedPrefs.MainPrefs;
import com.zalderex.track.stub.TrackingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * The app against the tracking-server stand-in, which starts with the data file's state for every
 * test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String EMAIL = "owner@fleet.test", PASSWORD = "secret1";
    protected static final String TRUCK = "358480000000011", VAN = "358480000000012", BUS = "358480000000013", CAR = "358480000000014";
    protected TrackingServer server;

    @Before
    public void startServer() throws IOException {
        server = TrackingServer.start();
        server.reset();
        // the libraries' providers, which a device starts from the manifest before the app
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        Robolectric.setupContentProvider(PicassoProvider.class);
        // as answered on the login screen's permission request
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Lets the background tasks still at work end, so that no answer reaches the next test's main
     * thread (where a screen's frame-by-frame move would never end).
     */
    @After
    public void letBackgroundTasksEnd() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (long end = System.currentTimeMillis() + 10000; (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
    }

    /** Runs the main thread while background tasks work, until the value is there (10 s at most). */
    protected static <T> T await(String what, Supplier<T> value) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            T result = value.get();
            if (result != null && !Boolean.FALSE.equals(result)) return result;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** The next screen of the app the activity opens (library screens, the permission request, skipped). */
    protected static Intent opened(Activity activity) {
        return await("a screen opened by " + activity.getClass().getSimpleName(), () -> {
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (next.getComponent() == null || next.getComponent().getClassName().startsWith("com.zalderex.track")) return next;
            }
            return null;
        });
    }

    /** Signs in and opens the hub, with the vehicle settings loaded. */
    protected static MainActivity hub() {
        signIn(EMAIL, PASSWORD);
        MainActivity hub = start(MainActivity.class);
        MainPrefs settings = new MainPrefs(hub, "fn_settings");
        await("the vehicle settings", () -> !settings.getData("imei").isEmpty());
        return hub;
    }

    /** Shows a tab of the hub and returns its fragment. */
    protected static Fragment tab(MainActivity hub, int item) {
        ((BottomNavigationView) hub.findViewById(R.id.bottom_navigation)).setSelectedItemId(item);
        ShadowLooper.idleMainLooper();
        return hub.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** The map of a map fragment, once it is ready. */
    protected static GoogleMap map(Fragment mapFragment) {
        GoogleMap[] map = {null};
        ((SupportMapFragment) mapFragment).getMapAsync(ready -> map[0] = ready);
        return await("the map", () -> map[0]);
    }

    /** The rows of a list, laid out. */
    protected static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Like await, for screens that animate with frames posted without delay: runs the main thread
     * one message at a time while its clock moves on 20 ms a message.
     */
    protected static <T> T step(String what, Supplier<T> value) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            T result = value.get();
            if (result != null && !Boolean.FALSE.equals(result)) return result;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            SystemClock.sleep(20);
            shadowOf(Looper.getMainLooper()).runOneTask();
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the clock run, for the app's timers and camera moves. */
    protected static void passSeconds(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    /** Types the account into the login screen and signs in; returns the screen it opens. */
    protected static Intent signIn(String email, String password) {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.email_sign_in_button).performClick();
        return opened(login);
    }
}
