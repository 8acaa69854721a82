// Stand-in host: starts the tracking-server stand-in, then the app the way a launcher would, under Robolectric (the app's host here),
// lets it settle, prints the activity shown and writes a picture of its screen. Run by the README's
// start command; not part of the test suite.
package com.zalderex.track.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        TrackingServer.start();
        // the libraries' providers, which a device starts from the manifest before the app
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        Robolectric.setupContentProvider(PicassoProvider.class);
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = Robolectric.buildActivity(launchedClass(launch), launch).setup().get();
        // Follow the app's own screens, as the system would, until it settles; library overlays
        // (the permission request) stay out of the way, as if answered.
        for (int step = 0; step < 10; step++) {
            ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
            Intent next;
            do {
                next = shadowOf(shown).getNextStartedActivity();
            } while (next != null && (next.getComponent() == null || !next.getComponent().getClassName().startsWith("com.zalderex.track")));
            if (next == null) break;
            shown = Robolectric.buildActivity(launchedClass(next), next).setup().get();
        }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        System.out.println("Shown: " + shown.getClass().getName());
        String picture = System.getProperty("screen", "target/screen.png");
        View root = shown.getWindow().getDecorView();
        if (root.getWidth() == 0) {
            android.util.DisplayMetrics screen = shown.getResources().getDisplayMetrics();
            root.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, screen.widthPixels, screen.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + picture);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> launchedClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
