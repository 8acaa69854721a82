/*
 * Test helpers that send synthetic touch events to a map's surface view. tap presses and releases
 * at one point near a marker, and drag pulls a finger across the map. Both use
 * SystemClock.uptimeMillis as the event clock.
 */
package com.google.android.gms.maps;

import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.android.gms.maps.model.Marker;

/** Taps on the stand-in map's view, where a marker is drawn. */
public final class MapTaps {
    /**
     * Only static helpers are offered, and no instance can be made.
     */
    private MapTaps() {
    }

    public static void tap(GoogleMap map, Marker marker) {
        // toScreen gives the marker's position in view pixels. The touch lands 4 px above that
        // point.
        PointF point = map.toScreen(marker.getPosition());
        long now = SystemClock.uptimeMillis();
        map.surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y - 4, 0));
        // The up event is timed 50 ms after the down event at the same point, so the map sees a
        // short press with no movement.
        map.surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point.x, point.y - 4, 0));
    }

    /** A finger drawn across the map. */
    public static void drag(GoogleMap map) {
        long now = SystemClock.uptimeMillis();
        map.surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // From 100,100 to 160,140 is a move of 60 px right and 40 px down, spread over 100 ms.
        map.surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 160, 140, 0));
        map.surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 160, 140, 0));
    }
}
