// Stand-in for the Google Maps SDK (needs Google Play services, absent here): the view that draws a
// GoogleMap and takes its taps and drags. It holds the built-in my-location button (id 2) beside a
// view with id 1 in one control row, as the map screens expect.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

final class MapSurface extends FrameLayout {
    final TextView myLocationButton;
    final GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View infoWindow;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    MapSurface(Context context) {
        super(context);
        setWillNotDraw(false);
        LinearLayout controls = new LinearLayout(context);
        View compass = new View(context);
        compass.setId(1);
        controls.addView(compass, 1, 1);
        myLocationButton = new TextView(context);
        myLocationButton.setId(2);
        myLocationButton.setText("\u25CE");
        myLocationButton.setTextSize(24);
        myLocationButton.setBackgroundColor(Color.WHITE);
        myLocationButton.setVisibility(GONE);
        controls.addView(myLocationButton);
        addView(controls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        map = new GoogleMap(this);
        myLocationButton.setOnClickListener(v -> goToMyLocation());
    }

    /** Like the real button: the camera goes to the device's last known location. */
    private void goToMyLocation() {
        Location location = lastKnownLocation();
        if (location != null)
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15));
    }

    Location lastKnownLocation() {
        LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) return location;
            }
        } catch (SecurityException ignored) {
            // no location permission: the button does nothing, as on a device
        }
        return null;
    }

    RectF markerBounds(Marker marker) {
        PointF p = map.toScreen(marker.getPosition());
        Bitmap bitmap = marker.getIcon().bitmap;
        float left = p.x - marker.getAnchorU() * bitmap.getWidth();
        float top = p.y - marker.getAnchorV() * bitmap.getHeight();
        return new RectF(left, top, left + bitmap.getWidth(), top + bitmap.getHeight());
    }

    View defaultInfoWindow(Marker marker) {
        TextView view = new TextView(getContext());
        String text = marker.getTitle() == null ? "" : marker.getTitle();
        if (marker.getSnippet() != null) text += (text.isEmpty() ? "" : "\n") + marker.getSnippet();
        view.setText(text);
        return view;
    }

    void setInfoWindow(View view) {
        if (infoWindow != null) removeView(infoWindow);
        infoWindow = null;
        if (view == null) return;
        FrameLayout frame = new FrameLayout(getContext());
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setStroke(2, Color.DKGRAY);
        frame.setBackground(background);
        frame.setPadding(8, 8, 8, 8);
        if (view.getParent() != null) ((android.view.ViewGroup) view.getParent()).removeView(view);
        frame.addView(view);
        infoWindow = frame;
        addView(frame, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        layoutInfoWindow();
    }

    /** The info window stands above its marker. */
    void layoutInfoWindow() {
        if (infoWindow == null || map.infoWindowMarker == null) return;
        infoWindow.measure(MeasureSpec.makeMeasureSpec(Math.max(getWidth(), 600), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        RectF marker = markerBounds(map.infoWindowMarker);
        infoWindow.setTranslationX(marker.centerX() - infoWindow.getMeasuredWidth() / 2f);
        infoWindow.setTranslationY(marker.top - infoWindow.getMeasuredHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutInfoWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each map type is drawn as a flat colour with a grid and no map imagery, unlike the
        // Google Maps SDK, which draws map tiles for the chosen type.
        switch (map.mapType) {
            case GoogleMap.MAP_TYPE_SATELLITE: canvas.drawColor(Color.rgb(52, 72, 56)); break;
            case GoogleMap.MAP_TYPE_HYBRID: canvas.drawColor(Color.rgb(80, 96, 80)); break;
            case GoogleMap.MAP_TYPE_TERRAIN: canvas.drawColor(Color.rgb(214, 226, 196)); break;
            default: canvas.drawColor(Color.rgb(236, 232, 220));
        }
        drawGrid(canvas);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (Polyline line : map.polylines) {
            if (!line.isVisible()) continue;
            List<LatLng> points = line.getPoints();
            Path path = new Path();
            for (int i = 0; i < points.size(); i++) {
                PointF p = map.toScreen(points.get(i));
                if (i == 0) path.moveTo(p.x, p.y);
                else path.lineTo(p.x, p.y);
            }
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : map.markers) {
            RectF bounds = markerBounds(marker);
            canvas.drawBitmap(marker.getIcon().bitmap, bounds.left, bounds.top, null);
        }
        if (map.myLocationEnabled) {
            Location location = lastKnownLocation();
            if (location != null) {
                PointF p = map.toScreen(new LatLng(location.getLatitude(), location.getLongitude()));
                paint.setColor(Color.rgb(66, 133, 244));
                canvas.drawCircle(p.x, p.y, 12, paint);
            }
        }
        // Traffic shows only as a text label here, while the Google Maps SDK colours the roads by
        // traffic.
        if (map.trafficEnabled) {
            paint.setColor(Color.rgb(200, 60, 0));
            paint.setTextSize(28);
            canvas.drawText("Traffic", 16, getHeight() - 16, paint);
        }
    }

    /** Faint lines of latitude and longitude, so a move of the camera shows. */
    private void drawGrid(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(map.mapType == GoogleMap.MAP_TYPE_NORMAL || map.mapType == GoogleMap.MAP_TYPE_TERRAIN
                ? Color.rgb(200, 196, 184) : Color.rgb(110, 128, 110));
        double step = 360 / Math.pow(2, Math.max(0, Math.round(map.camera.zoom) - 1));
        LatLng topLeft = map.fromScreen(0, 0), bottomRight = map.fromScreen(getWidth(), getHeight());
        for (double lng = Math.floor(topLeft.longitude / step) * step; lng <= bottomRight.longitude; lng += step) {
            float x = map.toScreen(new LatLng(0, lng)).x;
            canvas.drawLine(x, 0, x, getHeight(), paint);
        }
        for (double lat = Math.floor(bottomRight.latitude / step) * step; lat <= topLeft.latitude; lat += step) {
            float y = map.toScreen(new LatLng(lat, 0)).y;
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a one-finger drag that pans and a tap are handled, and other actions are consumed
        // without effect, unlike the Google Maps SDK, whose map also zooms on pinch and rotates
        // and tilts with gestures.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > 16) {
                    dragging = true;
                    map.stopAnimation();
                }
                if (dragging) {
                    LatLng target = map.fromScreen(getWidth() / 2f - (event.getX() - lastX), getHeight() / 2f - (event.getY() - lastY));
                    map.setCamera(new com.google.android.gms.maps.model.CameraPosition(target, map.camera.zoom, map.camera.tilt));
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) map.cameraIdle();
                else map.click(event.getX(), event.getY());
                return true;
            default:
                return true;
        }
    }
}
