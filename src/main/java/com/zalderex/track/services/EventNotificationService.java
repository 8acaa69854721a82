/*
 * A started service that never binds. On the main thread it runs a self-reposting poll every 60 s,
 * and each poll fetches the latest event on the pool executor. Only the JSONObject success
 * callback acts: it turns the event into a notification if the notification setting is on. A tap
 * opens MapActivity with the event's fields as string extras. onStartCommand and onDestroy start
 * and stop the single poll loop.
 */
package com.zalderex.track.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.zalderex.track.R;
import com.zalderex.track.activities.MapActivity;
import com.zalderex.track.asyncktask.FetchNotificationForService;
import com.zalderex.track.callbacks.OnAsyncTaskFinishedListener;
import com.zalderex.track.sharedPrefs.SettingsPrefs;

import org.json.JSONObject;

import java.util.Map;

/**
 * Polls the latest event every minute while the app runs and posts a notification for each new one;
 * its tap shows the event on MapActivity.
 */
public class EventNotificationService extends Service {

    private static final String CHANNEL_ID = "events";
    /**
     * Sixty seconds between the starts of two polls.
     */
    private static final int POLL_MILLIS = 60 * 1000;
    /**
     * It is created with the service on the main thread, so the polls are posted there.
     */
    private final Handler handler = new Handler();

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            // On the pool executor, a fetch that takes longer than a minute can overlap with the
            // next one.
            new FetchNotificationForService(new OnAsyncTaskFinishedListener() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onSuccess(String result, Map<String, String> actions) {

                }

                @Override
                public void onSuccess(JSONObject result) {
                    notifyEvent(result);
                }

                @Override
                public void onError(int result) {

                }

                @Override
                public void onError(String message) {

                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // The poll is rescheduled without waiting for the fetch to finish.
            handler.postDelayed(this, POLL_MILLIS);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing the pending poll first means a second startService restarts the single loop at
        // once instead of adding a second loop.
        handler.removeCallbacks(poll);
        handler.post(poll);
        // With START_STICKY, the system restarts the service after killing it and may call this
        // with a null intent. The intent isn't read, so that makes no difference here.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(poll);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    private void notifyEvent(JSONObject event) {
        // the settings' notification switch is off: the event stays in the events tab only
        if (!new SettingsPrefs(this).getISNOTIFICATION()) return;
        // optString gives an empty string for a missing key, so each extra is always present, even
        // when empty.
        Intent intent = new Intent(this, MapActivity.class);
        intent.putExtra("lat", event.optString("lat"));
        intent.putExtra("lng", event.optString("lng"));
        intent.putExtra("name", event.optString("name"));
        intent.putExtra("time", event.optString("dt_tracker"));
        intent.putExtra("angle", event.optString("angle"));
        intent.putExtra("altitude", event.optString("altitude"));
        intent.putExtra("speed", event.optString("speed"));
        intent.putExtra("event", event.optString("event_desc"));
        // This flag is needed to start an activity from a service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The event id is both the PendingIntent request code and the notification id. For events
        // 41 and 42, each notification gets its own tap intent, whereas FLAG_UPDATE_CURRENT would
        // otherwise overwrite one shared intent's extras. An id seen again, or 0 when the key is
        // missing, replaces the earlier notification.
        int id = event.optInt("event_id");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            // Channels exist only from Android O. Creating one that already exists with this id
            // has no further effect, so calling this on every event is harmless.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Events", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // setAutoCancel removes the notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.logo_colored)
                .setContentTitle(event.optString("name"))
                .setContentText(event.optString("event_desc") + " " + event.optString("dt_tracker"))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        try {
            NotificationManagerCompat.from(this).notify(id, builder.build());
        } catch (SecurityException e) {
            // notifications not permitted: the event stays in the events tab
            e.printStackTrace();
        }
    }
}
